package app.lightup;

/** The X fork: the beam travelling at ANGLES[(rotation + 4) & 7] goes on straight and to both sides. */
public final class XFork extends Tile {
    public XFork(BoardScreen board, int type, int rotation, int column, int row) {
        super(board, type, rotation, column, row);
        this.wires = new Wire[3];
    }

    public XFork() {
    }

    public final void onConnect(Wire wire) {
        // The beam must travel opposite the rotation. Example: rotation 1 gives d = 5, with
        // outputs 5, 7 and 3. A rejected beam is blocked, though link is still set.
        int d = (this.rotation + 4) & 7;
        this.link = wire;
        if (Math.abs(ANGLES[d] - wire.angle) >= 2) {
            wire.blocked = true;
            return;
        }
        Wire.spawn(this.board, this, wire.color, d);
        Wire.spawn(this.board, this, wire.color, (d + 2) & 7);
        Wire.spawn(this.board, this, wire.color, (d + 6) & 7);
    }
}
