/*
 * Shows the help text inside a rounded black frame over the title image. The text is split into
 * pages by a TextWrapper, with Back at the lower left and a page counter at the lower right.
 * Direction keys step backward or forward through the pages and wrap at either end. Fire or either
 * soft key returns via game.showMenuOrPause using the static fromPause flag. Page, page count and
 * the key lock are static and so are shared by all instances. keyPressed locks input after a page
 * turn and paint unlocks it, so every press in between is dropped.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Hilfeseite
public class HelpScreen extends BaseScreen {

    private Game game;

    private static int page = 0; // aktuelle Seite
    private static int rowHeight = 23; // Hoehe einer Zeile
    private static int pageBufferSize = 10; // maximale Anzahl Zeilen im String-Puffer
    private static int pageCount; // anzahl Seiten
    /**
     * Set by a page turn and cleared only at the end of paint, so page keys cannot run ahead of
     * what is on screen.
     */
    private static boolean keyLocked = false; // Tatatur gesperrt?
    public static boolean fromPause; // Screen wurde von level aufgerufen

    // Text der Helpseite
    private TextWrapper helpText;

    public HelpScreen(Game game, Canvas canvas) {
        super(canvas);
        this.game = game;
        // Proportional-Font (Medium) fuer Helpscreen
        Font smallerFont = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);
        // Hilfetext (\n, \r und \t steuern die Umbrueche)
        helpText = new TextWrapper(
             "If you fill one of the gears with equally colored balls, they will explode.\r"+
             "Press the '1' or the green button to rotate the gear to the left or press '3' to rotate it to the right.\r"+
             "Press 'Shoot' followed by a direction key to move a ball towards another gear. "+
             "Alternatively, press a number pad button corresponding to the desired direction.\r"+
             "Gears will be ticked off, once exploded. After all gears exploded at least once, the level is complete.\t"+
             "Sometimes there is a time limit:\n"+
             "You need to solve the level before the orange slime on the right of the screen runs out...\r"+
             "An added obstacle is the time you have to move incoming balls from the top of the screen into the network of gears. "+
             "This is indicated by the green slime in the tube on the left of the screen. The only way to refill the tube is to "+
             "allow an additional ball into the gear network. Should you let the tube run out of slime, you'll lose the level.\t"+
             "Below the main playing field, you'll see the indicators for color puzzles.\n"+
             "The three horizontal lights, if lit, indicate from left to right the color of the balls you need to collect into a "+
             "gear for the next explosion to happen.\t"+
             "There is also a color combination lock.\n"+
             "If this is active, gears will not explode upon them being filled with equally colored balls, but only if filled "+
             "with the exact combination of balls as displayed in the color lock.\n" +
             "You may need to rotate to orient the colors exactly as displayed in the color lock indicator.",
             120, 107, 11, smallerFont);
        // The page count comes from helpText.pageCount(), and page is passed unchanged to
        // drawFrom.
        pageCount=helpText.pageCount();
        // The constructor resets page, since as a static it would otherwise keep the page an
        // earlier instance left.
        page=0;
    }

    private void drawOverlay(Graphics g) {
        // The frame starts 9 pixels down; on a 128 by 128 canvas the box is 122 wide and 105 high
        // (128-23), leaving the bottom row free for the soft-key labels.
        int y = 6 + 3;
        int x = 2;

        // Hintergrund schwarz
        g.setColor(0,0,0);
        // The black fill is drawn 2 pixels to the right of the white outline drawn below, with the
        // same size.
        g.fillRoundRect(x+2,y,canvas.getWidth()-2*x-2,canvas.getHeight()-y-14,10,10);

        // Weisser Rahmen
        g.setColor(255,255,255);
        g.drawString("Back",1,Game.SOFTKEY_Y,Graphics.TOP|Graphics.LEFT);
        g.drawRoundRect(x,y,canvas.getWidth()-2*x-2,canvas.getHeight()-y-14,10,10);

        // Text starts 3 pixels inside the frame, at (5, 12), and shows only the lines of the
        // current page.
        helpText.drawFrom(g, x+3, y+3, page);

        g.setColor(255,0,0);
        // The counter is shown 1-based: internal page 0 of 4 reads "1/4", right-aligned at x = 127
        // on the soft-key row.
        g.drawString(String.valueOf(page + 1) + "/"
                + String.valueOf(pageCount), 127, Game.SOFTKEY_Y,Graphics.TOP | Graphics.RIGHT);

    }

    public void keyPressed(int keyCode) {
        int gameAction=this.getAction(keyCode);

        // While locked, even fire and the soft keys are ignored until the next paint.
        if (keyLocked) {
        	return;
        }
        // Both soft keys are mapped onto FIRE so either one leaves the screen the same way.
        if (keyCode == SoftKeyCanvas.LEFT_SOFT_KEY || keyCode == SoftKeyCanvas.RIGHT_SOFT_KEY) {
            gameAction=Canvas.FIRE;
        }
       switch (gameAction) {
            case Canvas.UP:
            case Canvas.LEFT:  
                    //Scroll up one entry
                    if (--page<0) page=pageCount-1;
                    keyLocked=true;
                    canvas.repaint();
                    break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                     // Scroll down
                     if (++page>=pageCount) page=0;
                     keyLocked=true;
                     canvas.repaint();
                     break;
            case Canvas.FIRE:
                     // Menue anzeigen bzw. pause
                     game.showMenuOrPause(fromPause);
                     break;
       }
    }
    
    public void paint(Graphics g) {
        g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
        g.drawImage(game.titleImage,0,0,Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
        drawOverlay(g);
        // The lock is released only after the new page has been drawn.
        keyLocked=false;
    }
}
