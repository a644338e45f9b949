/*
 * Drives Choose Level on the running game, opened first from the main menu and later from the
 * pause menu. Typed digits appear with a cursor, LEFT deletes one, and a locked level is refused.
 * After a key sequence, level 50 starts. Once the progress is read again as at start, the screen
 * offers the last level played.
 */
package Logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChooseLevelTest extends GameHost
{
    static void chosen(int level) throws Exception
    {
        // The level index is 0-based, so typing 1 is awaited as chosen(0) and typing 50 as
        // chosen(49).
        waitFor(() -> canvas.screen instanceof LogicalScreen && LogicalScreen.currentLevel == level, 3000);
    }

    static void fromPauseMenu() throws Exception
    {
        press(RIGHT_SOFT);
        menuShown(MenuScreen2.class);
        press(UP, UP, UP, UP, DOWN, DOWN, DOWN, FIRE);
        waitFor(() -> canvas.screen instanceof ChooseLevelScreen, 3000);
    }

    @Test
    public void typedLevelsStartIfUnlockedAndTheCodeUnlocksAll() throws Exception
    {
        toMainMenu();
        press(DOWN, FIRE);
        waitFor(() -> canvas.screen instanceof ChooseLevelScreen && shows("Choose Level", 64, 49, TOP_CENTER), 3000);
        // Level 5 is still locked in the fresh in-memory record store, so it is refused instead of
        // started.
        press('5', FIRE);
        waitFor(() -> shows("Unable to", 64, 53, TOP_CENTER) && shows("choose level", 64, 67, TOP_CENTER), 2000);
        press('9', FIRE);
        waitFor(() -> shows("_", 64, 71, TOP_CENTER), 2000);
        press('1', '2', '3');
        waitFor(() -> shows("12_", 64, 71, TOP_CENTER), 2000);
        // LEFT deletes the last digit, so 12 becomes 1.
        press(LEFT);
        waitFor(() -> shows("1_", 64, 71, TOP_CENTER), 2000);
        press(UP, FIRE);
        chosen(0);

        // The '0' ends the board's Get Ready phase before the pause menu is opened.
        press('0');
        fromPauseMenu();
        press(RIGHT_SOFT);
        menuShown(MenuScreen2.class);
        press(FIRE);
        waitFor(() -> canvas.screen instanceof ChooseLevelScreen, 3000);
        press('4', '7', FIRE, FIRE, '1', '1', FIRE);
        // The press helper returns only after the game has handled each key, so invalidLevel can
        // be read at once.
        assertTrue((Boolean) get(ChooseLevelScreen.class, "invalidLevel"));
        press(FIRE, '5', '0', FIRE);
        chosen(49);

        // The next start reads the last level played, and FIRE with nothing typed resumes it.
        readProgressAsAtStart();
        press('0');
        fromPauseMenu();
        // The field is prefilled with 50, the 1-based number of index 49.
        waitFor(() -> shows("50", 64, 71, TOP_CENTER), 2000);
        press(FIRE);
        chosen(49);
        assertEquals(-1, LogicalScreen.lastLevelIndex);
    }
}
