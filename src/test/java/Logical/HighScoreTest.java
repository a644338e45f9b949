/*
 * Earns a high score on the colour-lock level, then lets the game end. The name is then typed by
 * multitap on the table that DeleteScreen shows. Reloading the table from the record store
 * confirms what was written. A second score is then inserted with an empty name and a score of
 * 5000 to check where a tie is placed.
 */
package Logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HighScoreTest extends GameHost
{
    static String[] names(HighScoreTable table) throws Exception
    {
        return (String[]) get(table, "names");
    }

    @Test
    public void newHighScoresAreNamedByMultitapAndLastInTheRecordStore() throws Exception
    {
        toMainMenu();
        unlockAllLevels();
        // Six colour jobs on the colour-lock level make a high score.
        play(13);
        // Each pair is a wheel's column and row.
        for (int[] w : new int[][] { { 0, 2 }, { 2, 2 }, { 4, 2 }, { 0, 0 }, { 2, 0 }, { 4, 0 } })
        {
            // This waits until a lock target is shown and no sprite is moving, so the fill copies
            // the current target.
            waitFor(() -> LogicalScreen.counters[0] != 0 && LogicalScreen.firstSprite == null, 3000);
            fill(w[0], w[1], LogicalScreen.counters.clone());
            waitFor(() -> wheel(w[0], w[1]).locked, 3000);
        }
        waitFor(() -> canvas.screen instanceof ResultScreen, 10000);
        // The two '0' keys leave the result screen and then the next level's Get Ready phase.
        press('0');
        press('0');
        // With no lives left, running out of time ends the game instead of retrying.
        LogicalScreen.livesLeft = 0;
        runOutOfBallTime(2);
        press('0');
        waitFor(() -> canvas.screen instanceof DeleteScreen && game.scores.editing, 2000);
        // The new entry is the row whose name is only the cursor underscore.
        int row = Arrays.asList(names(game.scores)).indexOf("_");
        int score = ((int[]) get(game.scores, "scores"))[row];
        assertTrue(score > 3000);

        press('2', '2');
        assertEquals("B_", names(game.scores)[row]);
        // The pause closes the letter B, so the next '3' starts a new letter instead of cycling B.
        Thread.sleep(600);
        press('3');
        // A held key keeps the letter open.
        for (int i = 0; i < 6; i++)
        {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyRepeated('3');
            Thread.sleep(150);
        }
        // The second '3' still cycles the same open letter, from D to E.
        press('3');
        assertEquals("BE_", names(game.scores)[row]);
        press(LEFT_SOFT, FIRE);
        // Ending the edit replaces the open letter and cursor with blanks, which keeps the name
        // three characters long.
        assertEquals("B  ", names(game.scores)[row]);
        // A new table reads the record store, so this proves that the name was written.
        assertEquals("B  ", names(new HighScoreTable())[row]);
        press('0');
        waitFor(() -> canvas.screen instanceof MenuScreen, 2000);

        // An empty name saves too; an equal score goes below the one already there.
        onEventThread(() -> game.scores.insertScore(5000, 0) && game.showHighScores(false));
        press(FIRE);
        HighScoreTable reloaded = new HighScoreTable();
        // The blank name at index 6 sits below the equal score it ties.
        assertEquals(Arrays.asList("A B", "ELO", "V E", "ACM", "SEB", "ECM", "   ", "EWS"), Arrays.asList(names(reloaded)));
        assertEquals(5000, ((int[]) get(reloaded, "scores"))[6]);
    }
}
