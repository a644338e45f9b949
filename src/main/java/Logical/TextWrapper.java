/*
 * Breaks a text into lines that fit a pixel width and groups them into pages of a pixel height,
 * all in the constructor. drawFrom then draws one page, and pageCount reports how many there are.
 * Control chars in the text steer the split: \n ends a line, \r ends one with extra space after
 * it, \t ends a page, and '~' marks where a word may break with a hyphen. Each line is stored as a
 * TextLine whose flags record the gap and page end.
 */
package Logical;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TextWrapper
{
	private Vector lines;
	private Font font;

    private StringBuffer source;
	private int width;
	private int maxHeight;
	private int lineHeight;
	private byte charWidthCache[];

	/**
	 * Widths of printable ASCII and 0xC0 to 0xFF are cached as bytes, and a zero entry means not
	 * yet measured. Other chars are measured on every call, and all widths are 0 when there is no
	 * font.
	 */
	int charWidth(char ch)
	{
		if (!((ch >= 32 && ch < 127) || (ch >= 0xC0 && ch < 256)))
		{
			if (font != null)
				return font.charWidth(ch);
			else
				return 0;
		}

		if (charWidthCache[ch] == 0 && font != null)
			charWidthCache[ch] = (byte)font.charWidth(ch);
		
		return charWidthCache[ch];
	}
	
	TextWrapper(String text, int width1, int height1, int lineHeight1, Font font1)
	{
		lines = new Vector();
		source = new StringBuffer(text);
		int lineStart = 0, lineEnd = 0, y = 0;
		int curWidth = 0, lastWidth = 0, lastGap = -1;

		lineHeight = lineHeight1;
		maxHeight = height1;
		width = width1;
		charWidthCache = new byte[256];

		font = font1;
		
		// Consumes source from the front, taking one line per pass.
		while (source.length() > 0)
		{
			lineStart = 0;
			lastGap = -1; 
			lastWidth = 0; 
			curWidth = 0;

			for (lineEnd=0; lineEnd<source.length(); lineEnd++)
			{
				char ch = source.charAt(lineEnd);

				if (ch == '\n' || ch == '\r' || ch == '\t')
					break;
				
				// '~' is an optional break point. If a '-' would no longer fit, the line ends
				// there; otherwise it is remembered as the latest gap.
				if (ch == '~') // Hyphen
				{
					// The hyphen would not fit on this line
					if (curWidth <= width1 && curWidth + charWidth('-') > width1)
					{
						lastWidth = curWidth;

						if (lastGap != -1)
							lineEnd = lastGap;
						else if (lineEnd > 0)
							source.insert(--lineEnd, ' ');

						break;
					}

					lastGap = lineEnd; // Remember the last break position
				}
				else if (ch == ' ')
				{
					// The space would not fit on this line
					if (curWidth <= width1 && curWidth + charWidth(' ') > width1)
					{
						lastWidth = curWidth;
						break;
					}

					lastGap = lineEnd; // Remember the last break position
				}
	
				curWidth += charWidth(ch);
				
				// On overflow the line backs up to the last space or hyphen; with neither, the
				// word is split, and a space put in at the split is the break char dropped below.
				if (curWidth > width1)
				{
					lastWidth = curWidth;

					if (lastGap != -1)
						lineEnd = lastGap;
					else if (lineEnd > 0)
						source.insert(--lineEnd, ' ');
					
					break;
				}
			}

			// A control char with nothing before it makes an empty line.
			if (lineEnd > 0 || source.charAt(0) < ' ')
			{
				char next; 
				StringBuffer stored = null;
				TextLine line = null;

				// The char that ended the line sets its flags; running off the end of the text
				// counts as a space.
				if (lineEnd < source.length())
					next = source.charAt(lineEnd);
				else 
					next = ' ';
				
				stored = new StringBuffer(lineEnd);
				
				char[] store = new char[lineEnd];

				source.getChars(lineStart, lineEnd, store, 0);
				stored.append(store);

				// Removes the '~' markers from the kept text. A line that broke at a '~' gets a
				// visible '-' appended.
				for (int scan=lineEnd-1;scan>=0;scan--)
					if (stored.charAt(scan)=='~')
						stored.deleteCharAt(scan);
				
				if (next == '~') 
					stored.append('-');
				
				int flags = 0;
				flags |= (next == '\r' ? TextLine.FLAG_HALF_GAP : 0); // Half line gap
				flags |= (next == '\t' ? TextLine.FLAG_PARAGRAPH_END : 0); // Paragraph end

				// y is the height used on the current page, and \r adds lineHeight + 2 more. With
				// lineHeight 12 and maxHeight 100, the eighth line brings y to 96, and 96 + 12 >
				// 100 marks it as the page end.
				y += lineHeight;
				if (next == '\r')
					y += lineHeight + 2;

				if (y + lineHeight > maxHeight)
					flags |= TextLine.FLAG_PARAGRAPH_END;

				line = new TextLine();
				line.text = new String(stored);
				line.flags = flags;
				lines.addElement(line);
				// Drops the line together with the single char that ended it: a space, a control
				// char, a '~', or an inserted space. At the end of the text, StringBuffer.delete
				// clamps lineEnd + 1 to the length.
				source.delete(0, lineEnd+1);

				if ((flags & TextLine.FLAG_PARAGRAPH_END) != 0)
					y = 0;
			}
		}
	}
	
	/**
	 * start is a page index. The scan finds the line after the start-th page-end flag, then draws
	 * lines until one carries that flag or the list runs out. In drawing, a \r line adds only half
	 * a line of extra space.
	 */
	void drawFrom(Graphics gr1, int x, int y, int start)
	{
		TextLine line = null;
		int sectionIndex = 0;
		int count = 0;
		
		if (start > 0)
		{
			for (int i=0; i<lines.size(); i++)
			{
				TextLine cur = (TextLine) lines.elementAt(i);

				if ((cur.flags & TextLine.FLAG_PARAGRAPH_END) != 0)
				{
					count++;

					if (count == start)
					{
						sectionIndex = i + 1;
						break;
					}
				}
			}
		}
		
		if (font != null)
			gr1.setFont(font);

		do
		{
			line = (TextLine)lines.elementAt(sectionIndex);
			
			if (font != null)
				gr1.drawString(line.text, x, y, Graphics.TOP | Graphics.LEFT);
			
			y += lineHeight;
			if ((line.flags & TextLine.FLAG_HALF_GAP) != 0)
				y += lineHeight / 2;
			sectionIndex++;
		} while (sectionIndex < lines.size() && ((line.flags & TextLine.FLAG_PARAGRAPH_END) == 0));
	}
	
	int pageCount()
	{
		int count = 1;

		// The last line is skipped, so a page end flagged on the final line does not count an
		// empty extra page.
		for (int i=0; i<lines.size()-1; i++)
		{
			TextLine cur = (TextLine) lines.elementAt(i);

			if ((cur.flags & TextLine.FLAG_PARAGRAPH_END) != 0)
				count++;
		}
		
		return count;
	}
}
