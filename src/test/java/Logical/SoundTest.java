/*
 * Checks the sound clips on one game. All five players are prefetched at start, and the menu's
 * clip starts as the menu slides in. A locked wheel plays nothing while sound is off. After sound
 * is turned on from the pause menu, a lock plays its clip.
 */
package Logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Runs with the sound device stand-in, stubs/asound.conf, so that MIDI players can be made. */
public class SoundTest extends GameHost
{
    @Test
    public void clipsLoadAtStartAndPlayOnlyWhileSoundIsOn() throws Exception
    {
        Player[] players = (Player[]) get(Game.soundPlayer, "players");
        for (int i = 0; i < 5; i++)
            assertEquals(Player.PREFETCHED, players[i].getState());
        toMainMenu();
        // The menu plays its clip as it slides in.
        assertNotEquals(Player.PREFETCHED, players[SoundPlayer.SOUND_SPLASH].getState());
        // Three DOWNs from index 0 reach Sound at 3, and FIRE turns it off. Three UPs later return
        // to index 0, which starts the game.
        press(DOWN, DOWN, DOWN, FIRE);
        assertFalse(Game.soundOn);
        press(UP, UP, UP, FIRE);
        waitFor(() -> canvas.screen instanceof LogicalScreen, 3000);
        press('0');
        fill(1, 0, 1, 1, 1, 1);
        waitFor(() -> wheel(1, 0).locked, 3000);
        // With sound off, the disband clip is never started.
        assertEquals(Player.PREFETCHED, players[SoundPlayer.SOUND_DISBAND].getState());

        press(RIGHT_SOFT);
        menuShown(MenuScreen2.class);
        // Five DOWNs from the pause menu's first item skip the separator (1, 3, 4, 5, 6) and turn
        // sound on. The right soft key then resumes the board.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, RIGHT_SOFT);
        waitFor(() -> canvas.screen instanceof LogicalScreen && Game.soundOn, 3000);
        fill(2, 0, 1, 1, 1, 1);
        waitFor(() -> wheel(2, 0).locked, 3000);
        assertNotEquals(Player.PREFETCHED, players[SoundPlayer.SOUND_DISBAND].getState());
    }
}
