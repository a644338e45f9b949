package Logical;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One board cell: draws its tile from a strip image and, for tile types 5–17, a 7×7 ball sprite
 * from ballsImage.
 */
class TileCell
{
	public final static int
		KIND_TWO = 2,
		KIND_THREE = 3,
		KIND_ONE = 1,
		KIND_FOUR = 4,
		KIND_NONE = -1;
	
	public int x, y;
	public int column, row;
	public int state;
	public int color;
	
	void drawCell(Graphics gr1, Image pixels)
	{
		// The 7×7 clip shows a single frame. The image is shifted to frame column 4 + color of
		// row 2, so color 1 draws it at x - 35.
		gr1.setClip(x, y, 7, 7);
		gr1.drawImage(pixels, x - (7 * 4) - color * 7, y - 14, Graphics.TOP | Graphics.LEFT);
	
		int ballX, ballY;
		
		// column sets the horizontal position and row the vertical; the pitch is 19, so column 2
		// gives 7 + 38 + 6 = 51.
		ballX = 7 + column * 19 + 6;
		ballY = 9 + row * 19 + 6;
	
		switch (LogicalScreen.tileTypes[column][row])
		{
			// Types 5–7 and 11–13 animate, with tileData as the frame, on sprite rows 0 and 2.
			// Types 8–10 use the fixed frame at column 4 of row 1, and 14–17 use columns 0, 2, 1
			// and 3 of row 1.
			case 5:
			case 6:
			case 7:
				gr1.setClip(ballX, ballY, 7, 7);
				gr1.drawImage(LogicalScreen.ballsImage, 
                              ballX 	/* x */ 
                              - LogicalScreen.tileData[column][row]*7 	/* animation frame */, 
                              ballY /* y */, Graphics.TOP | Graphics.LEFT);
			break;						
	
			case 8:
			case 9: 
			case 10:
				gr1.setClip(ballX, ballY, 7, 7);
				gr1.drawImage(LogicalScreen.ballsImage, 
                              ballX 	/* x */ 
                              - 7*4, 
                              ballY 	/* y */ - 7, Graphics.TOP | Graphics.LEFT);
			break;

			case 11:
			case 12: 
			case 13:
				gr1.setClip(ballX, ballY, 7, 7);
				gr1.drawImage(LogicalScreen.ballsImage, 
                              ballX 						/* x */ 
                              - LogicalScreen.tileData[column][row]*7 	/* animation frame */, 
                              ballY - 14 	/* y */, Graphics.TOP | Graphics.LEFT);
			break;

			case 14:
				gr1.setClip(ballX, ballY, 7, 7);
				gr1.drawImage(LogicalScreen.ballsImage, 
                              ballX 	/* x */ 
                              - 0, 
                              ballY - 7 	/* y */, Graphics.TOP | Graphics.LEFT);
			break;

			case 15:
				gr1.setClip(ballX, ballY, 7, 7);
				gr1.drawImage(LogicalScreen.ballsImage, 
                              ballX 	/* x */ 
                              - 14, 
                              ballY - 7 	/* y */, Graphics.TOP | Graphics.LEFT);
			break;

			case 16:
				gr1.setClip(ballX, ballY, 7, 7);
				gr1.drawImage(LogicalScreen.ballsImage, 
                              ballX 	/* x */ 
                              - 7, 
                              ballY - 7 	/* y */, Graphics.TOP | Graphics.LEFT);
			break;

			case 17:
				gr1.setClip(ballX, ballY, 7, 7);
				gr1.drawImage(LogicalScreen.ballsImage, 
                              ballX 	/* x */ 
                              - 21, 
                              ballY - 7 	/* y */, Graphics.TOP | Graphics.LEFT);
			break;
			
			default:
			// Other types leave the clip at the cell, so later drawing has to set its own.
			return;
		}
	
		// Restores the full 128×128 screen clip.
		gr1.setClip(0, 0, 128, 128);
	}
}
