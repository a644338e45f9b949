/*
 * Shows the high-score table over the title image. While game.scores.editing is set, every key is
 * passed to the score table's own handler. Otherwise any key clears the highlight and leaves
 * through game.showMenuOrPause, with fromPause choosing the destination.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class DeleteScreen extends BaseScreen
{
	private Game game;
	boolean fromPause;

	public DeleteScreen(Game game1, Canvas host)
	{
        super(host);
		game = game1;
	}
	
	private void drawButtons(Graphics gr1)
	{
		int yTop = 6, xLeft = 2;

		yTop += 3;

        // Black mat
        gr1.setColor(0, 0, 0);
        // The mat and the outline share the same size. On a 128-pixel-wide canvas both are 122
        // wide, with the mat at x 4 and the outline at x 2. The height ends 14 pixels above the
        // bottom, leaving room for the soft key label.
        gr1.fillRoundRect
        (
            xLeft + 2,
            yTop,
            canvas.getWidth() - xLeft * 2 - 2,
            canvas.getHeight() - yTop - 14,
            10,
            10
        );

        gr1.setColor(255, 255, 255);

        game.scores.drawTable(gr1, xLeft + 3, canvas.getWidth() - xLeft - 5, yTop + 5, 12);

		// The left soft key label follows the mode: "Delete" while editing, "Back" otherwise.
		if (!game.scores.editing)
			gr1.drawString("Back", 1, Game.SOFTKEY_Y, Graphics.LEFT | Graphics.TOP);
		else
			gr1.drawString("Delete", 1, Game.SOFTKEY_Y, Graphics.LEFT | Graphics.TOP);

		gr1.drawRoundRect
        (
            xLeft,
            yTop,
            canvas.getWidth() - xLeft * 2 - 2,
            canvas.getHeight() - yTop - 14,
            10,
            10
        );
	}

	public void keyPressed(int keyCode)
	{
		if (game.scores.editing)
			game.scores.handleKey(canvas, keyCode, getAction(keyCode));
		else
		{
			game.scores.clearHighlight();
			game.showMenuOrPause(fromPause);
		}
	}

	/**
	 * While editing, holding a key restarts the score table's key timer.
	 */
	public void onHold(int keyCode)
	{
		if (game.scores.editing)
			game.scores.resetKeyTimer();
	}

	public void paint(Graphics gr1)
	{
		// Sets a full-canvas clip first, because earlier drawing may have left a smaller clip in
		// place.
		gr1.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		
		gr1.drawImage(game.titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        gr1.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        
		drawButtons(gr1);
	}
}
