package Logical;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts the MIDlet Logical.Game once per test class (each class runs in a JVM of its own) in
 * MicroEmulator's headless host, at a phone's 20 frames a second, and drives it with key presses
 * on its canvas.
 */
abstract class GameHost
{
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = SoftKeyCanvas.LEFT_SOFT_KEY,
        RIGHT_SOFT = SoftKeyCanvas.RIGHT_SOFT_KEY;
    static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT, TOP_CENTER = Graphics.TOP | Graphics.HCENTER;
    static Game game;
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception
    {
        EventDispatcher.maxFps = 20;
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Logical.Game" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Game, 10000);
        game = (Game) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(game).getCurrent();
    }

    /** From the splash: FIRE once the title has settled, "Loading", then the main menu. */
    static void toMainMenu() throws Exception
    {
        waitFor(() -> canvas.screen instanceof SplashScreen, 5000);
        waitFor(() -> (Integer) get(canvas.screen, "frames") > 100, 15000);
        press(FIRE);
        waitFor(() -> shows("Loading", 64, 60, TOP_CENTER), 5000);
        menuShown(MenuScreen.class);
    }

    /** Waits for a menu to be shown and to have slid in. */
    static void menuShown(Class<?> menu) throws Exception
    {
        waitFor(() -> menu.isInstance(canvas.screen), 5000);
        String slide = menu == MenuScreen.class ? "slideX" : "slideOffset";
        waitFor(() -> (Integer) get(menu, slide) <= 20, 5000);
    }

    /** Presses and releases keys through the emulator, and waits until the game has handled each. */
    static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            onEventThread(() -> null);
        }
    }

    /** Runs a job on the emulator's event thread, between two paints. */
    static <T> T onEventThread(Callable<T> job) throws Exception
    {
        FutureTask<T> task = new FutureTask<T>(job);
        Display.getDisplay(game).callSerially(task);
        // Once the game has quit, its events are no longer run.
        waitFor(() -> task.isDone() || MIDletBridge.getCurrentMIDlet() != game, 10000);
        return task.isDone() ? task.get() : null;
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** A field, also a private one, of an object or of a class (its static field). */
    static Object get(Object owner, String name) throws Exception
    {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception
    {
        onEventThread(() ->
        {
            field(owner, name).set(owner, value);
            return null;
        });
    }

    private static Field field(Object owner, String name) throws Exception
    {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** As the unlock code of Choose Level does. */
    static void unlockAllLevels() throws Exception
    {
        onEventThread(() ->
        {
            game.board.unlockAllLevels();
            return null;
        });
    }

    /** Builds the board anew and loads its resources, as the next start does, which reads the progress. */
    static void readProgressAsAtStart() throws Exception
    {
        onEventThread(() ->
        {
            new LogicalScreen(game, canvas).loadResources();
            return null;
        });
    }

    /** Level `level` (0-based) from the level file in play, started as Choose Level starts it. */
    static void play(int level) throws Exception
    {
        onEventThread(() -> game.startLevel(level));
        press('0');
        waitFor(() -> !(Boolean) get(LogicalScreen.class, "readyPhase"), 2000);
    }

    static Column wheel(int x, int y)
    {
        return LogicalScreen.pieceGrid[x][y];
    }

    /** Moves the board's cursor right and down, with wrap-around, to a cell. */
    static void cursorTo(int x, int y) throws Exception
    {
        while ((Integer) get(LogicalScreen.class, "cursorX") != x)
            press(RIGHT);
        while ((Integer) get(LogicalScreen.class, "cursorY") != y)
            press(DOWN);
    }

    /** Sets a wheel's four slots (top, left, right, bottom; 0 empty, else colour + 1). */
    static void fill(int x, int y, int... colors) throws Exception
    {
        onEventThread(() ->
        {
            System.arraycopy(colors, 0, wheel(x, y).colors, 0, 4);
            wheel(x, y).draw();
            return null;
        });
    }

    /** Fills every wheel with four balls of one colour and waits for the level's result. */
    static void winLevel() throws Exception
    {
        for (int x = 0; x < 6; x++)
            for (int y = 0; y < 5; y++)
                if (wheel(x, y) != null)
                    fill(x, y, 1, 1, 1, 1);
        waitFor(() -> canvas.screen instanceof ResultScreen && ResultScreen.resultState == 0, 20000);
    }

    /** Lets the ball timer run out with every top-row wheel full, so no ball drops to restart it. */
    static void runOutOfBallTime(int resultState) throws Exception
    {
        for (int x = 0; x < 6; x++)
            if (wheel(x, 0) != null)
                fill(x, 0, 1, 2, 3, 4);
        set(LogicalScreen.class, "stepsLeft", 2);
        waitFor(() -> canvas.screen instanceof ResultScreen && ResultScreen.resultState == resultState, 3000);
    }

    /** Whether the emulator's display shows `text` where a screen draws it, in the game's font. */
    static boolean shows(String text, int x, int y, int anchor) throws Exception
    {
        return onEventThread(() ->
        {
            int width = canvas.getWidth(), height = canvas.getHeight();
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            Image ref = Image.createImage(width, height);
            Graphics g = ref.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xFFFFFF);
            g.setFont(font);
            g.drawString(text, x, y, anchor);
            int[] want = new int[width * height];
            ref.getRGB(want, 0, width, 0, 0, width, height);
            J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
            BufferedImage screen = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
            int dx = display.getDisplayPaintable().x, dy = display.getDisplayPaintable().y;
            int w = font.stringWidth(text), left = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
            int stray = 0;
            // Every pixel of the text is lit; few others are, where lines of the screen cross it.
            for (int px = Math.max(0, left); px < Math.min(width, left + w); px++)
                for (int py = y; py < Math.min(height, y + font.getHeight()); py++)
                {
                    boolean on = lit(screen.getRGB(px + dx, py + dy));
                    if (lit(want[px + py * width]) && !on)
                        return false;
                    stray += !lit(want[px + py * width]) && on ? 1 : 0;
                }
            return stray * 5 < w * font.getHeight();
        });
    }

    private static boolean lit(int rgb)
    {
        return ((rgb >> 16) & 0xFF) > 128 || ((rgb >> 8) & 0xFF) > 128 || (rgb & 0xFF) > 128;
    }
}
