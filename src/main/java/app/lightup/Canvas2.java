package app.lightup;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Line list drawn over a screen (beams, sparks, menu lines), colour wheel and image loading. */
public final class Canvas2 {
    /** Line segments: int[] {x1, y1, x2, y2, colour}. */
    public static Vector elements = new Vector();
    static int sparkColor;
    private static int color;

    public static final void init(GameCanvas canvas) {
        elements.removeAllElements();
    }

    public static final void addLine(int x1, int y1, int x2, int y2, int colour) {
        elements.addElement(new int[] { x1, y1, x2, y2, colour });
    }

    public static final void setColor(int colour) {
        color = colour;
    }

    public static final void drawLine(int x1, int y1, int x2, int y2) {
        addLine(x1, y1, x2, y2, color);
    }

    /** A line in colour with a line of glow on each side. */
    public static final void drawGlowLine(int x1, int y1, int x2, int y2, int colour, int glow) {
        addLine(x1, y1 - 1, x2, y2 - 1, glow);
        addLine(x1, y1 + 1, x2, y2 + 1, glow);
        addLine(x1, y1, x2, y2, colour);
    }

    public static final void render(Graphics g) {
        for (int i = 0; i < elements.size(); i++) {
            int[] seg = (int[]) elements.elementAt(i);
            g.setColor(seg[4]);
            g.drawLine(seg[0], seg[1], seg[2], seg[3]);
        }
    }

    /** The colour of the next spark TrailSystem.spawn makes. */
    public static final void pushColor(int colour) {
        sparkColor = colour;
    }

    /** 0xRRGGBB at step pos of a colour wheel of period steps, at brightness level (1024 = full). */
    public static final int colorAt(int pos, int period, int level) {
        int p = (pos % period + period) % period * 6;
        int rise = (p % period) * 255 / period;
        int fall = 255 - rise;
        int r, g, b;
        switch (p / period) {
        case 0: r = 255; g = rise; b = 0; break;
        case 1: r = fall; g = 255; b = 0; break;
        case 2: r = 0; g = 255; b = rise; break;
        case 3: r = 0; g = fall; b = 255; break;
        case 4: r = rise; g = 0; b = 255; break;
        default: r = 255; g = 0; b = fall;
        }
        r = Math.min(255, r * level >> 10);
        g = Math.min(255, g * level >> 10);
        b = Math.min(255, b * level >> 10);
        return r << 16 | g << 8 | b;
    }

    /** The image /NAME.png for index 0, /NAMEi.png for index i. */
    public static final Image loadImage(String name, int index) {
        try {
            return Image.createImage("/" + name + (index == 0 ? "" : "" + index) + ".png");
        } catch (Exception e) {
            return null;
        }
    }
}
