/*
 * MIDlet entry point that owns the canvas and every screen and switches between them. The
 * constructor creates the canvas and the sound player. On first launch startApp loads the title
 * image and shows the splash screen, which later calls initScreens to build the board and the
 * other screens and open the main menu. Each show or level method repaints, hands a screen to the
 * canvas and records it in currentScreen. The level methods switch to the board only when the
 * board accepts the request.
 */
package Logical;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet
{

    private Display display;
    private GameCanvas canvas;
    private BaseScreen currentScreen;
    private SplashScreen splashScreen;
    public LogicalScreen board;
    private ChooseLevelScreen chooseLevelScreen;
    private MenuScreen menuScreen;
    private MenuScreen2 pauseScreen;
    private CreditsScreen creditsScreen;
    private HelpScreen helpScreen;
    private ResultScreen resultScreen;
    private DeleteScreen highScoreScreen;
    public HighScoreTable scores;
    /**
     * Shared backdrop for the splash, menu and result screens.
     */
    public Image titleImage;
    public static boolean soundOn = true;
    public static int lives = 2;
    public static boolean firstPaint = false;
    public static boolean firstLaunch;
    public static SoundPlayer soundPlayer;
    public static final int SOFTKEY_Y = 114;

    public BaseScreen getCurrentScreen()
    {
        return currentScreen;
    }

    /**
     * Switches to the board only when it accepts the level; on false the current screen stays.
     */
    public boolean startLevel(int level)
    {
        canvas.repaint();
        if (board.startLevel(level))
        {
            canvas.setScreen(currentScreen = board);
            return true;
        }
        return false;
    }

    public boolean startNextLevel()
    {
        canvas.repaint();
        if (board.nextLevel())
        {
            canvas.setScreen(currentScreen = board);
            return true;
        }
        return false;
    }

    public boolean restartLevel()
    {
        canvas.repaint();
        if (board.restartLevel())
        {
            canvas.setScreen(currentScreen = board);
            return true;
        }
        return false;
    }

    /**
     * Loads a level without changing the visible screen.
     */
    public boolean loadBoardLevel(int level)
    {
        canvas.repaint();
        return board.startLevel(level);
    }

    public boolean showBoard()
    {
        canvas.repaint();
        canvas.setScreen(currentScreen = board);
        return true;
    }

    public boolean showChooseLevel(BaseScreen parent)
    {
        canvas.repaint();
        // The level chooser is reset on every entry before it gets the screen to return to.
        chooseLevelScreen.reset();
        chooseLevelScreen.setParent(parent);

        canvas.setScreen(currentScreen = chooseLevelScreen);
        return true;
    }

    public boolean showMenu(BaseScreen parent)
    {
        canvas.repaint();
        menuScreen.setParent(parent);

        canvas.setScreen(currentScreen = menuScreen);
        return true;
    }

    public boolean showPause(BaseScreen parent)
    {
        canvas.repaint();
        pauseScreen.setParent(parent);

        canvas.setScreen(currentScreen = pauseScreen);
        return true;
    }

    /**
     * Reuses the parent each screen already holds.
     */
    public boolean showMenuOrPause(boolean toPause)
    {
        canvas.repaint();
        if (!toPause)
        {
            canvas.setScreen(currentScreen = menuScreen);
        } else
        {
            canvas.setScreen(currentScreen = pauseScreen);
        }

        return true;
    }

    public boolean showHelp(boolean fromPause)
    {
        // The help screen is built on first request and then reused.
        if (helpScreen == null)
        {
            helpScreen = new HelpScreen(this, canvas);
        }
        canvas.repaint();
        HelpScreen.fromPause = fromPause;
        canvas.setScreen(currentScreen = helpScreen);
        return true;
    }

    public boolean showCredits(boolean fromPause)
    {
        canvas.repaint();

        CreditsScreen.fromPause = fromPause;
        canvas.setScreen(currentScreen = creditsScreen);
        return true;
    }

    public boolean showLevelComplete()
    {
        canvas.repaint();
        soundPlayer.playSound(SoundPlayer.SOUND_LEVEL_END);
        canvas.setScreen(currentScreen = resultScreen);
        // ResultScreen reads this static state, where 0 selects the score breakdown.
        ResultScreen.resultState = 0;
        return true;
    }

    public boolean showHighScores(boolean fromPause)
    {

        canvas.repaint();

        // currentScreen is not updated here, so getCurrentScreen still returns the previous
        // screen.
        canvas.setScreen(highScoreScreen);
        highScoreScreen.fromPause = fromPause;

        return true;
    }

    public boolean showLevelFailed(int reason)
    {
        canvas.repaint();
        canvas.setScreen(currentScreen = resultScreen);
        // State 0 selects the score breakdown in `ResultScreen`. Reason n stores n+1, which is at
        // least 1 for any reason from 0 up, and selects the out-of-time or game-over text.
        ResultScreen.resultState = reason + 1;

        return true;
    }

    public void quit()
    {
        // MIDP does not call destroyApp after notifyDestroyed, so it is invoked directly first.
        destroyApp(true);
        notifyDestroyed();
    }

    public Game()
    {
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        display.setCurrent(canvas);

        Runtime.getRuntime().freeMemory();
        currentScreen = null;
        firstLaunch = true;
        soundPlayer = new SoundPlayer();
    }

    public void startApp() throws MIDletStateChangeException
    {
        // startApp runs again when the application resumes from pause; the flag keeps a resume
        // from reloading the title and restarting the splash.
        if (firstLaunch)
        {
            try
            {
                // A failed load is ignored and titleImage stays null.
                titleImage = Image.createImage("/title.png");

            }
            catch (IOException ex)
            {
            }
            splashScreen = new SplashScreen(this, canvas);
            canvas.setScreen(currentScreen = splashScreen);
        }
        firstLaunch = false;
        firstPaint = true;
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public boolean initScreens()
    {
        splashScreen = null;

        highScoreScreen = new DeleteScreen(this, canvas);
        scores = new HighScoreTable();
        // The board is built and loaded before the result screen, whose constructor reads
        // game.board as its parent.
        board = new LogicalScreen(this, canvas);
        board.loadResources();
        System.gc();
        menuScreen = new MenuScreen(this, canvas);
        pauseScreen = new MenuScreen2(this, canvas);
        chooseLevelScreen = new ChooseLevelScreen(this, canvas);

        creditsScreen = new CreditsScreen(this, canvas);
        resultScreen = new ResultScreen(this, canvas);

        // The menu opens without a parent, so it offers no Back key.
        return showMenu(null);
    }
}
