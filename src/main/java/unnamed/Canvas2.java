package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps the MIDP Graphics that MainCanvas.paint hands to prepare: colour, clip, the UI font and
 * its metrics, strings, wrapped, clipped, outlined and scrolling text, translucent fills and
 * off-screen buffers. Screens draw through it with no Graphics of their own; between beginBuffer
 * and endBuffer the drawing goes into a buffer image instead of the screen.
 *
 * Wrapped text breaks at "\n", at "<br/>" and where the next character would pass the right edge
 * of its box; its lines are the font height plus 2 apart, the step TipPanel.measureWrappedText
 * counts.
 */
public final class Canvas2 {
    /** Pixels between wrapped lines beyond the font height. */
    private static final int LINE_GAP = 2;
    /** Pixels per second that marquee and scrolling text move. */
    private static final int SCROLL_SPEED = 20;
    /** Milliseconds scrolling text rests at each end. */
    private static final int SCROLL_PAUSE = 1500;

    /** The screen's Graphics, as prepare got it. */
    private static Graphics screen;
    /** Where drawing goes: the screen, or a buffer between beginBuffer and endBuffer. */
    static Graphics g;
    private static Font font = ScreenConfig.uiFont;
    private static int color;
    /** Translucent bands for fills, by colour and width, and how many are kept. */
    private static Hashtable fillBands = new Hashtable();
    private static final int FILL_BANDS = 8;
    private static final int FILL_BAND_HEIGHT = 16;
    /** Marquee key -> Long start time. */
    private static Hashtable marquees = new Hashtable();
    /** The text prepareText split, and its lines. */
    private static String preparedText;
    private static String[] preparedLines;

    /** Keeps the screen's Graphics as the drawing target, with the current font and colour. */
    public static void prepare(Graphics graphics) {
        screen = graphics;
        g = graphics;
        graphics.setFont(font);
        graphics.setColor(color);
    }

    /** Starts from a clean state: no marquee offsets, no prepared text, the UI font. */
    public static void init() {
        resetScroll();
        preparedText = null;
        preparedLines = null;
        useDefaultFont();
    }

