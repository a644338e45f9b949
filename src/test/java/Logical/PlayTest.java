/*
 * Plays single levels on one game, with all levels unlocked before the first test. Each level is
 * started with play, so a test depends only on the level file. Tests place balls with fill, then
 * steer the cursor and press keys. They read the wheels' slots and flags straight from the board's
 * static grid to check turning, shooting, tile effects, colour targets and timers.
 */
package Logical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest extends GameHost
{
    @BeforeClass
    public static void toTheBoard() throws Exception
    {
        toMainMenu();
        // Unlocking lets play start any level index without passing through Choose Level's checks.
        unlockAllLevels();
    }

    @Test
    public void playLevelOneToItsResult() throws Exception
    {
        play(0);
        // The travelling ball enters from the right and drops into the first wheel it passes.
        waitFor(() -> wheel(4, 0).colors[0] != 0, 5000);
        int ball = wheel(4, 0).colors[0];
        // Key 1 turns the wheel under the cursor: once its phase is back at 0, the top ball sits
        // in the left slot.
        cursorTo(4, 0);
        press('1');
        waitFor(() -> wheel(4, 0).phase == 0 && wheel(4, 0).colors[1] == ball, 2000);
        // Emptying the neighbouring wheel gives the shot ball a free slot.
        fill(3, 0, 0, 0, 0, 0);
        // Key 5 and then LEFT shoot the left-slot ball into the right slot of the wheel at (3, 0).
        press('5', LEFT);
        waitFor(() -> wheel(3, 0).colors[2] == ball, 2000);
        // This waits for the old message to clear, so the count below is the fresh one.
        waitFor(() -> LogicalScreen.message == null, 8000);
        fill(1, 0, 2, 2, 2, 2);
        // Four equal colours lock a wheel, and the board then reports how many wheels are left.
        waitFor(() -> wheel(1, 0).locked, 3000);
        assertEquals("3 gears to go.", LogicalScreen.message);
        waitFor(() -> shows("3 gears to go.", 1, 114, TOP_LEFT), 2000);
        winLevel();
    }

    @Test
    public void wheelsTurnBothWays() throws Exception
    {
        play(2);
        cursorTo(1, 2);
        press('1');
        assertEquals(Messages.HINTS[1], LogicalScreen.message);
        cursorTo(0, 2);
        fill(0, 2, 1, 2, 3, 4);
        press('1');
        waitFor(() -> wheel(0, 2).phase == 0 && wheel(0, 2).colors[0] == 3, 2000);
        // A turn by key 1 moves top to left, left to bottom, bottom to right and right to top, so
        // {1, 2, 3, 4} becomes {3, 1, 4, 2}.
        assertArrayEquals(new int[] { 3, 1, 4, 2 }, wheel(0, 2).colors);
        // Key 3 turns the other way, so it restores the earlier order.
        press('3');
        waitFor(() -> wheel(0, 2).phase == 0, 2000);
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, wheel(0, 2).colors);
        // FIRE turns the same way as key 1.
        press(FIRE);
        waitFor(() -> wheel(0, 2).phase == 0 && wheel(0, 2).colors[0] == 3, 2000);
    }

    @Test
    public void shotBallsDockInAFreeSlotOrTurnBack() throws Exception
    {
        play(2);
        cursorTo(0, 2);
        fill(0, 2, 0, 0, 1, 0);
        fill(2, 2, 0, 0, 0, 0);
        // The left soft key shoots like key 5, and the right-slot ball docks in the left slot of
        // (2, 2).
        press(LEFT_SOFT, RIGHT);
        waitFor(() -> wheel(2, 2).colors[1] == 1, 2000);
        assertEquals(0, wheel(0, 2).colors[2]);
        fill(0, 2, 0, 0, 3, 0);
        press('5', RIGHT);
        // Right after the shot, the slot is empty while the ball travels; the ball returns there
        // because (2, 2)'s left slot is taken.
        assertEquals(0, wheel(0, 2).colors[2]);
        waitFor(() -> wheel(0, 2).colors[2] == 3, 3000);
        // The wheel that turned the ball back keeps its slots unchanged.
        assertArrayEquals(new int[] { 0, 1, 0, 0 }, wheel(2, 2).colors);
    }

    @Test
    public void tilesActAtTheCellCentre() throws Exception
    {
        play(3); // a top-row pipe drops the ball down to the wheel under it
        waitFor(() -> wheel(3, 3).colors[0] != 0, 5000);

        play(4); // a red gate turns back a green ball and lets a red one through
        cursorTo(1, 2);
        fill(3, 2, 0, 0, 0, 0);
        fill(1, 2, 0, 0, 2, 0);
        press('5', RIGHT);
        waitFor(() -> wheel(1, 2).colors[2] == 2, 3000);
        // Colour value 1 passes the gate and docks in the emptied wheel at (3, 2).
        fill(1, 2, 0, 0, 1, 0);
        press('5', RIGHT);
        waitFor(() -> wheel(3, 2).colors[1] == 1, 3000);

        play(6); // a teleport sends the ball on from the next teleport that takes it
        cursorTo(0, 0);
        fill(0, 0, 1, 2, 4, 3);
        press('5', RIGHT);
        // Only the right-slot ball, value 4, is shot, and it docks in the left slot of (5, 2).
        waitFor(() -> wheel(5, 2).colors[1] == 4, 3000);

        play(8); // a blue recolourer
        cursorTo(0, 2);
        fill(0, 2, 0, 0, 1, 0);
        press('5', RIGHT);
        // The ball shot as value 1 docks as value 3.
        waitFor(() -> wheel(2, 2).colors[1] == 3, 3000);

        play(10); // a one-way tile pushing right sends a ball moving left back
        cursorTo(4, 2);
        fill(4, 2, 0, 2, 0, 0);
        press('5', LEFT);
        // The left slot is empty right after the shot. The ball later returns to it, and the wheel
        // at (0, 2) receives nothing.
        assertEquals(0, wheel(4, 2).colors[1]);
        waitFor(() -> wheel(4, 2).colors[1] == 2, 3000);
        assertEquals(0, wheel(0, 2).colors[2]);
    }

    @Test
    public void colourQueueAndColourLock() throws Exception
    {
        play(9);
        int[] queue = LogicalScreen.queueColors.clone();
        // Queue colours are 0-based while slot values are colour + 1, and the hint index is 3 plus
        // the head colour.
        assertEquals(Messages.HINTS[3 + queue[0]], LogicalScreen.message);
        // The value other always differs from the target: for queue[0] = 3 it is (3 + 1) % 4 + 1 =
        // 1, while the target value is 4.
        int other = (queue[0] + 1) % 4 + 1;
        fill(2, 2, other, other, other, other);
        // A half-second wait shows that a wrong colour leaves the wheel unlocked.
        Thread.sleep(500);
        assertFalse(wheel(2, 2).locked);
        fill(2, 2, queue[0] + 1, queue[0] + 1, queue[0] + 1, queue[0] + 1);
        waitFor(() -> wheel(2, 2).locked, 3000);
        // Locking the target advances queueStart by one, and the hint moves to the next queued
        // colour.
        assertEquals(1, LogicalScreen.queueStart);
        assertEquals(Messages.HINTS[3 + queue[1]], LogicalScreen.message);

        play(13);
        waitFor(() -> LogicalScreen.counters[0] != 0, 3000);
        int[] lock = LogicalScreen.counters.clone();
        int equal = lock[0] % 4 + 1;
        // Four balls of one colour do not meet the lock, whose exact slot values are then copied
        // in.
        fill(0, 2, equal, equal, equal, equal);
        Thread.sleep(500);
        assertFalse(wheel(0, 2).locked);
        fill(0, 2, lock);
        waitFor(() -> wheel(0, 2).locked, 3000);
        // Meeting the lock raises scoreBonus. Restarting the level clears it together with the
        // wheel's lock.
        assertEquals(1, LogicalScreen.scoreBonus);
        press(RIGHT_SOFT);
        menuShown(MenuScreen2.class);
        // DOWN from the first pause item selects index 1, Restart Level.
        press(DOWN, FIRE);
        waitFor(() -> canvas.screen instanceof LogicalScreen && !wheel(0, 2).locked, 5000);
        assertEquals(0, LogicalScreen.scoreBonus);
    }

    @Test
    public void ballTimerTimeLimitAndPreview() throws Exception
    {
        play(14);
        int preview = (Integer) get(LogicalScreen.class, "previewColor");
        waitFor(() -> wheel(4, 0).colors[0] != 0, 5000);
        // After the first ball docks, the cursor piece carries the colour that was previewed
        // before it.
        assertEquals(preview, ((TileCell) get(LogicalScreen.class, "cursorPiece")).color);

        play(0);
        // Result state 2 is the out-of-time result.
        runOutOfBallTime(2);
        waitFor(() -> shows("Out of time", canvas.getWidth() / 2, 50, TOP_CENTER), 2000);

        play(12);
        set(LogicalScreen.class, "startTime", System.currentTimeMillis() - 3 * 90000L + 1000);
        // startTime is set to one second before three 90-second spans have passed. Half a second
        // later the board is still playing, and the time limit then ends the level with state 1.
        Thread.sleep(500);
        assertTrue(canvas.screen instanceof LogicalScreen);
        waitFor(() -> canvas.screen instanceof ResultScreen && ResultScreen.resultState == 1, 3000);
    }
}
