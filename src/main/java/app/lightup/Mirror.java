/*
 * Mirror tiles turn an arriving beam onto a new heading. The board hands a wire to onConnect,
 * which checks the wire's angle against the two faces accepted at this rotation. On a match it
 * records the wire as the input link and spawns a wire of the same colour along the mapped
 * direction; a wire that matches no face is marked blocked. Type 3 builds a two-sided variant with
 * two output slots that also accepts the faces of the opposite orientation, and update works only
 * for the one-sided type.
 */
package app.lightup;

public final class Mirror extends Tile {
    public Mirror(BoardScreen board, int type, int rotation, int column, int row) {
        super(board, type, rotation, column, row);
        // Type 3 starts powered and reserves a second output slot; the return skips the
        // single-slot setup below.
        if (type == 3) {
            this.wires = new Wire[2];
            this.powered = true;
            return;
        }
        this.wires = new Wire[1];
        this.powered = false;
    }

    public Mirror() {
    }

    public final void update(int dt_ms) {
        // This needs an input link and a first output wire, and it skips the two-sided type. The
        // first output wire then takes the colour of its next segment whenever the two differ.
        if (this.type != 3 && this.wires[0] != null && this.link != null && this.wires[0].color != this.wires[0].next.color) {
            this.wires[0].color = this.wires[0].next.color;
        }
    }

    public final void onConnect(Wire wire) {
        // -1 means no face matched, and angles match within a tolerance of less than 2 units. Each
        // rotation accepts two incoming angles: for example, at rotation 2 a wire whose angle is
        // within 1 of ANGLES[7] leaves along direction 1.
        int nFlow = -1;
        switch (this.rotation) {
        case 0:
            if (Math.abs(ANGLES[5] - wire.angle) < 2) {
                nFlow = 7;
            }
            if (Math.abs(ANGLES[3] - wire.angle) < 2) {
                nFlow = 1;
            }
            break;
        case 1:
            if (Math.abs(ANGLES[4] - wire.angle) < 2) {
                nFlow = 2;
            }
            if (Math.abs(ANGLES[6] - wire.angle) < 2) {
                nFlow = 0;
            }
            break;
        case 2:
            if (Math.abs(ANGLES[5] - wire.angle) < 2) {
                nFlow = 3;
            }
            if (Math.abs(ANGLES[7] - wire.angle) < 2) {
                nFlow = 1;
            }
            break;
        case 3:
            if (Math.abs(ANGLES[6] - wire.angle) < 2) {
                nFlow = 4;
            }
            if (Math.abs(ANGLES[0] - wire.angle) < 2) {
                nFlow = 2;
            }
            break;
        case 4:
            if (Math.abs(ANGLES[1] - wire.angle) < 2) {
                nFlow = 3;
            }
            if (Math.abs(ANGLES[7] - wire.angle) < 2) {
                nFlow = 5;
            }
            break;
        case 5:
            if (Math.abs(ANGLES[2] - wire.angle) < 2) {
                nFlow = 4;
            }
            if (Math.abs(ANGLES[0] - wire.angle) < 2) {
                nFlow = 6;
            }
            break;
        case 6:
            if (Math.abs(ANGLES[1] - wire.angle) < 2) {
                nFlow = 7;
            }
            if (Math.abs(ANGLES[3] - wire.angle) < 2) {
                nFlow = 5;
            }
            break;
        case 7:
            if (Math.abs(ANGLES[2] - wire.angle) < 2) {
                nFlow = 0;
            }
            if (Math.abs(ANGLES[4] - wire.angle) < 2) {
                nFlow = 6;
            }
            break;
        }
        // The two-sided type also accepts the pair of faces the one-sided table gives four
        // rotation steps further on (rotation 0 here matches case 4 above). A match here
        // overwrites any earlier result.
        if (this.type == 3) {
            switch (this.rotation) {
            case 0:
                if (Math.abs(ANGLES[1] - wire.angle) < 2) {
                    nFlow = 3;
                }
                if (Math.abs(ANGLES[7] - wire.angle) < 2) {
                    nFlow = 5;
                }
                break;
            case 1:
                if (Math.abs(ANGLES[2] - wire.angle) < 2) {
                    nFlow = 4;
                }
                if (Math.abs(ANGLES[0] - wire.angle) < 2) {
                    nFlow = 6;
                }
                break;
            case 2:
                if (Math.abs(ANGLES[1] - wire.angle) < 2) {
                    nFlow = 7;
                }
                if (Math.abs(ANGLES[3] - wire.angle) < 2) {
                    nFlow = 5;
                }
                break;
            case 3:
                if (Math.abs(ANGLES[2] - wire.angle) < 2) {
                    nFlow = 0;
                }
                if (Math.abs(ANGLES[4] - wire.angle) < 2) {
                    nFlow = 6;
                }
                break;
            case 4:
                if (Math.abs(ANGLES[5] - wire.angle) < 2) {
                    nFlow = 7;
                }
                if (Math.abs(ANGLES[3] - wire.angle) < 2) {
                    nFlow = 1;
                }
                break;
            case 5:
                if (Math.abs(ANGLES[4] - wire.angle) < 2) {
                    nFlow = 2;
                }
                if (Math.abs(ANGLES[6] - wire.angle) < 2) {
                    nFlow = 0;
                }
                break;
            case 6:
                if (Math.abs(ANGLES[5] - wire.angle) < 2) {
                    nFlow = 3;
                }
                if (Math.abs(ANGLES[7] - wire.angle) < 2) {
                    nFlow = 1;
                }
                break;
            case 7:
                if (Math.abs(ANGLES[6] - wire.angle) < 2) {
                    nFlow = 4;
                }
                if (Math.abs(ANGLES[0] - wire.angle) < 2) {
                    nFlow = 2;
                }
                break;
            }
        }
        // A matched wire becomes the single input link, replacing any earlier one, and the spawned
        // wire carries its colour unchanged.
        if (nFlow != -1) {
            this.unconnected = false;
            this.link = wire;
            Wire.spawn(this.board, this, wire.color, nFlow);
            return;
        }
        // When no face matched, the arriving wire is flagged as blocked and nothing is spawned.
        wire.blocked = true;
    }
}
