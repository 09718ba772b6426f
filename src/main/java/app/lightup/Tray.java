/*
 * Tray keeps the side palette of placeable pieces and, inside draw, both positions the cursor and
 * reacts to held keys. Each palette row maps to a piece type that has a stock count. Picking an
 * entry moves the cursor onto the board, creates the piece when the target cell is empty and sets
 * board state 3. A switch slot, reachable from the list only in freeBuild, toggles the type 1
 * tiles.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;

public final class Tray {
    /**
     * Both arrays have 18 slots, one for each type index 0 to 17 that Tile.create accepts.
     */
    int[] stock;  // Pieces in stock per piece type
    int[] types;  // Maps palette row to piece type
    int offset;    // First visible palette row
    int row;
    int total;     // Number of palette entries
    boolean onSwitch;  // True when the cursor is on the switch, off the palette list
    public int startX;
    final BoardScreen board;

    Tray(BoardScreen b) {
        board = b;
        stock = new int[18];
        types = new int[18];
        onSwitch = false;
        GameCanvas.resetState();
        // The palette starts 41 pixels in from the right edge of the clip width.
        startX = Game.clipWidth - 24 - 12 - 5;
    }

    /**
     * Adds one piece of type index {@code r} to the stock.
     */
    public final void addPiece(int r) {
        stock[r]++;
    }

    public final void draw(Graphics g) {
        // A negative row always puts the cursor on the switch.
        if (row < 0) {
            onSwitch = true;
        }
        if (onSwitch) {
            board.cursorX = startX;
            board.cursorY = 168;
        } else {
            board.cursorX = startX;
            board.cursorY = (this.row * 21) - (this.offset * 21);
        }
        g.setColor(65280);
        // Key bit 16, key bit 32 or a board move confirms the current entry, or toggles the tiles
        // when on the switch.
        if (GameCanvas.isKeyHeld(16) || GameCanvas.isKeyHeld(32) || board.moved) {
            if (!onSwitch) {
                // After a board move the piece goes to the hovered cell; otherwise it goes to the
                // last column at the palette row's visible position.
                if (board.moved) {
                    row = 0;
                    ((int[]) null)[0] = 0;
                    ((int[]) null)[1] = 0;
                    ((int[]) null)[2] = 0;
                    ((int[]) null)[3] = 0;
                    board.cursorCol = board.hoverCol;
                    board.cursorRow = board.hoverRow;
                } else {
                    board.cursorCol = BoardScreen.gridCols - 1;
                    this.board.cursorRow = this.row - this.offset;
                }
                this.board.cursorX = (this.board.cursorCol * 21) + 2;
                this.board.cursorY = this.board.cursorRow * 21;
                // Carrying happens only on an empty cell (mode 0), and the tile that ensureCell
                // makes there is coloured 16711680.
                if (this.board.cells[this.board.cursorCol][this.board.cursorRow].mode != 0) {
                    this.board.carrying = false;
                } else {
                    this.board.carrying = true;
                }
                this.board.pieceType = types[this.row];
                this.board.pieceRot = 0;
                if (this.board.carrying) {
                    this.board.ensureCell(types[this.row], 0, this.board.cursorCol, this.board.cursorRow).color = 16711680;
                }
                int i = types[this.row];
                // Stock is decremented on every pick, whether or not a tile was placed.
                this.stock[i] = this.stock[i] - 1;
                this.board.state = 3;
                return;
            }
            for (int y = 0; y < BoardScreen.gridRows; y++) {
                for (int x = 0; x < BoardScreen.gridCols; x++) {
                    // Showing a tile starts a 2000 ms countdown and suspends the board. Hiding one
                    // whose output wire is still active (state below 4) ends that wire, drops it
                    // and rebuilds the paths.
                    if (this.board.cells[x][y].type == 1) {
                        this.board.cells[x][y].visible = !this.board.cells[x][y].visible;
                        if (this.board.cells[x][y].visible) {
                            BoardScreen.countdown = 2000;
                            BoardScreen.countdownActive = true;
                            this.board.suspended = true;
                        }
                        if (!this.board.cells[x][y].visible && this.board.cells[x][y].wires[0] != null && this.board.cells[x][y].wires[0].state < 4) {
                            this.board.cells[x][y].wires[0].state = 4;
                            this.board.cells[x][y].wires[0] = null;
                            this.board.needsRefresh = true;
                            Wire.refreshPaths();
                        }
                    }
                }
            }
        }
        // Key bits 4 and 8 leave the tray for column 0 or the last column, keeping the row's
        // visible position clamped to 0.
        if (GameCanvas.isKeyHeld(4)) {
            this.board.state = 0;
            this.board.cursorCol = 0;
            this.board.cursorRow = this.row - this.offset;
            if (this.board.cursorRow < 0) {
                this.board.cursorRow = 0;
            }
            this.board.cursorX = (this.board.cursorCol * 21) + 2;
            this.board.cursorY = this.board.cursorRow * 21;
            this.onSwitch = false;
            return;
        }
        if (GameCanvas.isKeyHeld(8)) {
            this.board.state = 0;
            this.board.cursorCol = BoardScreen.gridCols - 1;
            this.board.cursorRow = this.row - this.offset;
            if (this.board.cursorRow < 0) {
                this.board.cursorRow = 0;
            }
            this.board.cursorX = (this.board.cursorCol * 21) + 2;
            this.board.cursorY = this.board.cursorRow * 21;
            this.onSwitch = false;
            return;
        }
        if (!this.onSwitch) {
            if (GameCanvas.isKeyHeld(1)) {
                if (this.row - this.offset <= 3 && this.total - this.offset > 7 && this.offset > 0) {
                    this.offset--;
                }
                this.row--;
                if (this.row < 0) {
                    // Past the top, freeBuild moves to the switch; otherwise the selection wraps
                    // to the last entry with the last eight rows shown.
                    if (BoardScreen.freeBuild) {
                        this.onSwitch = true;
                        this.row = 0;
                    } else {
                        this.row = this.total - 1;
                        this.offset = this.total - 8;
                    }
                }
            }
            if (GameCanvas.isKeyHeld(2)) {
                // Scrolling keeps the selection near visible row 3. With total 10, offset 0 and
                // row 3, moving down sets offset to 1 and row to 4, so the selection stays at
                // visible row 3.
                if (this.row - this.offset >= 3 && this.total - this.offset > 8) {
                    this.offset++;
                }
                this.row++;
                if (this.row >= this.total) {
                    // Past the end in freeBuild, row is left at total, and the final range check
                    // resets it to 0.
                    if (BoardScreen.freeBuild) {
                        this.onSwitch = true;
                    } else {
                        this.row = 0;
                        this.offset = 0;
                    }
                }
            }
        } else if (this.row >= 0 && this.total > 0) {
            if (GameCanvas.isKeyHeld(1)) {
                this.row = this.total - 1;
                this.offset = this.total - 8;
                this.onSwitch = false;
            } else if (GameCanvas.isKeyHeld(2)) {
                this.row = 0;
                this.offset = 0;
                this.onSwitch = false;
            }
        }
        // Lists shorter than eight rows never scroll, since the offset total-8 would be negative
        // there.
        if (this.total < 8) {
            this.offset = 0;
        }
        if (this.row > this.total - 1) {
            this.row = 0;
        }
    }
}
