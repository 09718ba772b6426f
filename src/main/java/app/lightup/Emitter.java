/*
 * Drives one light-source tile. While visible, it spawns a new beam through Wire.spawn whenever
 * its wire is missing or has state 4 or above. Otherwise it hands the live wire to
 * BoardScreen.addSprite about once a second. While hidden, it sets a live wire's state to 5.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;

/** The emitter: a fixed light source that keeps its beam while visible. */
public final class Emitter extends Tile {
    private int pulse;

    public Emitter(BoardScreen board, int type, int rotation, int column, int row) {
        super(board, type, rotation, column, row);
        this.wires = new Wire[1];
    }

    public Emitter() {
    }

    public final void update(int dt_ms) {
        if (!this.visible) {
            if (this.wires[0] != null && this.wires[0].state < 4) {
                this.wires[0].state = 5;
            }
            return;
        }
        if (this.wires[0] == null || this.wires[0].state >= 4) {
            Wire.spawn(this.board, this, this.color, this.rotation);
        } else if ((this.pulse += dt_ms) > 1000) {
            this.pulse = 0;
            BoardScreen.addSprite(this.wires[0]);
        }
    }

    public final void draw(Graphics g) {
        // Each cell is 21 pixels and the +10 centres the sprite; while visible the frame index is
        // offset by 8.
        BoardScreen.emitterSprites[this.state].paint(g, this.column * 21 + 10, this.row * 21 + 10, this.visible ? this.rotation + 8 : this.rotation, 0);
    }
}
