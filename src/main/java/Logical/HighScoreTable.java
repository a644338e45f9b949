/*
 * Keeps an eight-row high-score list of names, scores and levels. It starts from built-in
 * defaults, which are replaced by the table saved in the record store "logiscor" if that can be
 * read. insertScore places a new score in descending order, drops the last row and starts name
 * editing on the new row. handleKey then builds a name of up to three letters by multi-tap digit
 * input; fire pads the name and rewrites the store. drawTable paints the rows, showing the
 * inserted row in yellow until clearHighlight is called.
 */
package Logical;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Gere die Highscore-Liste (laden/speichern, Namen editieren)
public class HighScoreTable {
private static int[] DEFAULT_SCORES = new int[]{
    10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000};
private static String[] DEFAULT_NAMES = new String[]{
    "A B", "ELO", "V E", "ACM", "SEB", "ECM", "EWS", "INT", "ICE", "DEC"};

/**
 * Also fixes the stored record size: 8 bytes per entry, 64 bytes in all.
 */
private static final int MAX_ENTRIES = 8;  // Anzahl Eintraege in der Liste
private static final int NAME_LENGTH = 3;  // Stellen im Namen

private String[] names = new String[MAX_ENTRIES];    // Namen in der Liste
private int[] scores = new int[MAX_ENTRIES];         // Punktzahlen in der Liste
private int[] levels = new int[MAX_ENTRIES];         // Level von denen aus die Highscores gemacht wurden
/**
 * -1 means no row is highlighted; otherwise it is the row that handleKey edits.
 */
private int highlight = -1;                          // Index des hervorgehobenen Eintrags
public boolean editing;                              // Wird Name gerade editiert?
private long lastKeyTime = 0;                        // Zeitpunkt des letzten Tastendrucks
private int lastKey;                                 // zuletzt gedrueckte Ziffer
/**
 * Presses of the same digit more than this many milliseconds apart start a new letter instead of
 * cycling the last one.
 */
private static final int KEY_TIMEOUT_MS = 500;
// Nachfolger je Buchstabe (Index = Buchstabe - 'A') fuer Multitap
private static final String LETTER_ORDER = "BCAEFDHIGKLJNOMQRSPUVTXYZW";
// erster Buchstabe je Ziffer
private static final String DIGIT_LETTERS = "  ADGJMPTW";

private int cursor;                                  // Position im Namen
private int tapIndex;
private char[] letters = new char[NAME_LENGTH];      // Muliptap Zeichenpuffer
    
    public HighScoreTable () { 
       // Standardwerte setzen
       for (int i=0; i<MAX_ENTRIES; i++)
        {
            names[i]=DEFAULT_NAMES[i];
	    scores[i]=DEFAULT_SCORES[i];
	    levels[i]=0;
	}
       // If loading fails, the defaults set above remain.
       loadScores();         
    }
    
    // ---------------------------------------------------------------------
    private void loadScores() {
        RecordStore rs = null;
        try {
            // false means a missing store is not created; the resulting exception leaves the table
            // as it is.
            rs = RecordStore.openRecordStore("logiscor", false);
            // The whole table is one record, id 1, as written by saveScores into a freshly created
            // store.
            byte[] b = rs.getRecord(1);

            for (int i=0; i<MAX_ENTRIES; i++)
            {
              // Each entry takes 8 bytes: score in bytes 0 to 3, name in 4 to 6 and level in 7.
              int entryStart = i << 3;  // entryStart = i*8

              // Little-endian: bytes 16, 39, 0, 0 give 16 + 39*256 = 10000.
              scores[i] =  (b[0+entryStart]&0xff)
                        + ((b[1+entryStart]&0xff)<<8 )
	                + ((b[2+entryStart]&0xff)<<16)
	                + ((b[3+entryStart]&0xff)<<24);

              names[i] = new String(b,4+entryStart,NAME_LENGTH);
              // The level byte is read as a signed Java byte.
              levels[i]=b[7+entryStart];
            }
            rs.closeRecordStore();
            return;
        } catch (RecordStoreException re) {
        } catch(Exception e) {}
    }
    
    // ---------------------------------------------------------------------
    private void saveScores() {
       RecordStore rs = null;
       // Alte Highscores loeschen
       try {
           // Deleting first means the store is recreated below with a single record, which gets id
           // 1 as loadScores expects.
           RecordStore.deleteRecordStore("logiscor");
       } catch (RecordStoreException ignore) {}
       try {
           byte[] b = new byte[MAX_ENTRIES*8];          
           for (int i=0; i<MAX_ENTRIES; i++)
           {
                // The score is split low byte first, mirroring the decoding in loadScores.
                b[i*8]   =(byte)(scores[i] & 255);
                b[i*8+1] =(byte)((scores[i] >> 8) & 255);
                b[i*8+2] =(byte)((scores[i] >> 16) & 255);
                b[i*8+3] =(byte)((scores[i] >> 24) & 255);

                // Each name needs at least three characters; handleKey pads edited names to that
                // length before saving.
                b[i*8+4] =(byte)names[i].charAt(0);
                b[i*8+5] =(byte)names[i].charAt(1);
           	b[i*8+6] =(byte)names[i].charAt(2);
                b[i*8+7] =(byte)levels[i];
           }

	   rs = RecordStore.openRecordStore("logiscor", true);
           rs.addRecord(b, 0, b.length);
           rs.closeRecordStore();
       } catch (RecordStoreException re) {
	} 
    }
    
