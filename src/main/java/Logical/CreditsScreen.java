/*
 * Shows a two-page credits screen over the title image. The first key press turns to the second
 * page and repaints. The next press hands control back through game.showMenuOrPause and resets to
 * the first page. The static fromPause flag, set from outside, picks which of the two screens that
 * call returns to.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Die Credits Screen (2 Seiten)
public class CreditsScreen extends BaseScreen {
   private Game game;
   public static boolean fromPause=false;
   /**
    * Page shown, 0 or 1; keyPressed is the only method that changes it.
    */
   int pageIndex;
   
   public CreditsScreen(Game game,Canvas canvas) {  
      super(canvas);
      this.game=game;
      pageIndex=0;
   }
   
   public void keyPressed (int key) {
       if (pageIndex==0)
       {
           pageIndex=1;
           canvas.repaint();
       } else {                
           game.showMenuOrPause(fromPause);
           // Reset after leaving, so the next visit to this instance starts again on the first
           // page.
           pageIndex=0;
       }
   }
    
   public void paint(Graphics g) {
       g.drawImage(game.titleImage,0,0,Graphics.TOP | Graphics.LEFT);
       Font font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
       // unteren Bereich schwarz fuellen
       int y = 54;
       g.setColor(0,0,0);
       // Blacks out rows 53 to 127 (y-1 = 53, height 129-54 = 75) across 128 pixels, so the text
       // sits on black below the title art.
       g.fillRect(0,y-1,128,129-y);
       g.setFont(font);
       g.setColor(255,255,255);
       if (pageIndex==0)
       {
           // Page one alternates white headings and red entries, 12 pixels apart and centred on x
           // = 64.
           g.drawString("Programming:",64,y,Graphics.TOP|Graphics.HCENTER);
           g.setColor(255,0,0);
           g.drawString("Alex Berger",64,y+12,Graphics.TOP|Graphics.HCENTER);
           g.setColor(255,255,255);
           g.drawString("Graphics:",64,y+12+12,Graphics.TOP|Graphics.HCENTER);
           g.setColor(255,0,0);
           g.drawString("Sam Keller",64,y+12+24,Graphics.TOP|Graphics.HCENTER);
           g.setColor(255,255,255);
           g.drawString("Sound:",64,y+12+24+12,Graphics.TOP|Graphics.HCENTER);
           g.setColor(255,0,0);
           g.drawString("Robin Vogt",64,y+12+24+24,Graphics.TOP|Graphics.HCENTER);
       } else {
           // Page two has a 16-pixel gap after its first line, then steps 11 pixels per line.
           g.drawString("(c) 2003, 2004 Acme Corp.",64,y,Graphics.TOP|Graphics.HCENTER);
           g.drawString("Acme, Acme Mobile and",64,y+16,Graphics.TOP|Graphics.HCENTER);
           g.drawString("their respective logos",64,y+27,Graphics.TOP|Graphics.HCENTER);
           g.drawString("are trademarks of",64,y+38,Graphics.TOP|Graphics.HCENTER);
           g.drawString("Acme Corp.",64,y+49,Graphics.TOP|Graphics.HCENTER);
           g.drawString("All rights reserved",64,y+60,Graphics.TOP|Graphics.HCENTER);
       }
   }
}
