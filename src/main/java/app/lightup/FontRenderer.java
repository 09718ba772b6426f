/*
 * Draws text either from bitmap glyph strips or, for fonts 0, 1, 3 and 4 when
 * Localizer.hasWideChars is set, as outlined system-font text. init allocates six font slots.
 * loadFont fills a slot from its strip images and .fnt table and then selects it. selectFont makes
 * a slot current for all measuring, wrapping and drawing. drawWrappedTextAligned breaks text into
 * cached lines and hands each line to drawString, so both share the current font, charSpacing and
 * lineSpacing. tick is separate: it advances a key-driven frame timer and a pause toggle.
 */
package app.lightup;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    /**
     * Width of glyph 52 (the character '4') in each font slot, filled by loadFont; selectFont
     * copies the current slot's value into digitWidth.
     */
    private static int[] digitWidths;
    /**
     * Height of glyph 52 per font; it serves as the bitmap line height and as the size drawString
     * uses for vertical anchoring.
     */
    private static int[] digitHeights;
    public static int digitWidth;
    public static int lineHeight;
    private static int fontIndex;
    /**
     * Which image of the current font's strip array drawString takes its glyphs from.
     */
    private static int imageIndex = 0;
    private static int[] charCounts;
    /**
     * These tables are per font and indexed by character code, 0 to 254: the glyph's source
     * position inside the strip image, then its width and height. Codes missing from the .fnt file
     * stay 0.
     */
    private static short[][] glyphOffsetX;
    private static short[][] glyphOffsetY;
    private static byte[][] glyphWidths;
    private static byte[][] glyphHeights;
    private static Image[][] glyphImages;
    private static Font[] fonts;
    /**
     * Wrapped lines of cachedText, reused while the same String instance and width keep arriving;
     * the array has 64 slots.
     */
    private static String[] wrappedLines = new String[64];
    private static StringBuffer lineBuilder = new StringBuffer();
    private static StringBuffer wordBuilder = new StringBuffer();
    private static int lineCount;
    private static int lineIndex;
    /**
     * Set from the lines argument of drawWrappedTextAligned, a pixel height that is divided by
     * lineSpacing to get the visible line count.
     */
    private static int wrapWidth;
    /**
     * Width the cached lines were wrapped for; it is compared with maxWidth to decide whether to
     * rewrap.
     */
    private static int cachedWrapWidth;
    private static int lineSpacing;
    /**
     * Extra pixels added after each bitmap glyph when measuring, wrapping and drawing.
     */
    private static int charSpacing;
    private static int lastBreakA = -1;
    private static int lastBreakB = -1;
    private static boolean textDirty = false;
    /**
     * Compared by reference, so an equal but distinct String still triggers a rewrap.
     */
    private static String cachedText;
    public static String label;
    /**
     * Pause state and timers driven by tick.
     */
    public static boolean paused;
    public static int frameTimer;
    public static int animFrame;

    /**
     * Allocates the six font slots and picks a system font for each. Font.getFont(64, 1, 0) is
     * proportional bold medium, used for slots 0, 2 and 4. Font.getFont(64, 0, 8) is proportional
     * plain small, used for slots 1, 3 and 5. Glyph data stays empty until loadFont runs for a
     * slot.
     */
    public static final void init() {
        charCounts = new int[6];
        glyphOffsetX = new short[6][];
        glyphOffsetY = new short[6][];
        glyphWidths = new byte[6][];
        glyphHeights = new byte[6][];
        glyphImages = new Image[6][];
        fonts = new Font[6];
        digitWidths = new int[6];
        digitHeights = new int[6];
        selectFont(0);
        int idx = 0;
        if (0 >= FontCounts.imageCounts[fontIndex]) {
            idx = FontCounts.imageCounts[fontIndex] - 1;
        }
        imageIndex = idx;
        for (int i = 0; i < 6; i++) {
            switch (i) {
                case 0:
                    fonts[i] = Font.getFont(64, 1, 0);
                    break;
                case 1:
                    fonts[i] = Font.getFont(64, 0, 8);
                    break;
                case 2:
                    fonts[i] = Font.getFont(64, 1, 0);
                    break;
                case 3:
                    fonts[i] = Font.getFont(64, 0, 8);
                    break;
                case 4:
                    fonts[i] = Font.getFont(64, 1, 0);
                    break;
                case 5:
                    fonts[i] = Font.getFont(64, 0, 8);
                    break;
                default:
                    fonts[i] = Font.getFont(64, 0, 8);
            }
        }
    }

    /**
     * Loads a font slot once: calls for indexes of 6 or more, or for a slot whose images are
     * already set, return early. The strip images come from Canvas2.loadImage with the name FON
     * plus the index. The glyph table comes from the resource /FON<index>.fnt.
     */
    public static final void loadFont(int fontIdx) {
        if (fontIdx >= 6) {
            return;
        }
        if (glyphImages[fontIdx] != null) {
            return;
        }
        glyphImages[fontIdx] = new Image[FontCounts.imageCounts[fontIdx]];
        for (int i = 0; i < FontCounts.imageCounts[fontIdx]; i++) {
            glyphImages[fontIdx][i] = Canvas2.loadImage(new StringBuffer().append("FON").append(fontIdx).toString(), i);
        }
        InputStream is = Game.class.getResourceAsStream(new StringBuffer().append("/FON").append(fontIdx).append(".fnt").toString());
        DataInputStream dis = new DataInputStream(is);
        try {
            // Table layout: one unsigned count byte, then five unsigned bytes per glyph giving its
            // character code, x, y, width and height in the strip.
            charCounts[fontIdx] = dis.readUnsignedByte();
            glyphOffsetX[fontIdx] = new short[255];
            glyphOffsetY[fontIdx] = new short[255];
            glyphWidths[fontIdx] = new byte[255];
            glyphHeights[fontIdx] = new byte[255];
            for (int i = 0; i < charCounts[fontIdx]; i++) {
                int c = dis.readUnsignedByte();
                glyphOffsetX[fontIdx][c] = (short) dis.readUnsignedByte();
                glyphOffsetY[fontIdx][c] = (short) dis.readUnsignedByte();
                glyphWidths[fontIdx][c] = (byte) dis.readUnsignedByte();
                glyphHeights[fontIdx][c] = (byte) dis.readUnsignedByte();
            }
            // Glyph 52 ('4') supplies the font's digit width and the height used as its line
            // height.
            digitWidths[fontIdx] = glyphWidths[fontIdx][52];
            digitHeights[fontIdx] = glyphHeights[fontIdx][52];
            dis.close();
        } catch (Exception e) {}
        selectFont(fontIdx);
    }

    /**
     * Makes a slot current; an index of 6 or more falls back to 0. Line height and line spacing
     * both come from lineHeight, so wrapped lines sit directly under one another.
     */
    public static void selectFont(int fontIdx) {
        if (fontIdx >= 6) {
            fontIdx = 0;
        }
        fontIndex = fontIdx;
        digitWidth = digitWidths[fontIndex];
        lineHeight = lineHeight(fontIndex);
        lineSpacing = lineHeight(fontIndex);
    }

    /**
     * Pixel width of text in the current font. The system-font path returns the font's stringWidth
     * plus 2. The bitmap path sums glyph width plus charSpacing per character, so "ab" with widths
     * 5 and 6 and spacing 1 gives 13, spacing after the last glyph included.
     */
    public static final int stringWidth2(String text) {
        if (Localizer.hasWideChars) {
            int fi = fontIndex;
            if (fi == 0 || fi == 1 || fi == 3 || fi == 4) {
                return fonts[fontIndex].stringWidth(text) + 2;
            }
        }
        byte[] gw = glyphWidths[fontIndex];
        int sum = 0;
        int j = text.length();
        while (j-- > 0) {
            int ch = text.charAt(j);
            sum += gw[ch] + charSpacing;
        }
        return sum;
    }

    public static void setCharSpacing(int spacing) {
        charSpacing = spacing;
    }

    /**
     * Same as drawWrappedTextAligned with no scroll offset.
     */
    public static final boolean drawWrappedText(String text, int x, int y, int maxWidth, int lines, int flags) {
        return drawWrappedTextAligned(text, x, y, maxWidth, lines, 0, flags);
    }

    /**
     * Wraps text to maxWidth pixels, then draws the lines that fall inside a box lines pixels
     * high, shifted up by scroll pixels. Returns true once scroll exceeds the total text height,
     * which tells a scrolling caller the text has passed.
     */
    public static final boolean drawWrappedTextAligned(String text, int x, int y, int maxWidth, int lines, int scroll, int flags) {
        if (text == null) {
            return false;
        }
        int wrapW = maxWidth;
        int lineLen = maxWidth;
        String src = text;
        // Rewraps only when a different String object or a different width arrives; otherwise the
        // lines from the last call are reused.
        if (cachedText != src || wrapW != cachedWrapWidth) {
            for (int i = 0; i < 64; i++) {
                wrappedLines[i] = null;
            }
            lineBuilder.delete(0, lineBuilder.length());
            wordBuilder.delete(0, wordBuilder.length());
            lineCount = 0;
            lineIndex = 0;
            cachedText = null;
            lastBreakA = -1;
            lastBreakB = -1;
            int pos = 0;
            int wordStart = 0;
            int accum = 0;
            lineCount = 0;
            while (pos < src.length()) {
                char ch = src.charAt(pos);
                int charW;
                int fi = fontIndex;
                // Character widths here match stringWidth2, so wrapping and drawing agree.
                if (Localizer.hasWideChars && (fi == 0 || fi == 1 || fi == 3 || fi == 4)) {
                    charW = fonts[fontIndex].charWidth(ch);
                } else {
                    charW = glyphWidths[fontIndex][ch] + charSpacing;
                }
                accum += charW;
                // A line ends when the running width passes maxWidth or a newline is reached.
                if (accum > lineLen || ch == '\n') {
                    // A space or newline at the break is consumed and not carried onto the next
                    // line.
                    if (ch == ' ' || ch == '\n') {
                        pos++;
                        accum = 0;
                    } else {
                        // Looks back for a space; finding none after wordStart means the word is
                        // wider than a whole line.
                        int scan = pos;
                        for (; src.charAt(scan) != ' ' && scan > 0; scan--);
                        // Hard split: the last buffered character is dropped and pos steps back
                        // one (two decrements, then the increment below), so that character starts
                        // the next line.
                        if (scan <= wordStart) {
                            wordBuilder.deleteCharAt(wordBuilder.length() - 1);
                            pos--;
                            pos--;
                            accum = 0;
                        } else {
                            // Backs up to the previous space, deleting the partial word and the
                            // space from the buffer. For "ab cd" overflowing at 'd', the buffer
                            // "ab c" becomes "ab" and the next line starts at 'c'.
                            for (; src.charAt(pos) != ' ' && pos > 0; pos--) {
                                wordBuilder.deleteCharAt(wordBuilder.length() - 1);
                            }
                            accum = 0;
                        }
                        pos++;
                    }
                    wrappedLines[lineCount] = wordBuilder.toString();
                    lineCount++;
                    wordBuilder.delete(0, wordBuilder.length());
                    wordStart = pos;
                } else {
                    pos++;
                    wordBuilder.append(ch);
                }
            }
            // The text left after the last break becomes the final line.
            wrappedLines[lineCount] = wordBuilder.toString();
            lineCount++;
            wordBuilder.delete(0, wordBuilder.length());
            cachedText = src;
        }
        wrapWidth = lines;
        cachedWrapWidth = maxWidth;
        int maxLines = wrapWidth / lineSpacing;
        int from;
        if (scroll >= 0) {
            from = scroll / lineSpacing;
        } else {
            from = 0;
        }
        int to = from + maxLines + (scroll != 0 ? 2 : 0);
        if (to > lineCount) {
            to = lineCount;
        }
        // Flag bits: 1 centres and 2 right-aligns within maxWidth (drawString then anchors each
        // line at that x), 4 centres the block vertically, and 16 clips to a band lines pixels
        // high.
        if (flags > 0) {
            int visLines;
            if ((flags & 1) != 0) {
                x += maxWidth >> 1;
            } else if ((flags & 2) != 0) {
                x += maxWidth;
            }
            if ((flags & 4) != 0) {
                visLines = to - from;
                if (visLines != maxLines) {
                    // Moves y down by half the unused height: 60 pixels with 3 of 5 lines used
                    // gives (60 - 36) / 2 = 12.
                    y += (lines - lines * visLines / maxLines) >> 1;
                }
                // Bit 4 is cleared so drawString does not centre each line again around its own y.
                flags &= ~4;
            }
            if ((flags & 16) != 0) {
                // drawString also sees bit 16 and intersects each glyph clip with this band
                // instead of replacing it.
                GameCanvas.currentGraphics.setClip(0, y, Game.clipWidth, lines);
            }
        }
        for (int l = from; l < to; l++) {
            drawString(wrappedLines[l], x, y + l * lineSpacing - scroll, flags);
        }
        textDirty = false;
        if (lineSpacing * lineCount < scroll) {
            return true;
        }
        return false;
    }

    /**
     * Draws the localized string for id; drawString describes the flags and the return value.
     */
    public static final int drawStringById(int id, int x, int y, int flags) {
        return drawString(Localizer.getString(id), x, y, flags);
    }

    /**
     * Draws one line at x, y and returns a pixel value. Bitmap text returns the x reached after
     * its last drawn glyph, system-font text returns its measured width, and an empty string
     * returns -1. Flags: 1 centre, 2 right-align, 8 bottom-anchor, 4 vertical centre, 16 keep the
     * caller's clip.
     */
    public static final int drawString(String text, int x, int y, int flags) {
        if (text.length() == 0) {
            return -1;
        }
        if (Localizer.hasWideChars) {
            int fi = fontIndex;
            if (fi == 0 || fi == 1 || fi == 3 || fi == 4) {
                // System-font text is drawn four times in the outline colour, offset one pixel
                // left, up, right and down, then once in the fill colour on top. Each of these
                // font slots has its own colour pair.
                int fgColor = 16777215;
                int outlineColor = 0;
                int totalW = stringWidth2(text);
                int anchor = 0;
                GameCanvas.currentGraphics.setFont(fonts[fontIndex]);
                switch (fontIndex) {
                    case 0:
                        fgColor = 16514043;
                        outlineColor = 4310528;
                        break;
                    case 1:
                        fgColor = 11005296;
                        outlineColor = 2917888;
                        break;
                    case 3:
                        fgColor = 16711422;
                        outlineColor = 3779840;
                        break;
                    case 4:
                        fgColor = 9622382;
                        outlineColor = 3183616;
                        break;
                }
                if (flags > 0) {
                    if ((flags & 1) != 0) {
                        x -= totalW >> 1;
                    } else if ((flags & 2) != 0) {
                        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the system font
                        // right-aligns itself at x.
                        anchor = 24;
                    }
                    if ((flags & 8) != 0) {
                        y -= fonts[fontIndex].getHeight();
                    } else if ((flags & 4) != 0) {
                        y -= fonts[fontIndex].getHeight() >> 1;
                    }
                }
                GameCanvas.currentGraphics.setColor(outlineColor);
                GameCanvas.currentGraphics.drawString(text, x - 1, y, anchor);
                GameCanvas.currentGraphics.drawString(text, x, y - 1, anchor);
                GameCanvas.currentGraphics.drawString(text, x + 1, y, anchor);
                GameCanvas.currentGraphics.drawString(text, x, y + 1, anchor);
                GameCanvas.currentGraphics.setColor(fgColor);
                GameCanvas.currentGraphics.drawString(text, x, y, anchor);
                return totalW;
            }
        }
        // Bitmap path: every glyph of the current font comes from the single strip image chosen by
        // imageIndex.
        Image currentImg = glyphImages[fontIndex][imageIndex];
        int startIdx = 0;
        byte direction = 1;
        byte useClip = 1;
        int charCount = text.length();
        if (flags > 0) {
            // With bit 16, each glyph clip is intersected with the existing clip, which is then
            // restored. Otherwise setClip replaces the clip, and it is left at the last glyph's
            // rectangle.
            if ((flags & 16) != 0) {
                useClip = 0;
            }
            if ((flags & 1) != 0) {
                x -= stringWidth2(text) >> 1;
            } else if ((flags & 2) != 0) {
                // Right alignment draws from the last character backwards, moving x left by each
                // glyph's width before drawing it, so the text ends at the original x.
                direction = 0;
                startIdx = charCount - 1;
                int ltr = text.charAt(startIdx);
                x -= glyphWidths[fontIndex][ltr];
            }
            if ((flags & 8) != 0) {
                // Vertical anchoring uses glyph 52's height as the line height.
                y -= digitHeights[fontIndex];
            } else if ((flags & 4) != 0) {
                y -= digitHeights[fontIndex] >> 1;
            }
        }
        int i = startIdx;
        while (true) {
            char ch = text.charAt(i);
            int cw = glyphWidths[fontIndex][ch];
            if (useClip != 0) {
                // Clipping to the glyph rectangle and offsetting the strip by the glyph's source
                // position shows only that glyph at x, y.
                GameCanvas.currentGraphics.setClip(x, y, cw, glyphHeights[fontIndex][ch]);
                GameCanvas.currentGraphics.drawImage(currentImg, x - glyphOffsetX[fontIndex][ch], y - glyphOffsetY[fontIndex][ch], 0);
            } else {
                int sx = GameCanvas.currentGraphics.getClipX();
                int sy = GameCanvas.currentGraphics.getClipY();
                int sw = GameCanvas.currentGraphics.getClipWidth();
                int sh = GameCanvas.currentGraphics.getClipHeight();
                GameCanvas.currentGraphics.clipRect(x, y, cw, glyphHeights[fontIndex][ch]);
                GameCanvas.currentGraphics.drawImage(currentImg, x - glyphOffsetX[fontIndex][ch], y - glyphOffsetY[fontIndex][ch], 0);
                GameCanvas.currentGraphics.setClip(sx, sy, sw, sh);
            }
            // Left to right with x = 10, widths 5 and 6 and spacing 1, glyphs are drawn at 10 and
            // 16 and 22 is returned; no spacing is added after the last glyph.
            if (direction != 0) {
                x += cw;
                i++;
                if (i >= charCount) {
                    return x;
                }
            } else {
                i--;
                if (i < 0) {
                    return x;
                }
                ch = text.charAt(i);
                x -= glyphWidths[fontIndex][ch];
            }
            x += direction != 0 ? charSpacing : -charSpacing;
        }
    }

    /**
     * Line height of a slot: the system font's height on the wide-character path, otherwise the
     * slot's glyph 52 height.
     */
    public static final int lineHeight(int fontIdx) {
        if (Localizer.hasWideChars) {
            int fi = fontIndex;
            if (fi == 0 || fi == 1 || fi == 3 || fi == 4) {
                return fonts[fontIdx].getHeight();
            }
        }
        return digitHeights[fontIdx];
    }

    /**
     * Advances frameTimer by a scaled dt: dt * 1024 / 12 (at least 10) while key 2 is held, else
     * dt * 16. For dt 30 that is 2560 versus 480. Key 32 or 16 toggles paused when allowPause is
     * set; the second key is not checked once the first is consumed. animFrame is 0 when paused,
     * else 3.
     */
    public static final void tick(int dt, int mode, boolean allowPause) {
        if (!paused) {
            if (GameCanvas.isKeyHeld(2)) {
                frameTimer += Math.max((dt << 10) / 12, 10);
            } else {
                frameTimer += dt << 9 >> 5;
            }
        }
        if (allowPause && (GameCanvas.consumeKey(32) || GameCanvas.consumeKey(16))) {
            paused = !paused;
        }
        animFrame = paused ? 0 : 3;
    }
}
