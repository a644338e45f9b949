/*
 * Checks the main menu in two tests that share one game, so the sorted names fix their order. The
 * first test checks wrap-around and sound toggling, and it ends with the selection on index 4. The
 * second test starts from that index.
 */
package Logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHost
{
    @Test
    public void a_mainMenuWrapsAndTogglesSoundAtOnce() throws Exception
    {
        toMainMenu();
        assertTrue(shows("Quit", 64, 87, TOP_CENTER));
        press(UP);
        // UP from the first item wraps to index 6, the last of seven.
        assertEquals(6, get(MenuScreen.class, "selected"));
        press(DOWN, DOWN, DOWN, DOWN);
        // Four DOWNs from 6 wrap through 0 to index 3, the Sound item.
        assertEquals(3, get(MenuScreen.class, "selected"));
        press(LEFT);
        assertFalse(Game.soundOn);
        waitFor(() -> shows("Sound: off", 64, 51, TOP_CENTER), 2000);
        press(RIGHT);
        assertTrue(Game.soundOn);
        // FIRE on the Sound item also toggles it.
        press(FIRE);
        assertFalse(Game.soundOn);
        // LEFT on any other item leaves the sound as it is.
        press(DOWN, LEFT);
        assertFalse(Game.soundOn);
        assertTrue(canvas.screen instanceof MenuScreen);
    }

    @Test
    public void b_newGameShowsLevelOneUntilTheFirstKey() throws Exception
    {
        // Three DOWNs from index 4 wrap to 0, which starts the game.
        press(DOWN, DOWN, DOWN, FIRE);
        waitFor(() -> canvas.screen instanceof LogicalScreen, 5000);
        waitFor(() -> shows("Get Ready!", 64, 47, TOP_CENTER) && shows("Level: 1", 64, 62, TOP_CENTER), 2000);
        assertEquals(3, LogicalScreen.livesLeft);
        assertEquals(0, LogicalScreen.currentLevel);
        press(RIGHT);
        // Once Get Ready has ended, the left soft label reads Shoot.
        waitFor(() -> shows("Shoot", 1, 114, TOP_LEFT), 2000);
        assertEquals(2, get(LogicalScreen.class, "cursorX"));
    }
}
