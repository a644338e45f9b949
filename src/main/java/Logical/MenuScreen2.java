/*
 * A scrolling menu of Messages.MENU_ITEMS drawn in a panel whose rows slide in and out. keyPressed
 * moves the selection; for most items it only plays a sound and starts the slide-out. update()
 * moves slideOffset every tick, and once the rows are off screen it runs the chosen item through
 * Game. The state is static, so selection and scroll survive between showings. With a parent set,
 * the parent paints behind the panel, and the back soft key slides out to the board.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen2 extends BaseScreen
{
	private Game game;
	private static int selectedItem = 0;
	/**
	 * Slide distance: it starts at 128, falls by 8 per update to 16 when settled, and rises to 136
	 * on the way out.
	 */
	private static int slideOffset;
	/**
	 * Index of the first MENU_ITEMS entry shown in the top row.
	 */
	private static int scrollTop;
	private static boolean transitioning, exiting;
	private static final int MAX_ITEMS = 10;
	private static final int VISIBLE_ITEMS = 6;
	private static boolean keyHandled;

	MenuScreen2(Game game1, Canvas host)
	{
		super(host);
		selectedItem = 0;
		game = game1;
		slideOffset = 128;
		transitioning = false;
		exiting = false;
	}
	
	public void keyPressed(int keyCode)
	{
		int action = getAction(keyCode);
		
		// Keys are ignored while rows are sliding.
		if (transitioning)
			return;
		
		keyHandled = false;
		
		if (keyCode == SoftKeyCanvas.LEFT_SOFT_KEY) // select soft key
			action = Canvas.FIRE;

        if (keyCode == SoftKeyCanvas.RIGHT_SOFT_KEY) // back soft key
		{
			// Without a parent, the back soft key is not special and falls through to the action
			// switch.
			if (parent != null)
			{
				exiting = true;
				transitioning = true;
				return;
			}
		}
	
		switch (action)
		{
			case Canvas.UP:
				selectedItem--;
				if (selectedItem < 0)
					selectedItem = 0;
				// Index 2 is the blank entry and is skipped, so UP from 3 lands on 1.
				if (selectedItem == 2) 
					selectedItem--;
				// Keeps one row above the selection visible: with scrollTop 4, selecting 4 sets
				// scrollTop to 3.
				if (selectedItem <=scrollTop&&scrollTop!=0)  
					scrollTop = selectedItem-1;
				if (selectedItem==9)
					scrollTop=4;
				canvas.repaint();
				return;

			case Canvas.DOWN:
				selectedItem++;
				if (selectedItem >= MAX_ITEMS)
					selectedItem = 9;
				if (selectedItem == 2)
					selectedItem++;
				// Scrolls once the selection reaches the sixth row: from scrollTop 0, moving to 5
				// keeps 0, and moving to 6 sets 1.
				if (selectedItem >= scrollTop + VISIBLE_ITEMS - 1)
					scrollTop = selectedItem - VISIBLE_ITEMS + 1; 
				if (selectedItem==0)
					scrollTop=0;
				canvas.repaint();
				return;

			case Canvas.LEFT:
			case Canvas.RIGHT:
				// Left and right only act on the sound item
				if (selectedItem != 6)
					return;
			// LEFT and RIGHT reach this point only on item 6, so they toggle sound.
			case Canvas.FIRE:
				switch (selectedItem)
				{
					case 1: // Restart level
                    case 0: // Return
                    case 3: // New game
                    case 4: // Choose Level
					case 5: // Instructions
					case 7: // Credits
					case 8: // High Scores
						// These items act only after update() finishes the slide-out.
						Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
						transitioning = true;
					break;
					
					case 6: // Sound
                        Game.soundOn = !Game.soundOn;
                        canvas.repaint();
					break;
					
					// Quit acts at once, with no slide-out.
					case 9: // Quit
						game.quit();
					break;
				}
			break;
		}
	}
	
	public void paint(Graphics gr1)
	{
		// Stops paint from highlighting the blank entry if selectedItem was left on it.
		if (selectedItem == 2)
			selectedItem = 0;

		Font font1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		gr1.setFont(font1);
		
		// The background and soft keys are redrawn only when asked for, or after 10 seconds
		// without input; otherwise only the panel is drawn over the previous frame.
		if (needsRepaint || (System.currentTimeMillis() - lastInputTime > 10 * 1000L))
		{
			if (parent != null) 
				parent.paint(gr1);
			else
				gr1.drawImage(game.titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	
			needsRepaint = false;
	
			gr1.setColor(255,255,255);
			gr1.drawString(Messages.SELECT, 1, Game.SOFTKEY_Y, Graphics.LEFT | Graphics.TOP);
			
			if (parent != null) 
				gr1.drawString(Messages.BACK, 127, Game.SOFTKEY_Y, Graphics.RIGHT | Graphics.TOP);
		}
		
		// Row 6's label is rewritten from Game.soundOn on every paint.
		Messages.MENU_ITEMS[6] = Game.soundOn ? Messages.SOUND_ON : Messages.SOUND_OFF;
		
		int panelY = 18;		
		int lineH = 13;
		// Panel height is 6 + 13*6 + 6 = 90.
		int h = 6 + (lineH * VISIBLE_ITEMS) + 6;

		gr1.setColor(0,0,0);
		gr1.fillRoundRect(20, panelY, 85+1, h+1, 8, 8);

		gr1.setColor(255, 0, 0);
		gr1.drawRoundRect(20, panelY, 85, h, 8, 8);

		gr1.setFont(font1);
		
		// i runs up to VISIBLE_ITEMS inclusive, so a seventh row is drawn and partly clipped. The
		// loop stops past the last item: with scrollTop 4, i = 6 gives 10 and breaks.
		for (int i=0; i<=VISIBLE_ITEMS; i++)
		{
			// Odd lines slide in from the right, even lines from the left
			int offset;
			if ((i & 1) != 0)
			{
				// Odd rows are pushed right and even rows left. At slideOffset 60 they sit at +40
				// and -40; at 16 both clamp to 0.
				offset = slideOffset - 20;
				if (offset < 0)
					offset = 0;
			}
			else
			{
				offset = -(slideOffset - 20);
				if (offset > 0)
					offset = 0;
			}
	
			if (i+scrollTop>=MAX_ITEMS)
				break;
			gr1.setClip(21, panelY + 1, 83, h - 2);
			// The selected row is drawn red; the others are drawn white.
			gr1.setColor(255, selectedItem == i+scrollTop ? 0 : 255, selectedItem == i+scrollTop ? 0 : 255);
			gr1.drawString(Messages.MENU_ITEMS[i+scrollTop], 64 + offset, panelY + 6 + (lineH * i) - 1, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public void update()
	{
		if (!transitioning)
		{
			keyHandled = false;

			// The splash plays as the slide-in passes 128. That happens on the first tick and
			// again when coming back from 136.
			if (slideOffset == 128)
				Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
				
			// From 128, fourteen steps of 8 reach 16, where the rows stop.
			if (slideOffset > 20)
			{
				slideOffset -= 8;
				canvas.repaint();
			}
		}
		else if (slideOffset < 132)
		{
			slideOffset += 8;
			canvas.repaint();
		}
		else
		{
			if (exiting)
			{
				exiting = false;
				transitioning = false;
				game.showBoard(); 
			}
			else
			{
				// transitioning is cleared before calling Game, so the next showing slides in
				// again.
				switch (selectedItem)
				{
					case 0:
						transitioning = false;
						game.showBoard(); 
					break;
					
					case 1:
						transitioning = false;
						game.board.restartLevel(); 
						game.showBoard(); 
					break;

					case 3:
						transitioning = false;
						game.startLevel(0); 
						game.showBoard(); 
					break;

					case 4:
						transitioning = false;
						game.showChooseLevel(parent); 
					break;

					case 5: 
						transitioning = false;
						game.showHelp(true); 
					break;

					case 7:
						transitioning = false;
						game.showCredits(true); 
					break;

					case 8:
						transitioning = false;
						game.showHighScores(true);
					break;
				}
			}
		}
	}
}
