/*
 * A junction tile that splits an arriving wire in two: onConnect matches the wire's angle against
 * the directions accepted for the tile's rotation and spawns two wires of the same colour along
 * the chosen exits, or blocks the wire when nothing matches. Type 10 accepts two incoming
 * directions per rotation, and in both cases one exit equals the rotation index; other types
 * accept one. The tile has no per-frame behaviour.
 */
package app.lightup;

public final class TFork extends Tile {
	
	public TFork(final BoardScreen bs, final int type, final int rotation, final int column, final int row) {
		super(bs, type, rotation, column, row);
		this.wires = new Wire[2];
	}
	
	public TFork() {	}
	
	public final void onConnect(final Wire p) {
		// Exit indices; both stay -1 when no accepted direction matches, including any rotation
		// outside 0 to 7.
		int c1 = -1, c2 = -1;
		
		// For type 10 the exits are the rotation index and the matched angle's index. Other types
		// need ANGLES[(rotation+4)%8], with exits at that index plus and minus 2, mod 8; rotation
		// 1 accepts ANGLES[5] and spawns 7 and 3.
		switch (this.rotation) {
		
		case 0:
			if (this.type == 10) {
				// A match means the angles differ by less than 2.
				if (Math.abs(GameConstants.ANGLES[6] - p.angle) < 2) {
					c1 = 0;
					c2 = 6;
				} else if (Math.abs(GameConstants.ANGLES[2] - p.angle) < 2) {
					c1 = 0;
					c2 = 2;
				}
			} else if (Math.abs(GameConstants.ANGLES[4] - p.angle) < 2) {
				c1 = 6;
				c2 = 2;
			}
			break;
		
		case 1:
			if (this.type == 10) {
				if (Math.abs(GameConstants.ANGLES[3] - p.angle) < 2) {
					c1 = 1;
					c2 = 3;
				}
				else if (Math.abs(GameConstants.ANGLES[7] - p.angle) < 2) {
					c1 = 1;
					c2 = 7;
				}
			}
			else if (Math.abs(GameConstants.ANGLES[5] - p.angle) < 2) {
				c1 = 7;
				c2 = 3;
			}
			break;
		
		case 2:
			if (this.type == 10) {
				if (Math.abs(GameConstants.ANGLES[4] - p.angle) < 2) {
					c1 = 4;
					c2 = 2;
				}
				else if (Math.abs(GameConstants.ANGLES[0] - p.angle) < 2) {
					c1 = 0;
					c2 = 2;
				}
			}
			else if (Math.abs(GameConstants.ANGLES[6] - p.angle) < 2) {
				c1 = 4;
				c2 = 0;
			}
			break;
		
		case 3:
			if (this.type == 10) {
				if (Math.abs(GameConstants.ANGLES[1] - p.angle) < 2) {
					c1 = 3;
					c2 = 1;
				}
				else if (Math.abs(GameConstants.ANGLES[5] - p.angle) < 2) {
					c1 = 3;
					c2 = 5;
				}
			}
			else if (Math.abs(GameConstants.ANGLES[7] - p.angle) < 2) {
				c1 = 5;
				c2 = 1;
			}
			break;
		
		case 4:
			if (this.type == 10) {
				if (Math.abs(GameConstants.ANGLES[2] - p.angle) < 2) {
					c1 = 4;
					c2 = 2;
				}
				else if (Math.abs(GameConstants.ANGLES[6] - p.angle) < 2) {
					c1 = 4;
					c2 = 6;
				}
			}
			else if (Math.abs(GameConstants.ANGLES[0] - p.angle) < 2) {
				c1 = 2;
				c2 = 6;
			}
			break;
		
		case 5:
			if (this.type == 10) {
				if (Math.abs(GameConstants.ANGLES[7] - p.angle) < 2) {
					c1 = 5;
					c2 = 7;
				}
				else if (Math.abs(GameConstants.ANGLES[3] - p.angle) < 2) {
					c1 = 3;
					c2 = 5;
				}
			}
			else if (Math.abs(GameConstants.ANGLES[1] - p.angle) < 2) {
				c1 = 7;
				c2 = 3;
			}
			break;
		
		case 6:
			if (this.type == 10) {
				if (Math.abs(GameConstants.ANGLES[4] - p.angle) < 2) {
					c1 = 4;
					c2 = 6;
				}
				else if (Math.abs(GameConstants.ANGLES[0] - p.angle) < 2) {
					c1 = 0;
					c2 = 6;
				}
			}
			else if (Math.abs(GameConstants.ANGLES[2] - p.angle) < 2) {
				c1 = 0;
				c2 = 4;
			}
			break;
		
		case 7:
			if (this.type == 10) {
				if (Math.abs(GameConstants.ANGLES[1] - p.angle) < 2) {
					c1 = 1;
					c2 = 7;
				}
				else if (Math.abs(GameConstants.ANGLES[5] - p.angle) < 2) {
					c1 = 5;
					c2 = 7;
				}
			}
			else if (Math.abs(GameConstants.ANGLES[3] - p.angle) < 2) {
				c1 = 5;
				c2 = 1;
			}
			break;
		}
		
		// The arriving wire is recorded even when it is then blocked.
		this.link = p;
		if (c1 == -1 && c2 == -1) { p.blocked = true; return; }
		// Both new wires start from this tile with the arriving colour, one per exit index.
		Wire.spawn(this.board, this, p.color, c1);
		Wire.spawn(this.board, this, p.color, c2);
	}
	
	public final void update(int delta) {	}
	
}