    /** Sets the whole screen as clip and fills it with rgb. */
    public static void clear(int rgb) {
        setClip(0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        setColor(rgb);
        fillRect(0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
    }

    public static void clear() {
        clear(0);
    }

    // ------------------------------------------------------------------ colour and font

    public static void setColor(int rgb) {
        color = rgb;
        if (g != null) {
            g.setColor(rgb);
        }
    }

    public static void setFont(Font value) {
        font = value;
        if (g != null) {
            g.setFont(value);
        }
    }

    public static void useDefaultFont() {
        setFont(ScreenConfig.uiFont);
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    public static int fontHeight() {
        return getFontHeight();
    }

    public static int lineHeight() {
        return getFontHeight();
    }

    public static int getLineHeight() {
        return getFontHeight();
    }

    public static int getRowTop() {
        return getFontHeight();
    }

    public static int nextValue() {
        return getFontHeight();
    }

    public static int getTitleHeight() {
        return getFontHeight();
    }

    /** Height of the digits of number strip `index` (TipPanel's digit images). */
    public static int getFontHeight(int index) {
        return TipPanel.getDigitHeight(index);
    }

    /** Height of a frame or button of kind `index` (TipPanel's frame images). */
    public static int getLineHeight(int index) {
        return TipPanel.getFrameWidth(index);
    }

    public static int fontHeight(int index) {
        return getLineHeight(index);
    }

    public static int lineHeight(int index) {
        return getLineHeight(index);
    }

    public static int stringWidth(String text) {
        return text == null ? 0 : font.stringWidth(text);
    }

    public static int textWidth(String text) {
        return stringWidth(text);
    }

    public static int measureText(String text) {
        return stringWidth(text);
    }

    public static int getTextWidth(String text) {
        return stringWidth(text);
    }

    /** Width of image `id` (Background.getImageWidth). */
    public static int measureText(int id, int frame) {
        return Background.getImageWidth(id, frame);
    }

    // ------------------------------------------------------------------ clip

    /** The clip as {x, y, width, height}. */
    public static int[] getClip() {
        return new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
    }

    public static int[] saveClip() {
        return getClip();
    }

    public static void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    // ------------------------------------------------------------------ shapes

    public static void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public static void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    /**
     * Fills a rectangle with rgb (its top byte is ignored) at alpha percent opacity over what is
     * drawn, within the clip. The colour is laid as a translucent image band (drawImage blends
     * on every MIDP device; drawRGB does not blend everywhere), kept for the next fill.
     */
    public static void fillAlpha(int rgb, int alpha, int x, int y, int width, int height) {
        if (alpha >= 100) {
            g.setColor(rgb & 0xFFFFFF);
            g.fillRect(x, y, width, height);
            g.setColor(color);
            return;
        }
        int[] clip = getClip();
        int left = x > clip[0] ? x : clip[0];
        int top = y > clip[1] ? y : clip[1];
        int right = x + width < clip[0] + clip[2] ? x + width : clip[0] + clip[2];
        int bottom = y + height < clip[1] + clip[3] ? y + height : clip[1] + clip[3];
        if (right <= left || bottom <= top || alpha <= 0) {
            return;
        }
        int argb = (alpha * 255 / 100) << 24 | rgb & 0xFFFFFF;
        int w = right - left;
        String key = argb + ":" + w;
        Image band = (Image) fillBands.get(key);
        if (band == null) {
            if (fillBands.size() >= FILL_BANDS) {
                fillBands.clear();
            }
            int[] pixels = new int[w * FILL_BAND_HEIGHT];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            band = Image.createRGBImage(pixels, w, FILL_BAND_HEIGHT, true);
            fillBands.put(key, band);
        }
        g.setClip(left, top, w, bottom - top);
        for (int row = top; row < bottom; row += FILL_BAND_HEIGHT) {
            g.drawImage(band, left, row, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void fillRect(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void fillAlphaRect(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void fillOverlay(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void fillTranslucentRect(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void fillTranslucent(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void fillShade(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void fillArea(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void fillRegion(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void drawPanelBase(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    public static void drawImage(int rgb, int alpha, int x, int y, int width, int height) {
        fillAlpha(rgb, alpha, x, y, width, height);
    }

    // ------------------------------------------------------------------ strings

    /** Draws text in the current colour; anchor as Graphics.drawString (0 is top-left). */
    public static void drawString(String text, int x, int y, int anchor) {
        if (text != null) {
            g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    public static void drawString(String text, int x, int y, int anchor, int rgb) {
        setColor(rgb);
        drawString(text, x, y, anchor);
    }

    /** Draws text in rgb, first outlined one pixel around in outline unless outline is 0. */
    public static void drawString(String text, int x, int y, int rgb, int outline, int anchor) {
        if (outline != 0) {
            setColor(outline);
            drawString(text, x - 1, y, anchor);
            drawString(text, x + 1, y, anchor);
            drawString(text, x, y - 1, anchor);
            drawString(text, x, y + 1, anchor);
        }
        setColor(rgb);
        drawString(text, x, y, anchor);
    }

    /**
     * Lays text out from x, y, wrapping inside the box boxX, boxY, boxWidth, boxHeight: the first
     * line starts at x, later ones at boxX (or centred in the box when centre is true). Only what
     * lies in the box is drawn, and the clip is restored afterwards. When draw is false it only
     * measures. Returns {x after the last character, y of the last line}.
     */
    private static int[] layout(String text, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight, boolean centre, boolean draw) {
        int fh = getFontHeight();
        int lineX = x;
        int lineY = y;
        int right = boxX + boxWidth;
        int[] clip = null;
        if (draw) {
            clip = getClip();
            int left = boxX > clip[0] ? boxX : clip[0];
            int top = boxY > clip[1] ? boxY : clip[1];
            int r = right < clip[0] + clip[2] ? right : clip[0] + clip[2];
            int b = boxY + boxHeight < clip[1] + clip[3] ? boxY + boxHeight : clip[1] + clip[3];
            g.setClip(left, top, r - left > 0 ? r - left : 0, b - top > 0 ? b - top : 0);
        }
        int length = text == null ? 0 : text.length();
        int start = 0;
        int width = 0;
        int i = 0;
        while (true) {
            boolean atEnd = i >= length;
            int breakLength = 0;
            if (!atEnd) {
                if (text.charAt(i) == '\n') {
                    breakLength = 1;
                } else if (text.startsWith("<br/>", i)) {
                    breakLength = 5;
                }
            }
            int w = atEnd || breakLength > 0 ? 0 : font.charWidth(text.charAt(i));
            // a line holds at least one character, so a glyph wider than the box cannot stall
            boolean wrap = !atEnd && breakLength == 0 && i > start && lineX + width + w > right;
            if (atEnd || breakLength > 0 || wrap) {
                if (draw && lineY + fh > boxY && lineY < boxY + boxHeight && i > start) {
                    String line = text.substring(start, i);
                    int lx = centre ? boxX + (boxWidth - font.stringWidth(line)) / 2 : lineX;
                    g.drawString(line, lx, lineY, Graphics.TOP | Graphics.LEFT);
                }
                if (atEnd) {
                    return finish(clip, new int[]{lineX + width, lineY});
                }
                lineX = boxX;
                lineY += fh + LINE_GAP;
                width = 0;
                i += breakLength;
                start = i;
            } else {
                width += w;
                i++;
            }
        }
    }

    private static int[] finish(int[] clip, int[] result) {
        if (clip != null) {
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        return result;
    }

    /**
     * Draws wrapped text (see layout) and returns the y where text following it would start, the
     * line below its last line.
     */
    public static int drawTextInBox(String text, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight) {
        return layout(text, x, y, boxX, boxY, boxWidth, boxHeight, false, true)[1] + getFontHeight() + LINE_GAP;
    }

    public static int drawWrapped(String text, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight) {
        return drawTextInBox(text, x, y, boxX, boxY, boxWidth, boxHeight);
    }

    public static int drawWrappedText(String text, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight) {
        return drawTextInBox(text, x, y, boxX, boxY, boxWidth, boxHeight);
    }

    public static int drawStringClipped(String text, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight) {
        return drawTextInBox(text, x, y, boxX, boxY, boxWidth, boxHeight);
    }

    /**
     * Draws wrapped text that other text may follow on its last line: returns {x after the last
     * character, y of the bottom of the last line}. anchor 1 centres each line in the box.
     */
    public static int[] drawTextFlow(String text, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight, int anchor) {
        int[] end = layout(text, x, y, boxX, boxY, boxWidth, boxHeight, anchor == 1, true);
        end[1] += getFontHeight();
        return end;
    }

    /** As drawTextInBox; align 1 centres each line in the box. */
    public static int drawWrappedString(String text, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight, int align) {
        return layout(text, x, y, boxX, boxY, boxWidth, boxHeight, align == 1, true)[1] + getFontHeight() + LINE_GAP;
    }

    /**
     * Wrapped text that scrolls up and back by itself when it is taller than its box, resting at
     * each end; align as drawWrappedString.
     */
    public static int drawScrollText(String text, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight, int align) {
        int textHeight = layout(text, x, y, boxX, boxY, boxWidth, boxHeight, false, false)[1] + getFontHeight() - y;
        int offset = scrollOffset(textHeight - boxHeight);
        return drawWrappedString(text, x, y - offset, boxX, boxY, boxWidth, boxHeight, align) + offset;
    }

    /** Offset 0..range that runs out and back over time, resting at both ends. */
    private static int scrollOffset(int range) {
        if (range <= 0) {
            return 0;
        }
        int travel = range * 1000 / SCROLL_SPEED;
        int period = 2 * (travel + SCROLL_PAUSE);
        int t = (int) (System.currentTimeMillis() % period);
        if (t < SCROLL_PAUSE) {
            return 0;
        }
        if (t < SCROLL_PAUSE + travel) {
            return (t - SCROLL_PAUSE) * SCROLL_SPEED / 1000;
        }
        if (t < 2 * SCROLL_PAUSE + travel) {
            return range;
        }
        return range - (t - 2 * SCROLL_PAUSE - travel) * SCROLL_SPEED / 1000;
    }

    /**
     * One line of text in rgb, cut to width pixels from x. When scroll is true it runs from right
     * to left through the width and starts over; its position is kept by key until resetScroll.
     */
    public static void drawMarquee(String key, String text, int x, int y, int width, boolean scroll, int rgb) {
        if (text == null) {
            return;
        }
        int[] clip = getClip();
        int left = x > clip[0] ? x : clip[0];
        int right = x + width < clip[0] + clip[2] ? x + width : clip[0] + clip[2];
        g.setClip(left, clip[1], right - left > 0 ? right - left : 0, clip[3]);
        setColor(rgb);
        int offset = 0;
        if (scroll) {
            Long start = (Long) marquees.get(key);
            long now = System.currentTimeMillis();
            if (start == null) {
                start = new Long(now);
                marquees.put(key, start);
            }
            int travel = stringWidth(text) + width;
            // the text first stands still at x, then runs out to the left and comes in from the right
            int moved = (int) ((now - start.longValue()) * SCROLL_SPEED / 1000) - SCROLL_PAUSE * SCROLL_SPEED / 1000;
            if (moved > 0) {
                offset = moved % travel;
                if (offset > stringWidth(text)) {
                    offset -= travel;
                }
            }
        } else {
            marquees.remove(key);
        }
        g.drawString(text, x - offset, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /** Puts every marquee back at its start. */
    public static void resetScroll() {
        marquees.clear();
    }

    /** Splits text into its lines ("\n") ahead of the block measures below. */
    public static void prepareText(String text) {
        preparedText = text;
        preparedLines = TextUtils.splitText(text == null ? "" : text, "\n", false);
    }

    private static String[] lines(String text) {
        if (text == null || !text.equals(preparedText)) {
            prepareText(text);
        }
        return preparedLines;
    }

    /** Width of the widest line of text. */
    public static int getTextBlockWidth(String text) {
        String[] lines = lines(text);
        int widest = 0;
        for (int i = 0; i < lines.length; i++) {
            if (stringWidth(lines[i]) > widest) {
                widest = stringWidth(lines[i]);
            }
        }
        return widest;
    }

    /** Height of text's lines, one font height each. */
    public static int getTextBlockHeight(String text) {
        return lines(text).length * getFontHeight();
    }

    // ------------------------------------------------------------------ off-screen buffers

    /** Makes a width by height buffer image kept under a name (Background's named images). */
    public static void createBuffer(String name, int width, int height) {
        Background.putNamedImage(name, Image.createImage(width > 0 ? width : 1, height > 0 ? height : 1));
    }

    /** Sends the drawing into the named buffer until endBuffer; a missing buffer changes nothing. */
    public static void beginBuffer(String name) {
        Image image = Background.namedImage(name);
        if (image != null && image.isMutable()) {
            g = image.getGraphics();
            g.setFont(font);
            g.setColor(color);
        }
    }

    /** Sends the drawing back to the screen. */
    public static void endBuffer() {
        g = screen;
        if (g != null) {
            g.setFont(font);
            g.setColor(color);
        }
    }

    /** Draws the named buffer at x, y; mode and anchor as Background.drawImage(String, ...). */
    public static void drawBuffer(String name, int x, int y, int mode, int anchor) {
        Background.drawImage(name, x, y, mode, anchor);
    }

    /**
     * True when a width by height buffer is kept under the name. Otherwise one is made, for
     * beginCache to draw into, and this returns false.
     */
    public static boolean hasCache(String name, int width, int height) {
        Image image = Background.namedImage(name);
        if (image != null && image.isMutable() && image.getWidth() == width && image.getHeight() == height) {
            return true;
        }
        createBuffer(name, width, height);
        return false;
    }

    public static void beginCache(String name) {
        beginBuffer(name);
    }

    public static void endCache() {
        endBuffer();
    }

    public static void drawCache(String name, int x, int y, int mode, int anchor) {
        drawBuffer(name, x, y, mode, anchor);
    }
}
