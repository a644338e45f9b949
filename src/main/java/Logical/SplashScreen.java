/*
 * Start-up screen that counts paints to run a splash animation and then waits for FIRE to build
 * the rest of the game. update repaints each tick and calls Game.initScreens only after a paint
 * has drawn the Loading text, so that text is on screen during the set-up.
 */
package Logical;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseScreen
{

    private Game game;
    private Image splashImage;
    private int frames;
    private boolean loading = false;
    private boolean loadingShown = false;

    public SplashScreen(Game pGame, Canvas pCanvas)
    {
        super(pCanvas);
        game = pGame;
        try
        {
            // A failed load is ignored and splashImage stays null.
            splashImage = Image.createImage("/128x128.png");

        }
        catch (IOException ex)
        {
        }
    }

    public void paint(Graphics graphics)
    {
        frames++;
        if (frames < 100)
        {
            graphics.drawImage(splashImage, 0, 0, Graphics.LEFT + Graphics.TOP);

            // This reduces to frames > 35: the title slides down from y -384 at frame 36 to -6 at
            // frame 99, and from frame 100 on it is drawn at 0.
            if (frames >= 15 && frames > 35)
            {
                graphics.drawImage(game.titleImage, 0, (frames - 80) * 6 - 120, Graphics.LEFT + Graphics.TOP);
            }
        } else
        {
            graphics.drawImage(game.titleImage, 0, 0, Graphics.LEFT + Graphics.TOP);
        }
        if (loading)
        {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            graphics.setColor(255, 255, 255);
            graphics.drawString("Loading", 64, 60, Graphics.TOP + Graphics.HCENTER);
            loadingShown = true;

        }
    }

    public void keyPressed(int key)
    {
        // Keys are ignored until the title has settled.
        if (frames > 100)
        {
            int code = getAction(key);
            // The left soft key is handled as FIRE, as in `MenuScreen`.
            if (key == SoftKeyCanvas.LEFT_SOFT_KEY)
            {
                code = Canvas.FIRE;
            }
            if (code == Canvas.FIRE)
            {
                loading = true;
            }
        }
    }

    public void update()
    {
        canvas.repaint();
        if (loadingShown)
        {
            game.initScreens();
        }
    }
}
