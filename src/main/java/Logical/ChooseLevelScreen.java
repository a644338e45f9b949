/*
 * Lets the player type a level number of up to two digits, or confirm a pre-filled level, and then
 * asks Game.startLevel to open it. The entry state is kept in static fields, so reset() must run
 * before each showing: it clears the digits and reloads currentLevel from
 * LogicalScreen.lastLevelIndex. keyPressed edits the entry and requests repaints, and paint draws
 * it. After startLevel refuses a level, invalidLevel swaps the panel for an error message and
 * makes keyPressed ignore everything except the select soft key or FIRE.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ChooseLevelScreen extends BaseScreen
{
	private Game game;
	private static int digitCount = 0; // 0 - no digits, 1 - 1 digit, etc
	private static int digits[] = new int[2];
	private final static int MAX_ENTRY_LENGTH = 3;
	private static int panelY; 
	private static boolean paused, idle;
	private static int selectedLevel;
	private static boolean invalidLevel;
	private static int unlockState; // 0 - idle, 1 - first part of the unlock code was entered
	private static int currentLevel;

	ChooseLevelScreen(Game game1, Canvas host)
	{
		super(host);
		game = game1;
		panelY = 128;
		paused = false;
		idle = false;
		invalidLevel = false;
	}
	
	public void reset()
	{
		digitCount = 0;
		digits[0] = digits[1] = 0;
		unlockState = 0; // no intermediate state
		selectedLevel = 0;
		// currentLevel >= 0 means a pre-filled level is shown in yellow; -1 means the player has
		// started typing or deleting.
		currentLevel = LogicalScreen.lastLevelIndex;
	}
	
	public void keyPressed(int keyCode)
	{
		int action = getAction(keyCode);
		
		if (invalidLevel)
		{
			if (keyCode == SoftKeyCanvas.LEFT_SOFT_KEY || action == Canvas.FIRE) // select soft key or fire
			{
				invalidLevel = false;
				needsRepaint = true;
				canvas.repaint();
				
				// And reset this menu
				digitCount = 0;
				currentLevel = LogicalScreen.lastLevelIndex;
			}
			
			return;
		}
		
		// The select soft key is treated exactly like FIRE from here on.
		if (keyCode == SoftKeyCanvas.LEFT_SOFT_KEY) // select soft key
			action = Canvas.FIRE;
		
		if (keyCode == SoftKeyCanvas.RIGHT_SOFT_KEY) // back soft key
		{
			// Passes whether a parent screen is set, so Game knows which menu to return to.
			game.showMenuOrPause(parent != null);
		}
		else if (keyCode >= '0' && keyCode <= '9')
		{
			// Accept at most two digits
			if (digitCount == 0 || digitCount == 1)
			{
				// Converts the key code to its digit value, so '7' stores 7.
				digits[digitCount++] = keyCode - '0';
				canvas.repaint();
				// Any edit drops the pre-filled level, so paint switches to the typed digits with
				// a cursor.
				currentLevel = -1;
			}
		}
		else 
		{
			if (action == Canvas.LEFT || action == Canvas.UP) 
			{
				// LEFT or UP acts as backspace. With no digits typed, it only clears the
				// pre-filled level.
				if (digitCount > 0)
					digitCount--;
				canvas.repaint();
				currentLevel = -1;
			}
			else if (action == Canvas.FIRE)
			{
				// Typed numbers are one-based and selectedLevel is zero-based: "12" gives 1*10+2-1
				// = 11, "5" gives 4 and "0" gives -1. With nothing typed, -1 is sent when a level
				// is pre-filled, else 0.
				if (digitCount == 0)
					selectedLevel = currentLevel >= 0 ? -1 : 0;
				else if (digitCount == 1)
					selectedLevel = (digits[0]) - 1;
				else 
					selectedLevel = (digits[0] * 10) + digits[1] - 1;
	
				if (selectedLevel < -1)
					selectedLevel = 0;
	
				canvas.repaint();
				
				// On a false return this screen stays up, and the error panel replaces the entry.
				if (!game.startLevel(selectedLevel)) // invalid level
				{ 
					invalidLevel = true;
					needsRepaint = true;
		
                    // Rejected entries drive unlockState. The first must equal the numeric value
                    // of the char '.', and the next rejected one must be 10 (typed "11"). Any
                    // other rejected entry returns unlockState to 0.
                    if (unlockState == 0 && selectedLevel == '.') 
                    {
                        unlockState = 1;
                    }
					else if (unlockState == 1 && selectedLevel == 10)
					{
						// Unlock all levels!
						game.board.unlockAllLevels();
						unlockState = 0;
					}
					else
					{
						unlockState = 0;
					}
				}
			}
		}
	}
	
	public void paint(Graphics gr1)
	{
		Font font1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		gr1.setFont(font1);
		gr1.drawImage(game.titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		needsRepaint = false;

		// The soft key labels are hidden during the error, matching keyPressed, which then accepts
		// only select or FIRE.
		if (!invalidLevel)
		{
			gr1.setColor(255,255,255);
			gr1.drawString(Messages.SELECT, 1, Game.SOFTKEY_Y, Graphics.LEFT | Graphics.TOP);
			gr1.drawString(Messages.BACK, 127, Game.SOFTKEY_Y, Graphics.RIGHT | Graphics.TOP);
		}

		// The panel always sits at y 42 when drawn, whatever the constructor set.
		panelY = 42;
		gr1.setColor(0,0,0);
		gr1.fillRoundRect(20, panelY, 85+1/*take the border*/, 48+1/*take the border*/, 8, 8);
	
		gr1.setColor(255, 0, 0);
		gr1.drawRoundRect(20, panelY, 85, 48, 8, 8);

		gr1.setFont(font1);
	
		gr1.setColor(255, 255, 255);
		if (invalidLevel == false)
		{
			gr1.drawString(Messages.CHOOSE_LEVEL, 64, panelY+7, Graphics.HCENTER | Graphics.TOP);

			// Digits are prepended in front of the "_" cursor: one digit 4 draws "4_", and digits
			// 1 then 2 draw "12_".
			if (currentLevel == -1 || digitCount > 0)
			{
				String str;

				// Draw the digits we already have
				str = "_";

				if (digitCount > 1)
					str = Integer.toString(digits[1]) + str;
				if (digitCount > 0)
					str = Integer.toString(digits[0]) + str;

				gr1.setColor(255, 0, 0);
		
				gr1.drawString(str, 64, panelY+29, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				// Shown one-based, so currentLevel 0 is drawn as "1".
				String str = Integer.toString(1 + currentLevel);
				
				gr1.setColor(255, 255, 0);
				
				gr1.drawString(str, 64, panelY+29, Graphics.HCENTER | Graphics.TOP);
			}
		}
        else
        {
			if (selectedLevel <= 99)
			{
				gr1.setColor(255, 255, 255);			
				gr1.drawString(Messages.UNABLE_TO, 64, panelY+11, Graphics.HCENTER | Graphics.TOP);
				gr1.drawString(Messages.CHOOSE_LEVEL_LINE2, 64, panelY+25, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				gr1.setColor(255, 255, 255);			
				gr1.drawString(Messages.INVALID, 64, panelY+11, Graphics.HCENTER | Graphics.TOP);
				gr1.drawString(Messages.LEVEL, 64, panelY+25, Graphics.HCENTER | Graphics.TOP);
			}
        }
	}

	public void update()
	{
		if (!paused)
		{
		}
	}
}
