/*
 * Base class for the game's screens. It holds the host Canvas and an optional parent screen, and
 * gives empty key, paint and update hooks for subclasses to override. needsRepaint and the shared
 * static lastInputTime let subclasses decide when to redraw their background.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class BaseScreen
{
	Canvas canvas;
	protected BaseScreen parent = null;
	public boolean needsRepaint;
	public static long lastInputTime;

	BaseScreen(Canvas host)
	{
		canvas = host;
	}
	
	void setParent(BaseScreen parent)
	{
		this.parent = parent;
	}

    public void keyPressed(int keyCode)
    { }
    
    public void keyReleased(int keyCode)
    { }

    public void onHold(int keyCode)
    { }
	
    // draws the screen to the graphics passed
    public void paint(Graphics gr1)
    { }
	
    public void paintRow(Graphics gr1, int x, int y, int w, int h)
    { }
	
	public void update() 
	{ }
    
    /**
     * Returns the Canvas game action for a key. If the platform throws for an unmapped code, it
     * returns Integer.MIN_VALUE + 1 instead; no game-action constant has that value, so the
     * caller's action comparisons just fail.
     */
    public int getAction(int keyCode)
    {
        try 
        {
            return canvas.getGameAction(keyCode);
        } 
        catch (Exception e) 
        {
            return java.lang.Integer.MIN_VALUE + 1;
        }
    }
}
