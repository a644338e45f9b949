/*
 * Checks the text wrapper directly, then pages through the instructions from the main menu,
 * scrolls the credits and quits through the menu. The wrapper test reads its private lines vector
 * and joins the lines with bars so that breaks can be compared as one string. The screen checks
 * match rendered pixels through shows, so each waits for a repaint. The main menu keeps its
 * selection between visits, so two DOWNs step from help to credits and then to Quit.
 */
package Logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HelpCreditsTest extends GameHost
{
    static void page(String text) throws Exception
    {
        // The page counter is right-aligned at x 127, so it matches whatever its width.
        waitFor(() -> shows(text, 127, 114, Graphics.TOP | Graphics.RIGHT), 2000);
    }

    static String wrapped(String text, Font font) throws Exception
    {
        StringBuffer lines = new StringBuffer();
        for (Object line : (Vector<?>) get(new TextWrapper(text, 40, 107, 11, font), "lines"))
            lines.append('|').append(((TextLine) line).text);
        // Each line gets a leading bar, so "||A||B" means four lines: empty, A, empty, B.
        return lines.toString();
    }

    @Test(timeout = 20000)
    public void wrappingKeepsEveryBreakAndEveryLetterOfASplitWord() throws Exception
    {
        // With no font nothing is measured, and a break with nothing before it is an empty line.
        assertEquals("||A||B", wrapped("\tA\n\nB", null));
        String word = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String split = wrapped(word, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // A bar after the first character shows that the 26 letters did not fit on one line.
        assertTrue(split, split.indexOf('|', 1) > 0);
        // Removing the bars must give the word back, so no letter is lost or doubled at the split.
        assertEquals(word, split.replace("|", ""));
    }

    @Test
    public void instructionsPageWithWrapCreditsTurnAndQuitEnds() throws Exception
    {
        toMainMenu();
        press(DOWN, DOWN, FIRE);
        waitFor(() -> canvas.screen instanceof HelpScreen, 3000);
        int pages = (Integer) get(HelpScreen.class, "pageCount");
        assertTrue(pages > 2);
        page("1/" + pages);
        // UP from page 1 wraps to the last page, and RIGHT from there wraps back to page 1.
        press(UP);
        page(pages + "/" + pages);
        press(RIGHT);
        page("1/" + pages);
        press(DOWN);
        page("2/" + pages);
        press(LEFT);
        page("1/" + pages);
        press(LEFT_SOFT);
        menuShown(MenuScreen.class);

        press(DOWN, DOWN, FIRE);
        waitFor(() -> canvas.screen instanceof CreditsScreen && shows("Programming:", 64, 54, TOP_CENTER), 3000);
        // The first '0' turns to the next credits page and the second returns to the menu.
        press('0');
        waitFor(() -> shows("Acme Corp.", 64, 103, TOP_CENTER), 2000);
        press('0');
        menuShown(MenuScreen.class);

        press(DOWN, DOWN, FIRE);
        // Quit destroys the MIDlet, so the emulator's current MIDlet is no longer game.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, 3000);
    }
}
