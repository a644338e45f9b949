package Logical;

// A single line of text
class TextLine
{
	/**
	 * Bit flags, OR-combined in flags: a half-line gap follows, or a page ends.
	 */
	public static final int
        FLAG_HALF_GAP = 1,
        FLAG_PARAGRAPH_END = 2;

	public String text;
	public int flags;
}
