/*
 * Menu of seven items whose labels slide in from alternating sides and slide out before an action
 * runs. keyPressed only moves the selection, toggles sound or sets closing. update moves slideX in
 * or out by 8 per call and, once the slide-out ends, runs the chosen action through Game. The
 * right soft key returns to the board only when the menu has a parent.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseScreen
{

    /**
     * Static and not reset when the menu is shown again, so selection and slide state carry over
     * between visits.
     */
    private static int selected;
    /**
     * Slide offset: 128 at start, 16 when fully shown and 136 when fully hidden.
     */
    private static int slideX;
    private static int lastSlideX;
    private static boolean closing;
    private static boolean goingBack;
    private boolean firstDraw = true;
    private Game game;


    private static final int ITEM_COUNT = 7;

    MenuScreen(Game pGame, Canvas pCanvas)
    {
        super(pCanvas);
        selected = 0;
        game = pGame;
        slideX = 128;
        closing = false;
        goingBack = false;
    }

    public void keyPressed(int key)
    {
        int code = getAction(key);
        // Keys are ignored during the slide-out and before the first paint.
        if (closing || firstDraw)
        {
            return;
        }
        // The left soft key acts as FIRE.
        if (key == SoftKeyCanvas.LEFT_SOFT_KEY)
        {
            code = Canvas.FIRE;
        }
        // The right soft key returns to the board only when the menu was opened with a parent.
        if (key == SoftKeyCanvas.RIGHT_SOFT_KEY && parent != null)
        {
            goingBack = true;
            closing = true;
            return;
        }

        switch (code)
        {
            case Canvas.UP:
                selected--;
                if (selected < 0)
                {
                    selected += ITEM_COUNT;
                }

                canvas.repaint();
                return;
            case Canvas.DOWN:
                selected++;
                if (selected >= ITEM_COUNT)
                {
                    selected -= ITEM_COUNT;
                }
                canvas.repaint();
                return;
            case Canvas.FIRE:

                break;

            // Left and right act only on item 3, the sound toggle.
            case Canvas.LEFT:
            case Canvas.RIGHT:
                if (selected != 3)
                {
                    return;
                }
                break;
            default:
                return;
        }
        switch (selected)
        {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
                Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
                closing = true;
                break;
            // The sound toggle works in place without sliding out; its label is rebuilt on the
            // next paint.
            case 3:
                Game.soundOn = !(Game.soundOn);

                Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
                canvas.repaint();
                break;
            // Quit acts at once, without the slide-out.
            case 6:
                game.quit();
                break;
        }

    }

    public void paint(Graphics g)
    {
        firstDraw = false;
        Font currentFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(currentFont);
        // The title and soft-key labels are redrawn only on a forced repaint or after 10 seconds
        // without input; otherwise only the panel is painted over the buffer's previous contents.
        if (needsRepaint || System.currentTimeMillis() - lastInputTime > 10000L)
        {
            g.drawImage(game.titleImage, 0, 0, Graphics.LEFT + Graphics.TOP);
            needsRepaint = false;
            g.setColor(255, 255, 255);
            g.drawString("Select", 1, Game.SOFTKEY_Y, Graphics.LEFT | Graphics.TOP);

            if (parent != null)
            {
                g.drawString("Back", 127, Game.SOFTKEY_Y, Graphics.RIGHT | Graphics.TOP);
            }
        }
        int y = 10;
        int dy = 12;
        int h = 104;
        g.setFont(currentFont);
        g.setColor(0, 0, 0);

        g.fillRoundRect(20, y, 86, h + 1, 8, 8);

        g.setColor(255, 0, 0);
        g.drawRoundRect(20, y, 85, h, 8, 8);

        // Item 3 draws MENU_ITEMS[6] below, so this label tracks the current sound state.
        Messages.MENU_ITEMS[6] = Game.soundOn ? "Sound: on" : "Sound: off";

        for (int i = 0; i < ITEM_COUNT; i++)
        {
            int dx = 0;
            // Odd items enter from the right and even ones from the left. At slideX 128 the
            // offsets are +108 and -108, and at 20 or less both clamp to 0.
            if ((i & 1) != 0)
            {
                dx = slideX - 20;
                if (dx < 0)
                {
                    dx = 0;
                }
            } else
            {
                dx = -(slideX - 20);
                if (dx > 0)
                {
                    dx = 0;
                }
            }
            g.setClip(21, y + 1, 83, h - 2);
            // The selected item is red and the rest are white.
            g.setColor(255, (selected == i) ? 0 : 255, (selected == i) ? 0 : 255);
            // Rows are 12 pixels apart, the first at y 15.
            g.drawString(Messages.MENU_ITEMS[i + 3], 64 + dx, y + 6 + dy * i - 1, Graphics.HCENTER | Graphics.TOP);
        }
        lastSlideX = slideX;
    }

    public void update()
    {
        if (!closing)
        {
            // The sound plays once per slide-in, on the update where slideX is 128, either fresh
            // or one step down from 136.
            if (slideX == 128)
            {
                Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
            }

            // Steps of 8 from 128 stop at 16.
            if (slideX > 20)
            {
                slideX -= 8;
                canvas.repaint();
            }

        } else if (slideX < 132)
        {
            // Slides out until slideX reaches 136; only then does the action below run, with
            // closing cleared for the next visit.
            slideX += 8;
            canvas.repaint();
        } else if (goingBack)
        {
            // Back returns to the board without starting a level.
            goingBack = false;
            closing = false;
            game.showBoard();
        } else
        {
            switch (selected)
            {
                case 0:
                    closing = false;
                    // showBoard follows so the board is shown even when startLevel returns false.
                    game.startLevel(0);
                    game.showBoard();
                    break;
                case 1:
                    closing = false;

                    // The choose-level screen inherits this menu's parent.
                    game.showChooseLevel(parent);
                    break;
                case 2:
                    closing = false;
                    game.showHelp(false);
                    break;
                case 4:
                    closing = false;
                    game.showCredits(false);
                    break;
                case 5:
                    closing = false;
                    game.showHighScores(false);
                    break;
            }
        }
    }
}
