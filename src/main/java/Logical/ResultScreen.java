/*
 * Panel shown over the board when a level ends, either with a score breakdown (resultState 0) or
 * with an out-of-time or game-over notice. Any key press acts on it. After a win the level's score
 * is added to the running totalScore and the next level starts; after a failure a spare life
 * restarts the level. With no next level or no life left, totalScore goes into the high-score
 * table, that screen is shown and the total resets to zero.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ResultScreen extends BaseScreen
{

    private static Game game;
    /**
     * Static running total across levels, kept until it is recorded as a high score.
     */
    private static int totalScore;
    public static int resultState;
    private static final int PANEL_MARGIN = 3;
    private static final int PANEL_TOP = 4;
    private static final int PANEL_WIDTH = 116;
    private static final int PANEL_HEIGHT = 108;

    public ResultScreen(Game pGame, Canvas pCanvas)
    {
        super(pCanvas);
        game = pGame;
        // The board is painted under the panel.
        parent = game.board;
        resultState = 0;
    }

    public void keyPressed(int key)
    {
        if (resultState == 0)
        {
            int progress = LogicalScreen.getProgressPercent();
            int moves = LogicalScreen.movesCount;
            int colorJobs = LogicalScreen.scoreBonus;
            // Capping moves at 10 keeps the ball bonus from going negative. Progress 80, 4 moves
            // and 1 colour job score 800 + 600 + 500 = 1900.
            if (moves > 10)
            {
                moves = 10;
            }
            //Add level's score to total
            totalScore += progress * 10 + (10 - moves) * 100 + colorJobs * 500;


            // currentLevel counts from 0, so index 99 is the last level that can advance; a
            // refused next level also ends the run.
            if (LogicalScreen.currentLevel < 99 && game.startNextLevel())
            {
                return;
            } else
            {
                game.scores.insertScore(totalScore, LogicalScreen.currentLevel);

                game.showHighScores(false);
                totalScore = 0;
            }
        } else
        {
            // `livesLeft` is spent as retries. Each retry restarts the level and keeps
            // `totalScore`.
            if (LogicalScreen.livesLeft > 0)
            {
                LogicalScreen.livesLeft--;
                game.restartLevel();
            } else
            {
                game.scores.insertScore(totalScore, LogicalScreen.currentLevel);
                game.showHighScores(false);
                totalScore = 0;

            }
        }
    }

    public void update()
    {
        canvas.repaint();
    }

    public void paint(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        if (parent != null)
        {
            parent.paint(g);
        } else
        {
            g.drawImage(game.titleImage, 0, 0, Graphics.LEFT + Graphics.TOP);
        }
        g.setColor(0);
        g.fillRoundRect(5, PANEL_TOP, PANEL_WIDTH, PANEL_HEIGHT, 10, 10);
        g.setColor(255, 255, 255);
        g.drawRoundRect(5, PANEL_TOP, PANEL_WIDTH, PANEL_HEIGHT, 10, 10);
        g.setColor(255, 255, 255);
        g.drawString("Continue", 1, Game.SOFTKEY_Y, Graphics.LEFT | Graphics.TOP);

        int x = canvas.getWidth() / 2;
        if (resultState == 0)
        {
            int progress = LogicalScreen.getProgressPercent();
            int moves = LogicalScreen.movesCount;
            int colorJobs = LogicalScreen.scoreBonus;
            if (moves > 10)
            {
                moves = 10;
            }
            // The second line reads as 1000 minus moves*100, which equals (10 - moves)*100 after
            // the cap; 4 moves shows "1000-4*100=600".
            String msg1 = new StringBuffer().append(Integer.toString(progress)).append("*10=").append(Integer.toString(progress * 10)).toString();
            String msg2 = new StringBuffer().append("1000-").append(Integer.toString(moves)).append("*100=").append(Integer.toString((10 - moves) * 100)).toString();
            String msg3 = new StringBuffer().append(Integer.toString(colorJobs)).append("*500=").append(Integer.toString(colorJobs * 500)).toString();
            int score = progress * 10 + (10 - moves) * 100 + colorJobs * 500;
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.setColor(255, 255, 255);
            g.drawString(new StringBuffer().append("Level ").append(Integer.toString(LogicalScreen.currentLevel + 1)).append(":").toString(), x, 7, Graphics.HCENTER + Graphics.TOP);
            g.setColor(255, 0, 0);
            g.drawString("Time Bonus:", x, 19, Graphics.HCENTER + Graphics.TOP);
            g.setColor(255, 255, 255);
            g.drawString(msg1, x, 30, Graphics.HCENTER + Graphics.TOP);
            g.setColor(255, 0, 0);
            g.drawString("Ball Bonus:", x, 41, Graphics.HCENTER + Graphics.TOP);
            g.setColor(255, 255, 255);
            g.drawString(msg2, x, 52, Graphics.HCENTER + Graphics.TOP);
            // The colour-job lines appear only when at least one goal was met.
            if (colorJobs > 0)
            {
                g.setColor(255, 0, 0);
                g.drawString("Color jobs:", x, 63, Graphics.HCENTER + Graphics.TOP);
                g.setColor(255, 255, 255);
                g.drawString(msg3, x, 74, Graphics.HCENTER + Graphics.TOP);
            }
            g.drawString(new StringBuffer().append("Total Bonus: ").append(Integer.toString(score)).toString(), x, 88, Graphics.HCENTER | Graphics.TOP);
            g.setColor(255, 255, 0);
            // The level score joins totalScore only on key press, so it is added here for display.
            g.drawString(new StringBuffer().append("Total Score: ").append(Integer.toString(totalScore + score)).toString(), x, 100, Graphics.HCENTER | Graphics.TOP);
        } else
        {
            // A remaining life means keyPressed will retry, so the text is out of time; with none
            // the run is over.
            if (LogicalScreen.livesLeft > 0)
            {
                g.drawString("Out of time", x, 50, Graphics.HCENTER + Graphics.TOP);
            } else
            {
                g.drawString("Game over", x, 50, Graphics.HCENTER + Graphics.TOP);
            }
        }
    }
}
