package app.lightup;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame-indexed sprite renderer. The base class draws nothing;
 * {@link #load(String)} returns a loaded sprite sheet.
 */
public class Renderer {

    public static int spriteCount;
    public static int[] frames;
    public static String[] names;

    public int size;
    public int width;

    public int[] edges;
    public int[] sides;
    public int[] tops;
    public int[] bottoms;
    public int[] lefts;
    public int[] rights;

    public int[] xs;
    public int[] ys;
    public int[] cellRow;
    public int[] cursorX;
    public int[] cursorY;

    public boolean[] solved;
    public boolean[] locked;
    public boolean[] lit;
    public boolean[] flowing;

    public int[][][] cube;
    public int[][][] extra;
    public int[][][] cells;

    protected int frameIndex;
    protected int[][] grid;
    protected int depth;

    /** Load a sprite sheet. */
    public static final Renderer load(String path) {
        // SpriteSheet is the subclass that does the loading; the base init is a no-op, so a plain
        // Renderer would paint nothing.
        SpriteSheet sheet = new SpriteSheet();
        // init receives only the path here: the image argument is null and the offset is 0.
        sheet.init(path, null, 0);
        return sheet;
    }

    /** Called once at load. Default no-op. */
    protected void init(String path, Image img, int offset) {
    }

    /** Paint one frame. */
    public void paint(Graphics g, int x, int y, int frameIdx, int flags) {
    }

    /** Returns the animation value for a frame at the given time. */
    public int valueAt(int frameIdx, int ticksSinceEpoch) {
        // The base value is 0, which Tile.draw passes on as the paint flags.
        return 0;
    }

    /** Paint a single cell frame. */
    public void drawCell(Graphics g, int x, int y, int frameIndex) {
    }

    public void drawHighlight(Graphics g, int x, int y, int frame) {
    }

    public void drawFlow(Graphics g, int x, int y, int frame) {
    }

    public void drawOverlay(Graphics g, int x, int y, int frame) {
    }
}
