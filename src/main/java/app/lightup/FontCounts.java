package app.lightup;

/** Glyph images per bitmap font. */
public final class FontCounts {
    public static final int[] imageCounts = { 1, 1, 1, 1, 1, 1 };
}
