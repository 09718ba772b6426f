/*
 * Target tiles pass a beam straight through and show when its colour equals their own. onConnect
 * records the arriving wire as the link and continues it in the same direction. update advances
 * the two timers and re-spawns the outgoing wire whenever the link is live but the output is
 * missing or finished. draw paints the target sprite and counts the tile as lit.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;

public final class Target extends Tile {
    /**
     * Both timers grow by the elapsed milliseconds on each update; pulse sets the sprite animation
     * value in draw.
     */
    private int pulse = 0;
    private int phase = 0;

    public Target(BoardScreen board, int type, int rotation, int x, int y) {
        super(board, type, rotation, x, y);
        this.wires = new Wire[1];
    }

    public Target() {
        this.pulse = 0;
        this.phase = 0;
    }

    public final void update(int dt_ms) {
        this.pulse += dt_ms;
        this.phase += dt_ms;
        // This re-emits only while the input is live (state below 4) and the output slot is empty
        // or at state 4 or higher. It uses the same angle-to-direction matching as onConnect, with
        // the link's colour.
        if (this.link != null && this.link.state < 4 && (this.wires[0] == null || this.wires[0].state >= 4)) {
            int nFlow = -1;
            if (Math.abs(ANGLES[5] - this.link.angle) < 2) {
                nFlow = 5;
            }
            if (Math.abs(ANGLES[3] - this.link.angle) < 2) {
                nFlow = 3;
            }
            if (Math.abs(ANGLES[7] - this.link.angle) < 2) {
                nFlow = 7;
            }
            if (Math.abs(ANGLES[1] - this.link.angle) < 2) {
                nFlow = 1;
            }
            if (Math.abs(ANGLES[2] - this.link.angle) < 2) {
                nFlow = 2;
            }
            if (Math.abs(ANGLES[0] - this.link.angle) < 2) {
                nFlow = 0;
            }
            if (Math.abs(ANGLES[6] - this.link.angle) < 2) {
                nFlow = 6;
            }
            if (Math.abs(ANGLES[4] - this.link.angle) < 2) {
                nFlow = 4;
            }
            if (nFlow != -1) {
                Wire.spawn(this.board, this, this.link.color, nFlow);
            }
        }
    }

    public final void onConnect(Wire wire) {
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
        // Colours are compared on their low 24 RGB bits only, so any higher bits are ignored; a
        // match pushes the backdrop at this cell.
        if ((this.link.color & 16777215) == (this.color & 16777215)) {
            BoardScreen.backdrop.applyForce(this.column, this.row, 0x14000);
        }
    }

    public final void draw(Graphics g) {
        // Cell centres are column*21+10 and row*21+10, so column 3 is drawn at x 73.
        BoardScreen.targetSprites[this.state].paint(g, this.column * 21 + 10, this.row * 21 + 10, 0, BoardScreen.targetSprites[this.state].valueAt(0, this.pulse));
        // Unlike onConnect, this compares the full colour ints. Each lit target adds to the shared
        // litCount on every draw and gets the frame 6 overlay.
        if (this.link != null && this.link.state != 0 && this.link.color == this.color) {
            BoardScreen.litCount++;
            BoardScreen.targetSprites[this.state].drawCell(g, this.column * 21 + 10, this.row * 21 + 10, 6);
        }
    }
}
