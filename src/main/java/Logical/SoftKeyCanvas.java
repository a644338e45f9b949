/*
 * A Canvas base class that adds two commands with empty labels, one SCREEN and one BACK, and
 * listens to them itself. Choosing either command is passed to onSoftKey as LEFT_SOFT_KEY or
 * RIGHT_SOFT_KEY. These negative codes are what HelpScreen and HighScoreTable compare key values
 * against.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/*
 * Soft-Key aktivierbare Canvas
 */
public abstract class SoftKeyCanvas extends Canvas implements CommandListener {
    abstract void onSoftKey(int code);
    
    /**
     * The values are negative so they cannot clash with the positive key codes of the numeric
     * keys.
     */
    public static final int LEFT_SOFT_KEY=-10;
    public static final int RIGHT_SOFT_KEY=-20;
    
    private Command leftCommand=new Command("",Command.SCREEN,1);
    private Command rightCommand=new Command("",Command.BACK,1);
    
    public SoftKeyCanvas()
    {
        this.addCommand(leftCommand);
        this.addCommand(rightCommand);        
        this.setCommandListener(this);
    }
    
    public void commandAction (Command c,Displayable d)
    {
        // Commands are matched by identity against the two created in this class.
        if (c==leftCommand) onSoftKey(LEFT_SOFT_KEY);
        if (c==rightCommand) onSoftKey(RIGHT_SOFT_KEY);
    }
}
