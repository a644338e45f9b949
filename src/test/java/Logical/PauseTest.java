/*
 * Opens the pause menu from the board and checks its selection. The selection skips the separator
 * and stops at the last item instead of wrapping. The test then resumes the same board, reopens
 * the menu and quits with the selection left on its last item.
 */
package Logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameHost
{
    @Test
    public void pauseMenuSkipsItsSeparatorReturnsToTheBoardAndQuits() throws Exception
    {
        toMainMenu();
        press(FIRE);
        waitFor(() -> canvas.screen instanceof LogicalScreen, 3000);
        press('0', RIGHT_SOFT);
        menuShown(MenuScreen2.class);
        waitFor(() -> shows("Restart Level", 64, 36, TOP_CENTER) && shows("Instructions", 64, 88, TOP_CENTER), 2000);
        press(DOWN, DOWN);
        // From index 0, DOWN reaches 1 and then skips the separator at 2 to reach 3.
        assertEquals(3, get(MenuScreen2.class, "selectedItem"));
        press(UP);
        assertEquals(1, get(MenuScreen2.class, "selectedItem"));
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        // Reaching 9 from 1 takes only seven steps, so the eighth DOWN leaves the selection on the
        // last item.
        assertEquals(9, get(MenuScreen2.class, "selectedItem"));
        waitFor(() -> shows("Choose Level", 64, 23, TOP_CENTER) && shows("Quit", 64, 88, TOP_CENTER), 2000);

        press(RIGHT_SOFT);
        waitFor(() -> canvas.screen instanceof LogicalScreen, 3000);
        // The right soft key resumes the same board object, and its animation frame keeps
        // advancing.
        assertSame(game.board, game.getCurrentScreen());
        int frame = (Integer) get(LogicalScreen.class, "animFrame");
        waitFor(() -> (Integer) get(LogicalScreen.class, "animFrame") > frame + 5, 2000);

        press(RIGHT_SOFT);
        menuShown(MenuScreen2.class);
        // The menu reopens with the selection still on item 9, so FIRE quits.
        press(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, 3000);
    }
}
