/*
 * Mixes beams: mixedColor ORs the colours of every live (state below 4), unblocked wire in the
 * first 64 Wire.pool slots that targets this tile. onConnect spawns the one outgoing wire when
 * none is live, and update recolours it whenever the mix changes. A wire that reachesFrom itself
 * is blocked instead, so a loop does not feed the mixer.
 */
package app.lightup;

/** The mixer: takes beams from several sides and sends one beam on in their colours ORed. */
public final class Mixer extends Tile {
    public Mixer(BoardScreen board, int type, int rotation, int column, int row) {
        super(board, type, rotation, column, row);
        this.wires = new Wire[1];
        this.multiInput = true;
    }

    public Mixer() {
    }

    private int mixedColor() {
        // Alpha starts opaque, so with no inputs the mix is 0xFF000000.
        int c = 0xFF000000;
        for (int i = 64; --i >= 0;) {
            Wire w = Wire.pool[i];
            if (w.state < 4 && w.target == this && !w.blocked) {
                c |= w.color;
            }
        }
        return c;
    }

    public final void update(int dt_ms) {
        if (this.wires[0] != null && this.wires[0].state < 4 && this.wires[0].color != mixedColor()) {
            this.wires[0].color = mixedColor();
            Wire.timeout = 600;
        }
    }

    public final void onConnect(Wire wire) {
        if (wire.reachesFrom(wire)) {
            wire.blocked = true;
            return;
        }
        if (this.wires[0] == null || this.wires[0].state >= 4) {
            this.unconnected = false;
            this.link = wire;
            Wire.spawn(this.board, this, mixedColor(), this.rotation);
        }
    }
}
