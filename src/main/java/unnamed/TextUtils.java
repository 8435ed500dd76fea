/*
 * wrapText breaks text into lines measured with the font set by setFont, which must be called
 * first. splitText cuts a string on a literal separator.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtils {
	private static Font font;

	public static void setFont(Font font) {
		TextUtils.font = font;
	}

	public static final String[] wrapText(String text, int width, int height) {
		if (text == null) {
			return null;
		}
		int lineWidth = width;
		// A width below one full-width glyph is raised to that glyph's width, so a line can hold
		// at least one such glyph.
		if (lineWidth < font.charWidth('哈')) {
			lineWidth = font.charWidth('哈');
		}
		int pos = 0;
		int start = 0;
		int currentWidth = 0;
		Vector lines = new Vector();
		String skipHint = null;
		String pageHint = "下一页";
		int i = 0;
		while (text.length() > pos) {
			char c = text.charAt(pos);
			switch (c) {
				case '\n': {
					lines.addElement(text.substring(start, pos));
					text = text.substring(pos + 1);
					// After each break, the consumed text is cut off and pos, start and width
					// restart at 0.
					start = pos = currentWidth = 0;
					continue;
				}
				case '\b': {
					StringBuffer sb = new StringBuffer(text);
					sb.deleteCharAt(pos);
					text = sb.toString();
					continue;
				}
				case '\f': {
					StringBuffer sb = new StringBuffer(text);
					sb.deleteCharAt(pos);
					text = sb.toString();
					// A form feed adds the page hint as a line of its own.
					lines.addElement(pageHint);
					continue;
				}
				case '\t': {
					StringBuffer sb = new StringBuffer(text);
					sb.deleteCharAt(pos);
					// A tab becomes two ideographic spaces, which are then measured like normal
					// text.
					sb.insert(pos, "\u3000\u3000");
					text = sb.toString();
					continue;
				}
				case '\r': {
					StringBuffer sb = new StringBuffer(text);
					sb.deleteCharAt(pos);
					text = sb.toString();
					continue;
				}
				default: {
					// For example, with width 30 and 10-pixel glyphs, "abcdef" gives "abc", then
					// "def".
					if (currentWidth + font.charWidth(c) > lineWidth) {
						lines.addElement(text.substring(start, pos));
						text = text.substring(pos);
						start = pos = currentWidth = 0;
						continue;
					}
					currentWidth += font.charWidth(c);
					++pos;
				}
			}
		}
		// The remainder is always added, so text ending in a newline yields an empty last line.
		lines.addElement(text);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static final String[] splitText(String source, String separator, boolean skipEmpty) {
		Vector parts = new Vector();
		int start = 0;
		boolean done = false;
		while (!done) {
			int end;
			// The separator must be non-empty, or start never advances.
			if ((end = source.indexOf(separator, start)) == -1) {
				end = source.length();
				done = true;
			}
			parts.addElement(source.substring(start, end));
			start = end + separator.length();
		}
		if (skipEmpty) {
			for (int i = 0; i < parts.size(); ++i) {
				String item = (String) parts.elementAt(i);
				if (item.length() != 0) continue;
				parts.removeElementAt(i);
				// Stepping i back after a removal keeps the next element from being skipped.
				--i;
			}
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
