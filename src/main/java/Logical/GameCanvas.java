/*
 * Canvas that hosts one BaseScreen at a time and drives it from two threads. A Timer calls tick
 * every 50 ms, which calls the screen's update, while key events go to its key handlers. paint
 * renders the screen into an off-screen image the size of the canvas and then copies it out, so a
 * screen that skips part of its drawing keeps the previous frame there. Each entry point catches
 * and prints exceptions.
 */
package Logical;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends SoftKeyCanvas
{

    BaseScreen screen = null;
    protected Timer timer = new Timer();
    private static final int TICK_MS = 50;
    public static long lastTickTime;
    public static long lastSecondTime;
    public static long now;
    public static long lastInputTime;
    private static boolean secondPulse = false;
    private static Image buffer;

    public void setScreen(BaseScreen pScreen)
    {
        this.screen = pScreen;
        // Makes the new screen draw everything on its first paint.
        pScreen.needsRepaint = true;
        this.repaint();
    }

    public GameCanvas()
    {
        // The first tick runs at once, then one runs every TICK_MS with fixed delay.
        timer.schedule(new TickTask(this), 0, TICK_MS);
        lastTickTime = 0;
        lastInputTime = System.currentTimeMillis();
        buffer = Image.createImage(getWidth(), getHeight());
    }

    public void onSoftKey(int key)
    {
        lastInputTime = System.currentTimeMillis();
        try
        {
            // Also updates BaseScreen's copy, which MenuScreen uses to time its full redraw.
            BaseScreen.lastInputTime = System.currentTimeMillis();
            if (screen != null)
            {
                screen.keyPressed(key);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void keyPressed(int code)
    {
        // Plain key presses go through the same handler, so they update both input timestamps.
        this.onSoftKey(code);
    }

    public void keyReleased(int code)
    {
        lastInputTime = System.currentTimeMillis();
        try
        {
            if (screen != null)
            {
                screen.keyReleased(code);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void keyRepeated(int code)
    {
        lastInputTime = System.currentTimeMillis();
        try
        {
            if (screen != null)
            {
                screen.onHold(code);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void paint(Graphics g)
    {
        try
        {
            if (screen != null)
            {
                Graphics bg = buffer.getGraphics();
                screen.paint(bg);
                g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
            Game.firstPaint = false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void tick()
    {
        // An exception escaping a TimerTask would stop the Timer thread for good, so everything is
        // caught here.
        try
        {
            now = System.currentTimeMillis();
            if (screen != null)
            {
                screen.update();
            }
            // No second pulse after 60s without input
            if (now > lastInputTime + 60000L)
            {
                secondPulse = false;
            } else if (now >= lastSecondTime + 1000L)
            {
                lastSecondTime = now;
                secondPulse = true;
            }
            lastTickTime = now;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    static class TickTask extends TimerTask
    {

        private final GameCanvas gameCanvas;

        public TickTask(GameCanvas gameCanvas)
        {
            this.gameCanvas = gameCanvas;
        }

        public void run()
        {
            gameCanvas.tick();
        }
    }
}
