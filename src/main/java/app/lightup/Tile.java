package app.lightup;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a single cell on the game board.
 */
public class Tile implements GameConstants {
    // Board reference and spatial information
    public BoardScreen board;
    public int column, row;

    // Tile state
    public int type;
    /**
     * Used directly as the sprite frame, or plus 8 for the alternate frame set while link is
     * active (state other than 4).
     */
    public int rotation;
    public int stage;         // Sprite index into BoardScreen.targetSprites
    public int state;         // Colour state: emitter and target sprite index
    public boolean multiInput; // Takes several beams at once
    public int count;
    public int value;
    public int mode;          // 0=empty, 1=placed, 3/4=animating
    public boolean powered = false;
    public boolean unconnected = false;
    public boolean done;
    public boolean visible;
    public int color;         // Tile color as 0xRRGGBB

    // Timing
    public int timer = 0;

    // Wire connections
    public Wire link;         // Primary input link
    public Wire[] wires;      // Output links

    // Animation spin tracking for tile mode transitions
    private int spin;         // Current animation spin value

    /**
     * Creates an empty tile.
     */
    public Tile() {
        // Mode 0 with no board, so draw paints nothing for this tile.
        this.done = false;
        this.visible = true;
        this.spin = 0;
        this.mode = 0;
    }

    /**
     * Constructor with board reference and position.
     * @param board Reference to the game board
     * @param type Tile type constant
     * @param rotation Rotation index
     * @param column Grid column position
     * @param row Grid row position
     */
    public Tile(BoardScreen board, int type, int rotation, int column, int row) {
        this.done = false;
        this.visible = true;
        this.spin = 0;
        this.board = board;
        this.mode = 1;
        this.type = type;
        this.column = column;
        this.row = row;
        this.rotation = rotation;
    }

    /**
     * Convert rotation flags to actual rotation degrees.
     * @param rotFlags Bitmask of rotation flags (0x01, 0x02, 0x04)
     * @return Rotation in degrees (0, 45, 90, 135, 180, 225, 270, 315)
     */
    public static int rotationOf(int rotFlags) {
        int rot = 0;
        // Each set bit adds its weight and bits above 0x04 are ignored. For example, 0x05 gives 45
        // + 180 = 225 and 0x07 gives 315.
        if ((rotFlags & 0x01) == 1) {
            rot += 45;
        }
        if ((rotFlags & 0x02) == 2) {
            rot += 90;
        }
        if ((rotFlags & 0x04) == 4) {
            rot += 180;
        }
        return rot;
    }

    /**
     * Render the tile on screen.
     * @param g The graphics context
     */
    public void draw(Graphics g) {
        // Render tile sprite based on mode and state
        if (mode == 1) {
            // Incoming wire is still active
            if (link != null && link.state != 4) {
                // Render the alternate frame set
                BoardScreen.sprites[type].paint(
                        g,
                        column * 21 + 10,
                        row * 21 + 10,
                        rotation + 8,
                        0);
            } else {
                // Render with tick-based animation
                BoardScreen.sprites[type].paint(
                        g,
                        column * 21 + 10,
                        row * 21 + 10,
                        rotation,
                        BoardScreen.sprites[type].valueAt(rotation, (int) (System.currentTimeMillis() & 0xFFFFFF)));
            }
        }

        // Handle spin animations (modes 3 and 4)
        if (mode == 3 || mode == 4) {
            // Modes 3 and 4 paint no sprite. This block runs after the paint step, so a return to
            // mode 1 shows from the next call.
            int spinIncrement;

            if (mode == 3) {
                // Spin forward
                if (type == 4) {
                    // Fixed point with 8 fraction bits: 0x0168 is 360 (92160 raw) and 0x00B4 is
                    // 180 (46080 raw), so type 4 steps twice as far per call.
                    spinIncrement = 0x0168 << 8;
                } else {
                    spinIncrement = 0x00B4 << 8;
                }
            } else {
                // Spin backward (negative)
                if (type == 4) {
                    spinIncrement = -(0x0168 << 8);
                } else {
                    spinIncrement = -(0x00B4 << 8);
                }
            }

            spin += spinIncrement;

            // Check if animation is complete
            if (Math.abs(spin - spinIncrement) < 0x0800) {
                // The test reads spin as it was before this call's step. 0x0800 is 8.0 in the same
                // fixed point, so the spin ends when the previous value was within 8 of zero.
                mode = 1;  // Transition to placed mode
                spin = 0;
            }
        }
    }

    /**
     * Update tile logic.
     * @param dt_ms Time elapsed since last update
     */
    public void update(int dt_ms) {
        // Overridden by subclasses
    }

    /**
     * Called when a wire reaches this tile.
     * @param wire Wire connecting to this tile
     */
    public void onConnect(Wire wire) {
        // Overridden by subclasses
    }

    /**
     * Factory method to create a tile from type.
     *
     * @param board Reference to the game board
     * @param type Tile type constant
     * @param rotation Rotation value
     * @param x Grid column position
     * @param y Grid row position
     * @return New Tile instance of the specified type, or null for invalid types
     */
    public static final Tile create(BoardScreen board, int type, int rotation, int x, int y) {
        // Paired types (2/3, 7/8, 9/10, 15/16) share a class and differ only in the stored type.
        switch (type) {
            case 0:
                return new Blocker(board, type, rotation, x, y);
            case 1:
                return new Emitter(board, type, rotation, x, y);
            case 2:
            case 3:
                return new Mirror(board, type, rotation, x, y);
            case 4:
                return new Mixer(board, type, rotation, x, y);
            case 5:
                return new Splitter(board, type, rotation, x, y);
            case 6:
                return new XFork(board, type, rotation, x, y);
            case 7:
            case 8:
                return new YFork(board, type, rotation, x, y);
            case 9:
            case 10:
                return new TFork(board, type, rotation, x, y);
            case 11:
                return new Prism(board, type, rotation, x, y);
            case 12:
                return new Target(board, type, rotation, x, y);
            case 13:
                return new Bomb(board, type, rotation, x, y);
            case 14:
                return new OneWay(board, type, rotation, x, y);
            case 15:
            case 16:
                return new Straight(board, type, rotation, x, y);
            case 17:
                // Type 17 is a plain Tile: update and onConnect do nothing and wires stays null.
                Tile t = new Tile(board, type, rotation, x, y);
                t.type = type;
                t.unconnected = false;
                t.mode = 1;
                return t;
            default:
                // Any other type, including negatives, yields null, so callers must check the
                // result.
                return null;
        }
    }
}