    // ---------------------------------------------------------------------
    public boolean insertScore(int score,int level) {
        for (int i=0;i<MAX_ENTRIES;i++) {
            // The strict comparison places an equal score below the existing one: with the
            // defaults, a new 8000 lands at index 3, under the old 8000.
            if (scores[i]<score) {
                // Shifting runs from the bottom up so each row is copied before it is overwritten;
                // the last row falls off.
                for (int i2=MAX_ENTRIES-2;i2>=i;i2--) {
                   names[i2+1] = names[i2];
                   scores[i2+1] = scores[i2];
                   levels[i2+1] = levels[i2];
                }
                scores[i]=score;
                // A placeholder underscore shows the cursor until handleKey rebuilds the name.
                names[i]="_";
                levels[i]=level;
                highlight=i;
                cursor=0;
                tapIndex=0;
                lastKey=-1;
                for(int i2=0;i2<NAME_LENGTH;i2++) letters[i2]=(char)0;
                editing=true;
                return true;
            }
        }
        // Returns false, leaving the table unchanged, when the score beats no entry.
        return false;
    }
    
    // ---------------------------------------------------------------------
    // Tabelle mit Spalten l/r ab Zeile from im Abstand o zeichnen
    public void drawTable (Graphics g,int l, int r,int from, int o) {
            // Scores are right-aligned the width of "  100" left of r, which leaves room for the
            // level column right-aligned at r-l.
            int space=g.getFont().stringWidth("  100");
            for (int i=0; i < MAX_ENTRIES; i++)
            {
                if (i==highlight) g.setColor(255,255,0); 
                    else g.setColor(255, 255, 255);                
                
            	g.drawString (names[i], l, from+o*i, Graphics.TOP | Graphics.LEFT);
                g.drawString (Integer.toString(scores[i]), r-space, from+o*i, Graphics.TOP | Graphics.RIGHT);
                // Levels are stored 0-based and shown 1-based.
                g.drawString (Integer.toString(levels[i]+1), r-l, from+o*i, Graphics.TOP | Graphics.RIGHT);
            }
        
    }
    
    // ---------------------------------------------------------------------    
    public void clearHighlight() {
        highlight=-1;
    }
     
    // ---------------------------------------------------------------------    
    public void handleKey(Canvas c,int key,int gameAction) {
            // Timer gelaufen?
            if (System.currentTimeMillis()-lastKeyTime>KEY_TIMEOUT_MS) lastKey=-1;
            if (key>=Canvas.KEY_NUM0 && key<=Canvas.KEY_NUM9) {
                // key now holds the digit 0 to 9.
                key-=Canvas.KEY_NUM0;
                // gleiche Ziffer erneut: letzten Buchstaben weiterschalten
                if (key==lastKey && cursor>0 && letters[cursor-1]>='A') {
                     // LETTER_ORDER gives each letter's successor: pressing 2 repeatedly yields A,
                     // B, C, then A again.
                     letters[cursor-1]=LETTER_ORDER.charAt(letters[cursor-1]-'A');
                } else if (cursor<NAME_LENGTH) {
                     letters[cursor++]=DIGIT_LETTERS.charAt(key);
                } else {
                     // Once the name is full, a further digit only sounds an error; key = -1 then
                     // stops the next press from cycling a letter.
                     Game.soundPlayer.playSound(SoundPlayer.SOUND_FAILURE);
                     key=-1;
                }                                                 
                lastKey=key;
            } else {
                if (key==SoftKeyCanvas.LEFT_SOFT_KEY) {
                    // The left soft key erases the last letter, or sounds an error when the name
                    // is empty.
                    if (cursor!=0) letters[--cursor]=(char)0; 
                    else Game.soundPlayer.playSound(SoundPlayer.SOUND_FAILURE);
                } else if (gameAction == Canvas.FIRE) { 
                    editing=false;
		}
                // Any non-digit key breaks a multi-tap sequence.
                lastKey=-1;
            }
            // The name is rebuilt from the letter buffer after every key, skipping empty slots,
            // with an underscore cursor while editing.
            names[highlight]="";              
            for (int i=0;i<cursor && i<NAME_LENGTH;i++) {
                if (letters[i]==0) continue;
                names[highlight]=names[highlight]+letters[i];
            }
            if (editing) names[highlight]=names[highlight]+"_";
            else {
                // A short name is padded with spaces, as the default names are, before it is saved.
                names[highlight]=(names[highlight]+"   ").substring(0,NAME_LENGTH);
                // Saving happens only when fire ends editing.
                saveScores();
            }
            c.repaint();
            // The timeout is measured from the most recent key handled.
            lastKeyTime=System.currentTimeMillis();
           
     }
     
    // ---------------------------------------------------------------------
    public void resetKeyTimer() {
        // Restarts the multi-tap timeout window without a key press.
        lastKeyTime=System.currentTimeMillis();        
     }
}
