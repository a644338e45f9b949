/*
 * Reads the level file as a resource and checks each level's tiles. Every level must hold at least
 * one wheel tile, and a level with any tile from 8 to 10 must also hold tile 10.
 */
package Logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class LevelFileTest
{
    @Test
    public void everyLevelHasAWheelAndAnExitForEachTeleport() throws Exception
    {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/logical.dat"));
        byte[] data = new byte[10000];
        in.readFully(data);
        // The file must be exactly 10000 bytes: 100 levels of 100 bytes each, with nothing after
        // them.
        assertEquals(-1, in.read());
        for (int level = 0; level < 100; level++)
        {
            boolean wheel = false, teleport = false, both = false;
            for (int x = 0; x < 6; x++)
                for (int y = 0; y < 5; y++)
                {
                    // Tiles sit in every second byte after a level's first two bytes, in rows
                    // eight cells wide. For example, cell (5, 4) of level 3 is byte 300 + 2 + (5 +
                    // 32) * 2 = 376.
                    int tile = data[level * 100 + 2 + (x + 8 * y) * 2];
                    wheel |= tile == 1;
                    teleport |= tile >= 8 && tile <= 10;
                    both |= tile == 10;
                }
            assertTrue("level " + (level + 1), wheel && (both || !teleport));
        }
    }
}
