/*
 * Straight tiles let a beam pass through with its direction and colour unchanged, using one output
 * slot.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;

public final class Straight extends Tile {
    public Straight(BoardScreen board, int type, int rotation, int column, int row) {
        super(board, type, rotation, column, row);
        this.wires = new Wire[1];
    }

    public Straight() {
    }

    public final void onConnect(Wire wire) {
        // The arriving angle is compared with all eight ANGLES entries within a tolerance under 2,
        // and the matching index becomes the outgoing direction, so a wire near ANGLES[3] leaves
        // along direction 3. With no match, no link is set and the wire is left as it is.
        int nFlow = -1;
        if (Math.abs(ANGLES[5] - wire.angle) < 2) {
            nFlow = 5;
        }
        if (Math.abs(ANGLES[3] - wire.angle) < 2) {
            nFlow = 3;
        }
        if (Math.abs(ANGLES[7] - wire.angle) < 2) {
            nFlow = 7;
        }
        if (Math.abs(ANGLES[1] - wire.angle) < 2) {
            nFlow = 1;
        }
        if (Math.abs(ANGLES[2] - wire.angle) < 2) {
            nFlow = 2;
        }
        if (Math.abs(ANGLES[0] - wire.angle) < 2) {
            nFlow = 0;
        }
        if (Math.abs(ANGLES[6] - wire.angle) < 2) {
            nFlow = 6;
        }
        if (Math.abs(ANGLES[4] - wire.angle) < 2) {
            nFlow = 4;
        }
        if (nFlow != -1) {
            this.link = wire;
            Wire.spawn(this.board, this, wire.color, nFlow);
        }
    }

    public final void draw(Graphics g) {
    }
}
