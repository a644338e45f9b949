/*
 * Runs three ordered tests on one game. Only the first leaves the splash, so the sorted names must
 * keep it first. The first test wins level 1, checks the bonus screen, and checks that level 2
 * starts and the progress is stored. The second uses up the last life, and the third wins the last
 * level to reach the high-score table.
 */
package Logical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest extends GameHost
{
    @Test
    public void a_levelResultStartsTheNextLevelAndSavesProgress() throws Exception
    {
        toMainMenu();
        press(FIRE);
        waitFor(() -> canvas.screen instanceof LogicalScreen, 5000);
        press('0');
        winLevel();
        // The bonus is 100 for each move under ten: 3 moves give (10 - 3) * 100 = 700, and ten or
        // more give 0.
        int x = canvas.getWidth() / 2, bonus = (10 - Math.min(LogicalScreen.movesCount, 10)) * 100;
        waitFor(() -> shows("Time Bonus:", x, 19, TOP_CENTER) && shows("Total Bonus: " + bonus, x, 88, TOP_CENTER), 2000);
        press(FIRE);
        waitFor(() -> canvas.screen instanceof LogicalScreen && shows("Level: 2", 64, 62, TOP_CENTER), 3000);
        RecordStore store = RecordStore.openRecordStore("logical", false);
        // After the win, record 1 holds two bytes, which a fresh board reads back as last level
        // index 1.
        assertArrayEquals(new byte[] { 1, 1 }, store.getRecord(1));
        store.closeRecordStore();
        readProgressAsAtStart();
        assertEquals(1, LogicalScreen.lastLevelIndex);
    }

    @Test
    public void b_outOfTimeRetriesWhileLivesRemainThenTheGameIsOver() throws Exception
    {
        play(1);
        // With one life, the first timeout retries the level and uses that life, and the second
        // timeout ends the game.
        LogicalScreen.livesLeft = 1;
        runOutOfBallTime(2);
        waitFor(() -> shows("Out of time", canvas.getWidth() / 2, 50, TOP_CENTER), 2000);
        press('0');
        // The retry reopens the same level in its ready phase.
        waitFor(() -> canvas.screen instanceof LogicalScreen && (Boolean) get(LogicalScreen.class, "readyPhase"), 2000);
        assertEquals(0, LogicalScreen.livesLeft);
        assertEquals(1, LogicalScreen.currentLevel);
        press('0');
        runOutOfBallTime(2);
        waitFor(() -> shows("Game over", canvas.getWidth() / 2, 50, TOP_CENTER), 2000);
        press('0');
        waitFor(() -> canvas.screen instanceof DeleteScreen, 2000);
        // The table is shown without editing, so no name is asked for.
        assertFalse(game.scores.editing);
        press('0');
        waitFor(() -> canvas.screen instanceof MenuScreen, 2000);
        // Back on the main menu, the left soft label reads Select.
        assertTrue(shows("Select", 1, 114, TOP_LEFT));
    }

    @Test
    public void c_theLastLevelSendsTheScoreToTheHighScoreTable() throws Exception
    {
        unlockAllLevels();
        // Index 99 is the last of the level file's 100 levels.
        play(99);
        winLevel();
        // A key past this result leads to the table, not to another level.
        press('0');
        waitFor(() -> canvas.screen instanceof DeleteScreen, 2000);
    }
}
