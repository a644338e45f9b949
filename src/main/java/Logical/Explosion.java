/*
 * Explosion sprite kept in a singly linked list headed by the board's firstSprite, with each new
 * one pushed at the head. loadResources must run first, since the constructor uses the stored
 * board. Each advance counts down frameTicks; frames 0 to 4 play, then the sprite unlinks itself.
 */
package Logical;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Explosion
{

    private static Image explosionImage;
    private static LogicalScreen board;
    Explosion next;
    int frameTicks;
    int frame;
    int centerX;
    int centerY;
    boolean finished;

    static void loadResources(LogicalScreen b) throws IOException
    {
        explosionImage = Image.createImage("/explo.png");
        board = b;
    }

    Explosion(int x, int y)
    {
        next = board.firstSprite;
        board.firstSprite = this;
        centerX = x;
        centerY = y;
        frameTicks = 3;
        frame = -1;
        // frame stays -1 after this call, which draws nothing inside the clip. Two more advances
        // reach frame 0, and each advance after that adds one until frame 5 removes it.
        advance();
    }

    void remove()
    {
        if (board.firstSprite != this)
        {
            Explosion cursor;
            // Walks to the predecessor, so the sprite must still be in the list.
            for (cursor = board.firstSprite; cursor.next != this; cursor = cursor.next)
            {
            }
            cursor.next = next;
        } else
        {
            board.firstSprite = next;
        }
    }

    void advance()
    {
        if (--frameTicks <= 0)
        {
            frame++;
            frameTicks = 1;
            if (frame >= 5)
            {
                remove();
                return;
            }
        }
    }

    void draw(Graphics g)
    {
        int f = frame;
        g.setClip(centerX - 8, centerY - 8, 16, 16);
        g.drawImage(explosionImage, centerX - 8 - f * 16, centerY - 8, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 128, 128);
    }
}
