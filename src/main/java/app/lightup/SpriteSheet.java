/*
 * Loads one named sheet from the /IMGZ resource: a table of image regions, then animations whose
 * frames list positioned pieces, each piece naming a region or carrying a parameter list. valueAt
 * turns a clock into a frame index and stores the wrapped or clamped time in depth. paint reads
 * depth to draw that frame's pieces, interpolating positions when the animation asks for it.
 * drawCell, drawFlow, drawOverlay and drawHighlight each blit one region with drawRegion,
 * differing in anchor offsets, clip and mirroring.
 */
package app.lightup;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet extends Renderer {

    private Image image;
    private int flags;
    private int[] transforms;

    private static final int[] dir_x = {0, -1, 0, -1, -1, 0, -1, 0};
    private static final int[] dir_y = {0, 0, -1, -1, -1, -1, 0, 0};
    private static final int[] rotateMap = {0, 2, 5, 7, 3, 1, 6, 4};
    private static final int[] flipMap = {0, 2, 6, 4, 3, 1, 5, 7};

    protected final void init(final String name, final Image image, int param) {

        int set = -1;

        // Searches the shared name table; the last match wins, and its frames entry is the byte
        // offset of this sheet's data in /IMGZ.
        for (int i = 0; i < spriteCount; i++)
            if (names[i].equals(name))
                set = i;

        try {
            // With no image supplied, it is loaded by name with param passed through.
            if (image == null)
                this.image = Canvas2.loadImage(name, param);
            else
                this.image = image;

            StringBuffer stream;
            final InputStream file = getClass().getResourceAsStream("/IMGZ");
            final DataInputStream stream2 = new DataInputStream(file);
            stream2.skipBytes(frames[set]);

            // Header is a flags byte, then width, the number of regions; each table below holds
            // one value per region.
            this.flags = stream2.readUnsignedByte();
            this.width = stream2.readUnsignedByte();

            this.edges = new int[this.width];
            this.sides = new int[this.width];
            this.tops = new int[this.width];
            this.bottoms = new int[this.width];
            this.lefts = new int[this.width];
            this.rights = new int[this.width];
            this.transforms = new int[this.width];

            // Reads up to seven per-region tables in order: transforms, edges, sides, tops,
            // bottoms, lefts, rights. Transforms are present only with flag 0x2, lefts and rights
            // only with flag 0x4; without 0x4 the loop stops after bottoms.
            for (int param2 = 0; param2 < 7; ++param2) {
                if ((this.flags & 0x2) != 0 || param2 != 0) {
                    if ((this.flags & 0x4) != 0 || param2 < 5) {
                        int param3 = 0;
                        while (param3 < this.width) {
                            int read = 0;
                            // Flag 0x1 widens every table except transforms to signed shorts;
                            // otherwise tables 1 to 4 are unsigned bytes and the two offset tables
                            // signed bytes.
                            if ((this.flags & 0x1) != 0 && param2 != 0) read = stream2.readShort();
                            else if (param2 < 5) read = stream2.readUnsignedByte();
                            else read = stream2.readByte();
                            if (param2 == 0) this.transforms[param3] = read;
                            else if (param2 == 1) this.edges[param3] = read;
                            else if (param2 == 2) this.sides[param3] = read;
                            else if (param2 == 3) this.tops[param3] = read;
                            else if (param2 == 4) this.bottoms[param3] = read;
                            else if (param2 == 5) this.lefts[param3] = read;
                            else if (param2 == 6) this.rights[param3] = read;
                            ++param3;
                        }
                    } else break;
                }
            }

            // One slot per parameterised piece in the sheet, filled in read order below.
            this.grid = new int[stream2.readUnsignedByte()][];

            // size is the number of animations; every per-animation array is sized to it.
            this.size = stream2.readUnsignedByte();
            this.solved = new boolean[this.size];
            this.locked = new boolean[this.size];
            this.lit = new boolean[this.size];
            this.flowing = new boolean[this.size];
            this.xs = new int[this.size];
            this.ys = new int[this.size];
            this.cellRow = new int[this.size];
            this.cursorX = new int[this.size];
            this.cursorY = new int[this.size];
            this.cube = new int[this.size][][];
            this.extra = new int[this.size][][];
            this.cells = new int[this.size][][];

            for (int i = 0; i < this.size; ++i) {
                // Animation flag bits: 1 selects short coordinates, 2 looping, 4 mirrored drawing,
                // 8 interpolation between frames, 16 an alias that reuses another animation's
                // data.
                final int f = stream2.readUnsignedByte();
                final int bpd = f & 1;

                this.solved[i] = (f & 2) != 0;
                this.lit[i] = (f & 4) != 0;
                this.locked[i] = (f & 8) != 0;
                this.flowing[i] = (f & 16) != 0;

                if (!this.flowing[i]) {
                    this.cellRow[i] = stream2.readUnsignedShort();
                    this.cursorX[i] = stream2.readUnsignedByte();
                    this.cursorY[i] = stream2.readUnsignedByte();

                    // ys is the time per frame, one more than duration divided by frame count, so
                    // time/ys stays below the frame count; duration 1000 over 4 frames gives ys
                    // 251, and time 999 is frame 3. A zero frame count leaves ys at 0.
                    if (this.cursorY[i] > 0)
                        this.ys[i] = this.cellRow[i] / this.cursorY[i] + 1;
                } else {
                    // An alias stores only the index of the animation it reuses.
                    this.xs[i] = stream2.readUnsignedByte();
                }

                if (!this.flowing[i]) {
                    this.cube[i] = new int[this.cursorY[i]][];
                    this.extra[i] = new int[this.cursorY[i]][];
                    this.cells[i] = new int[this.cursorY[i]][];

                    for (int fi = 0; fi < this.cursorY[i]; fi++) {
                        this.cube[i][fi] = new int[this.cursorX[i]];
                        this.extra[i][fi] = new int[this.cursorX[i]];
                        this.cells[i][fi] = new int[this.cursorX[i]];

                        for (int ci = 0; ci < this.cursorX[i]; ++ci) {
                            // Each piece starts with a region index byte.
                            this.cube[i][fi][ci] = stream2.readUnsignedByte();

                            // values 0xFA and above mark an entry carrying its own parameter list
                            if (this.cube[i][fi][ci] >= 0xFA) {

                                // Turns 0xFA to 0xFF into -6 to -1; for example 0xFC becomes -4.
                                this.cube[i][fi][ci] = -(0x100 - this.cube[i][fi][ci]);
                                // extra holds the parameter slot index and cells a 24-bit value
                                // built from three bytes, whose bit 0 chooses short or byte
                                // parameters.
                                this.extra[i][fi][ci] = frameIndex;
                                this.cells[i][fi][ci] = (stream2.readUnsignedByte() << 16) | (stream2.readUnsignedByte() << 8) | stream2.readUnsignedByte();

                                System.out.println(new StringBuffer().append("#### TYPE: ").append(this.cube[i][fi][ci]).append(" id: ").append(frameIndex).append(" color:").append(this.cells[i][fi][ci]).toString());

                                // Kinds -5 and -6 take five parameters, -4 six, the rest four.
                                if (this.cube[i][fi][ci] == -5 || this.cube[i][fi][ci] == -6)
                                    this.grid[frameIndex] = new int[5];
                                else if (this.cube[i][fi][ci] == -4)
                                    this.grid[frameIndex] = new int[6];
                                else
                                    this.grid[frameIndex] = new int[4];

                                for (int pi = 0; pi < this.grid[frameIndex].length; pi++) {
                                    this.grid[frameIndex][pi] = ((this.cells[i][fi][ci] & 1) != 0) ? stream2.readShort() : stream2.readByte();
                                    System.out.println(new StringBuffer().append("param: ").append(pi).append("  =  ").append(this.grid[frameIndex][pi]).append(" (bpd:").append(this.cells[i][fi][ci] & 1).append(")").toString());
                                }
                                ++frameIndex;

                            } else {
                                // Ordinary pieces store an x then a y offset, shorts or bytes
                                // according to the animation's bpd bit.
                                this.extra[i][fi][ci] = (bpd != 0) ? stream2.readShort() : stream2.readByte();
                                this.cells[i][fi][ci] = (bpd != 0) ? stream2.readShort() : stream2.readByte();
                            }
                        }
                    }
                }
            }

            stream2.close();

        } catch (Exception ex) {
        }
    }

    public final int valueAt(final int set, int time) {
        try {
            int index = set;
            // An alias takes its timing from the animation it points to.
            if (this.flowing[set])
                index = this.xs[set];
            // Past the duration, looping animations wrap and others hold the last tick: with
            // duration 1000, time 1200 becomes 200 or 999.
            if (time >= this.cellRow[index]) {
                if (this.solved[index])
                    time %= this.cellRow[index];
                else
                    time = this.cellRow[index] - 1;
            }
            // paint's interpolation reads depth, so valueAt must run first on the same sheet, as
            // Bomb.draw does.
            this.depth = time;
            return time / this.ys[index];
        } catch (Exception ex) {
            return 0;
        }
    }

    public final void paint(final Graphics g, final int dstX, final int dstY, int rgb, final int frameIndex) {

        // Clip starts at the untranslated origin and spans 0xfff each way, widening any narrower
        // clip left by earlier drawing.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), 0xfff, 0xfff);

        boolean showOverlay = false;

        // rgb is the animation index; mirroring is taken from it before alias resolution,
        // everything else from the resolved animation.
        showOverlay = this.lit[rgb];

        if (this.flowing[rgb])
            rgb = this.xs[rgb];

        int[] cube_line = this.cube[rgb][frameIndex];
        final int[] cube_x = this.extra[rgb][frameIndex];
        final int[] cube_y = this.cells[rgb][frameIndex];

        if (this.locked[rgb]) {
            // The frame to interpolate toward wraps to 0 when looping, otherwise stays on the last
            // frame.
            int ctr = frameIndex + 1;
            if (ctr >= this.cursorY[rgb])
                if (this.solved[rgb])
                    ctr = 0;
                else
                    ctr = this.cursorY[rgb] - 1;

            final int[] cube_x_next = this.extra[rgb][ctr];
            final int[] cube_y_next = this.cells[rgb][ctr];
            // Time inside the current frame; each coordinate moves linearly toward the next
            // frame's value, so x going from 0 to 10 with ys 251 and depth 125 gives 10*125/251 =
            // 4.
            final int depth = this.depth % this.ys[rgb];

            if (!showOverlay) {
                // Pieces are drawn from last to first, so piece 0 ends up on top.
                for (int i = this.cursorX[rgb]; --i >= 0; ) {
                    drawFlow(g, dstX + (cube_x[i] + (cube_x_next[i] - cube_x[i]) * (depth) / this.ys[rgb]), dstY + (cube_y[i] + (cube_y_next[i] - cube_y[i]) * (depth) / this.ys[rgb]), cube_line[i]);
                }
            } else {
                for (int i = this.cursorX[rgb]; --i >= 0; ) {
                    // Mirrored drawing subtracts the x offsets from dstX and lets drawOverlay flip
                    // each region.
                    drawOverlay(g, dstX - (cube_x[i] + (cube_x_next[i] - cube_x[i]) * (depth) / this.ys[rgb]), dstY + (cube_y[i] + (cube_y_next[i] - cube_y[i]) * (depth) / this.ys[rgb]), cube_line[i]);
                }
            }
        } else if (showOverlay) {
            for (int i = this.cursorX[rgb]; --i >= 0; ) {
                drawOverlay(g, dstX - cube_x[i], dstY + cube_y[i], cube_line[i]);
            }
        } else {
            for (int i = this.cursorX[rgb]; --i >= 0; ) {
                drawFlow(g, dstX + cube_x[i], dstY + cube_y[i], cube_line[i]);
            }
        }
    }

    /**
     * Subtracts the region's anchor offsets when flag 0x4 is set; unlike paint, the clip here
     * starts at the translated origin.
     */
    public final void drawCell(final Graphics g, final int dstX, final int dstY, final int frameIndex) {
        int x = dstX;
        int y = dstY;

        if ((this.flags & 0x4) != 0) {
            x -= this.lefts[frameIndex];
            y -= this.rights[frameIndex];
        }

        g.setClip(0, 0, 0xfff, 0xfff);

        // edges, sides, tops and bottoms act as source x, y, width and height; rotateMap converts
        // the stored transform code for drawRegion, and anchor 0 is treated as top-left.
        g.drawRegion(this.image,
                this.edges[frameIndex],
                this.sides[frameIndex],
                this.tops[frameIndex], this.bottoms[frameIndex], rotateMap[this.transforms[frameIndex]], x, y, 0);
    }

    public final void drawOverlay(final Graphics g, final int dstX, final int dstY, final int frameIndex) {
        int x = dstX;
        int y = dstY;

        // Shifts left by the region's tops or bottoms value, chosen by transform bit 2, so the
        // region extends leftward from the mirrored point.
        if ((this.transforms[frameIndex] & 2) != 0)
            x -= this.bottoms[frameIndex];
        else
            x -= this.tops[frameIndex];

        // Bit 0 of the stored transform code is toggled before the flipMap lookup.
        g.drawRegion(this.image,
                this.edges[frameIndex],
                this.sides[frameIndex],
                this.tops[frameIndex],
                this.bottoms[frameIndex], flipMap[(this.transforms[frameIndex]) ^ 0x1], x, y, 0);
    }

    /**
     * Places the region exactly at dstX, dstY with no offsets and keeps the clip set by paint.
     */
    public final void drawFlow(final Graphics g, final int dstX, final int dstY, final int frameIndex) {
        final int x = dstX;
        final int y = dstY;

        g.drawRegion(this.image, this.edges[frameIndex], this.sides[frameIndex], this.tops[frameIndex], this.bottoms[frameIndex], rotateMap[this.transforms[frameIndex]], x, y, 0);
    }

    /**
     * Same placement as drawCell, but keeps the caller's clip.
     */
    public final void drawHighlight(final Graphics g, final int dstX, final int dstY, final int frameIndex) {
        int x = dstX;
        int y = dstY;

        if ((this.flags & 0x4) != 0) {
            x -= this.lefts[frameIndex];
            y -= this.rights[frameIndex];
        }

        g.drawRegion(this.image,
                this.edges[frameIndex],
                this.sides[frameIndex],
                this.tops[frameIndex], this.bottoms[frameIndex], rotateMap[this.transforms[frameIndex]], x, y, 0);
    }
}
