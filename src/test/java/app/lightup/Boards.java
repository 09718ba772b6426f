package app.lightup;

/** A board of the game's own pieces, run frame by frame without a screen. */
class Boards {
    /**
     * Direction index 0 to 7 as a grid step: 0 is one column right, 2 is one row down.
     */
    static final int[] DX = { 1, 1, 0, -1, -1, -1, 0, 1 };
    static final int[] DY = { 0, 1, 1, 1, 0, -1, -1, -1 };
    static final int RED = 0, GREEN = 1, BLUE = 2, WHITE = 3, YELLOW = 4, CYAN = 5;
    BoardScreen board;

    Boards() {
        TrailSystem.init();
        BoardScreen.freeBuild = false;
        board = new BoardScreen(null);
    }

    Tile put(int type, int col, int row, int rotation) {
        Tile t = board.ensureCell(type, rotation, col, row);
        board.needsRefresh = true;
        return t;
    }

    /** An emitter two cells before (col, row), shining at it in direction dir. */
    Tile shine(int col, int row, int dir, int colour) {
        // A type 1 piece turned to dir. Example: (2, 4) with dir 0 puts it at (0, 4).
        Tile t = put(1, col - 2 * DX[dir], row - 2 * DY[dir], dir);
        t.color = GameConstants.COLORS[colour];
        return t;
    }

    void run() {
        // 40 frames of 30 give 1200 of game time for beams to settle.
        for (int i = 0; i < 40; i++)
            board.updateFrame(30);
    }

    /** The live beam leaving a tile in a direction, or null. */
    static Wire beam(Tile t, int dir) {
        for (int i = 0; t.wires != null && i < t.wires.length; i++)
            if (t.wires[i] != null && t.wires[i].state < 4 && t.wires[i].direction == dir)
                return t.wires[i];
        return null;
    }

    static int live(Tile t) {
        int n = 0;
        for (int i = 0; t.wires != null && i < t.wires.length; i++)
            if (t.wires[i] != null && t.wires[i].state < 4)
                n++;
        return n;
    }

    /** A piece on a board of its own, after a beam has reached it travelling in direction dir. */
    static Tile reached(int type, int rotation, int dir, int colour) {
        Boards b = new Boards();
        // Placed at (2, 4) so the emitter two cells back still fits on the board in every
        // direction.
        Tile piece = b.put(type, 2, 4, rotation);
        b.shine(2, 4, dir, colour);
        b.run();
        return piece;
    }

    /** Where a piece sends a beam that reaches it travelling in direction dir: the directions out, as bits. */
    static int route(int type, int rotation, int dir, int colour) {
        Tile piece = reached(type, rotation, dir, colour);
        int out = 0;
        for (int d = 0; d < 8; d++)
            if (beam(piece, d) != null)
                out |= 1 << d;
        return out;
    }
}
