/*
 * Runs the puzzle board: a grid of Tile objects indexed [col][row], plus a background starfield, a
 * cloth-like backdrop mesh, wire sparks and a piece tray. updateFrame advances the stars, wires,
 * cloth physics, live tiles and the level-end countdown. render draws every layer, checks whether
 * litCount has reached targetCount, and then runs the keyboard state machine held in `state`. In
 * that machine, 0 moves a cursor, 1 edits a picked-up piece, 2 hands control to the tray, and 3
 * carries a piece from cell to cell. Most counters, flags and sprite buffers are static and shared
 * with PlayScreen, Wire and Tray. Positions use fixed point with 10 fractional bits (1024 = 1
 * pixel).
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen implements GameConstants {
	/**
	 * Set when a pointer hover lands on an empty cell (mode 0), cleared when state 3 places the
	 * piece; while true, render keeps the hover cell instead of clearing it.
	 */
	boolean moved = false;
	boolean ready = false;
	/**
	 * Shared mesh behind the board; scale 0 runs the settling spring pass in updateFrame, scale 1
	 * pulls every node toward targetX/targetY.
	 */
	public static ClothGrid backdrop;
	/**
	 * Board size in cells; the constructor forces it back to 6x9, giving a 126x189 pixel board at
	 * 21 pixels per cell.
	 */
	public static int gridCols = 6;
	public static int gridRows = 9;
	public Tile[][] cells;
	public static Tile[] targets = new Tile[16];
	public static Tile[] emitters = new Tile[16];
	public static Image[] icons = new Image[2];
	public static Renderer[] sprites;
	public static Renderer[] targetSprites = new Renderer[8];
	public static Renderer[] emitterSprites = new Renderer[8];
	public static Renderer cursorArrows;
	public static Renderer selectSprite;
	public static Renderer plainSprite;
	public static Image floorImage;
	/**
	 * When true, type-1 tiles are created hidden, and the tray can be entered with zero stock,
	 * which focuses the switch box drawn by render.
	 */
	public static boolean freeBuild = true;
	public ParticleField overlay;
	/**
	 * Logical cursor cell; cursorX/cursorY are pixel positions that ease toward col*21+2 and
	 * row*21 each frame.
	 */
	public int cursorCol = 2;
	public int cursorRow = 2;
	public int cursorX;
	public int cursorY;
	/**
	 * Type and rotation of the piece held in states 1 and 3; rotation stays in 0..7.
	 */
	public int pieceType = 0;
	public int pieceRot = 0;
	public int state;
	/**
	 * Asks the end of the next updateFrame for one Wire.updateAll pass, then clears itself.
	 */
	public boolean needsRefresh = false;
	/**
	 * While true, render skips the whole input state machine and cursor drawing.
	 */
	public boolean suspended = false;
	/**
	 * When active, countdown is reduced by each frame's elapsed value; reaching zero ends the
	 * level in updateFrame.
	 */
	public static boolean countdownActive = false;
	public static int countdown = 0;
	public static int emitterCount;
	public static int targetCount;
	public static int litCount;
	public Tray tray;
	/**
	 * Star state for 192 stars; positions are fixed point centred on the screen middle, and
	 * starColor holds a grey with the same value in all three bytes.
	 */
	private static int[] starX;
	private static int[] starY;
	private static int[] starVx;
	public static int[] starVy;
	private static int[] starSpeed;
	private static int[] starColor;
	/**
	 * Outside warp, star x velocity is multiplied by warpFactor>>10 (64 at 65536); in warp it is
	 * reset to 16384 and grows every frame, shortening each star's inward scale factor.
	 */
	public static int warpFactor = 65536;
	public static boolean warpMode = false;
	private static boolean inited = false;
	/**
	 * Colour copied from the tile being picked up and reapplied to every tile rebuilt from the
	 * held piece.
	 */
	private int pieceData;
	/**
	 * True while the held piece has a real tile in the cursor's cell, which must be removed before
	 * the cursor moves away.
	 */
	boolean carrying;
	/**
	 * Cell under the last pointer press, or -1 when none; a valid pair makes state 3 drop the
	 * piece.
	 */
	int hoverCol = -1;
	int hoverRow = -1;
	/**
	 * Ring buffer of 256 sparks running along wires; spriteCursor is the next slot to overwrite.
	 */
	private static int[] spriteX;
	private static int[] spriteY;
	private static int[] spriteDx;
	private static int[] spriteDy;
	private static Wire[] spriteObjs;
	private static int spriteCursor;
	/**
	 * Slide offsets for the tray (X) and the timer bar (Y), in fixed point; they start at 51200
	 * (50 px) and decay toward 0 in render.
	 */
	private int scrollY = 51200;
	private int scrollX = 51200;
	/**
	 * Frame counter used only to crawl the stripes in the timer bar.
	 */
	private int frameCount = 0;

	/**
	 * Scatters all 192 stars inside the half-screen box with speed 900..1010 and velocity 30..256;
	 * in warp mode each velocity axis is also given a random sign.
	 */
	private static void initStarfield() {
		starX = new int[192];
		starY = new int[192];
		starVx = new int[192];
		starVy = new int[192];
		starSpeed = new int[192];
		starColor = new int[192];
		int n = 192;
		while (--n >= 0) {
			starSpeed[n] = MathUtil.random(900, 1010);
			starX[n] = MathUtil.random(-Game.fixedHalfWidth, Game.fixedHalfWidth);
			starY[n] = MathUtil.random(-Game.fixedHalfHeight, Game.fixedHalfHeight);
			starVx[n] = MathUtil.random(30, 256);
			starVy[n] = MathUtil.random(30, 256);
			if (BoardScreen.warpMode) {
				starSpeed[n] = MathUtil.random(900, 1010);
				if (MathUtil.random(0, 2) == 0) {
					starVx[n] = -starVx[n];
				}
				if (MathUtil.random(0, 2) == 0) {
					starVy[n] = -starVy[n];
				}
			}
			int v = MathUtil.random(0, 255);
			starColor[n] = v | v << 8 | v << 16;
		}
	}

	/**
	 * Points each star's velocity along its own position (position>>8), so warp streaks radiate
	 * from the centre; warpFactor gets the same value on every pass.
	 */
	public static void enableWarp() {
		BoardScreen.warpMode = true;
		int n = 192;
		while (--n >= 0) {
			starSpeed[n] = MathUtil.random(900, 1010);
			starVx[n] = starX[n] >> 8;
			starVy[n] = starY[n] >> 8;
			BoardScreen.warpFactor = 16384;
		}
	}

	/**
	 * Gives every cell a Tile object so later code can read cells[c][r].mode without null checks,
	 * then resets the shared backdrop, starfield, trails and wire pool.
	 */
	public BoardScreen(GameCanvas canvas) {
		gridCols = 6;
		gridRows = 9;
		tray = new Tray(this);
		cells = new Tile[gridCols][gridRows];
		for (int r = 0; r < gridRows; ++r) {
			for (int c = 0; c < gridCols; ++c) {
				cells[c][r] = null;
				cells[c][r] = new Tile();
			}
		}
		backdrop = new ClothGrid();
		BoardScreen.initStarfield();
		TrailSystem.deactivateAll();
		Wire.initPool();
	}

	/**
	 * Only a cell in mode 0 is replaced by a freshly created tile. Any other cell is returned
	 * unchanged, ignoring type and rot, which is why the rotate code calls removeCell first.
	 */
	public final Tile ensureCell(int type, int rot, int col, int row) {
		if (cells[col][row].mode == 0) {
			cells[col][row] = Tile.create(this, type, rot, col, row);
			cells[col][row].rotation = rot;
			if (type == 1 && freeBuild) {
				cells[col][row].visible = false;
			}
		}
		return cells[col][row];
	}

	/**
	 * Sets state 5 on every non-null wire of an occupied tile, then sets the cell to mode 0; the
	 * Tile object stays in the array until the next ensureCell replaces it.
	 */
	private void removeCell(int col, int row) {
		if (cells[col][row].mode != 0 && cells[col][row].wires != null) {
			int i = -1;
			while (true) {
				++i;
				if (i > cells[col][row].wires.length - 1) {
					break;
				}
				if (cells[col][row].wires[i] == null) {
					continue;
				}
				cells[col][row].wires[i].state = 5;
			}
		}
		cells[col][row].mode = 0;
	}

	/**
	 * Advances one frame in a fixed order: stars, wires and scrolling, backdrop mesh, tiles in
	 * mode 1, the countdown, and finally a pending wire refresh.
	 */
	public final void updateFrame(int elapsed) {
		int n = 192;
		while (--n >= 0) {
			int ox = starX[n];
			int oy = starY[n];
			int vx = starVx[n];
			if (!warpMode) {
				// Outside warp, both axes step by vx: x by vx*elapsed>>7 and y by twice that. For
				// example, vx 100 becomes 6400, and elapsed 20 moves x by 1000 (~1 px) and y by
				// 2000.
				vx *= warpFactor >> 10;
			}
			if (warpMode) {
				// Scales the position toward the centre by (speed - warpFactor>>11)/1024. With
				// speed 1000 and warpFactor 16384 the factor is 992/1024, so the star moves about
				// 3% inward; four times the step is stored as the streak length used by render.
				int nx = starX[n] * (starSpeed[n] - (warpFactor >> 11)) >> 10;
				int ny = starY[n] * (starSpeed[n] - (warpFactor >> 11)) >> 10;
				starVx[n] = starX[n] - nx << 2;
				starVy[n] = starY[n] - ny << 2;
				starX[n] = nx;
				starY[n] = ny;
				warpFactor += 10;
			} else {
				starX[n] += vx * elapsed >> 7;
				starY[n] += vx * elapsed >> 6;
			}
			boolean reset;
			// The reset test uses the position from before this frame's move. Outside warp a star
			// resets once it leaves the half-screen box; in warp it resets within 2048 (2 px) of
			// the centre.
			if (!warpMode) {
				reset = (ox > Game.fixedWidth >> 1 || oy > (Game.fixedHeight >> 1) || ox < -Game.fixedWidth >> 1 || oy < -Game.fixedHeight >> 1);
			} else {
				reset = MathUtil.approxDistance(ox, oy, 0, 0) < 2048;
			}
			if (reset) {
				if (warpMode) {
					starX[n] = 0;
					starY[n] = 0;
					starVx[n] = MathUtil.random(30, 256);
					starVy[n] = MathUtil.random(30, 256);
					starSpeed[n] = MathUtil.random(900, 1010);
					if (MathUtil.random(0, 2) == 0) {
						starVx[n] = -starVx[n];
					}
					if (MathUtil.random(0, 2) == 0) {
						starVy[n] = -starVy[n];
					}
					// Respawns around the centre at velocity<<9, so 30..256 gives an offset of
					// roughly 15..128 px on each axis.
					starX[n] += starVx[n] << 9;
					starY[n] += starVy[n] << 9;
				} else {
					// Outside warp the star re-enters from the left edge or the top edge with no
					// vertical velocity.
					if (MathUtil.random(0, 2) == 0) {
						starX[n] = -Game.fixedHalfWidth;
						starY[n] = MathUtil.random(-Game.fixedHalfHeight, Game.fixedHalfHeight);
					} else {
						starX[n] = MathUtil.random(-Game.fixedHalfWidth, Game.fixedHalfWidth);
						starY[n] = -Game.fixedHalfHeight;
					}
					starSpeed[n] = MathUtil.random(900, 1010);
					starVx[n] = MathUtil.random(30, 256);
					starVy[n] = 0;
				}
			}
		}
		Wire.step(elapsed);
		PlayScreen.scroll(elapsed);
		// Once PlayScreen has been in state 2 for more than 4000 ticks, the mesh switches to
		// pulling toward the screen centre.
		if (BoardScreen.backdrop.scale == 0 && PlayScreen.state == 2 && PlayScreen.stateTicks > 4000) {
			BoardScreen.backdrop.scale = 1;
			BoardScreen.backdrop.targetX = Game.halfWidth;
			BoardScreen.backdrop.targetY = Game.halfHeight;
		}
		ClothGrid cloth;
		switch ((cloth = BoardScreen.backdrop).scale) {
		case 0: {
			ClothGrid g = cloth;
			int r = 0;
			while (r < ClothGrid.rows) {
				int[] rawRow = g.forceX[r];
				int[] rawColRow = g.forceY[r];
				int[] xRow = g.posX[r];
				int[] yRow = g.posY[r];
				boolean[] activeRow = g.active[r];
				int c = 0;
				while (c < ClothGrid.cols) {
					// Nodes flagged active are settled and skipped. Others add pos>>cellSize to
					// their force, damp it by 987/1024 (about 0.964) and move against it.
					if (!activeRow[c]) {
						int px = xRow[c];
						int py = yRow[c];
						int fx = rawRow[c];
						int fy = rawColRow[c];
						int nx = fx + (px >> ClothGrid.cellSize);
						int ny = fy + (py >> ClothGrid.cellSize);
						int dampedX = nx * 987 >> 10;
						int dampedY = ny * 987 >> 10;
						int newPosX = px - dampedX;
						int newPosY = py - dampedY;
						// A node pushed past the half-extent is clamped, hands half its force to
						// the neighbour on that side and keeps a quarter of its own.
						if (Math.abs(newPosX) > ClothGrid.halfWidth) {
							if (newPosX < 0) {
								newPosX = -ClothGrid.halfWidth;
								g.addForce(c - 1, r, dampedX >> 1, dampedY >> 1);
							} else {
								newPosX = ClothGrid.halfWidth;
								g.addForce(c + 1, r, dampedX >> 1, dampedY >> 1);
							}
							dampedX >>= 2;
						}
						if (Math.abs(newPosY) > ClothGrid.halfHeight) {
							if (newPosY < 0) {
								newPosY = -ClothGrid.halfHeight;
								g.addForce(c, r - 1, dampedX >> 1, dampedY >> 1);
							} else {
								newPosY = ClothGrid.halfHeight;
								g.addForce(c, r + 1, dampedX >> 1, dampedY >> 1);
							}
							dampedY >>= 2;
						}
						int totalForce = Math.abs(newPosX) + Math.abs(newPosY) + Math.abs(dampedX) + Math.abs(dampedY);
						// Once position plus force falls below stiffness, the node is zeroed and
						// flagged active, so this pass skips it until the flag is cleared again.
						if (totalForce < ClothGrid.stiffness) {
							newPosX = newPosY = dampedX = dampedY = 0;
							activeRow[c] = true;
						}
						xRow[c] = newPosX;
						yRow[c] = newPosY;
						rawRow[c] = dampedX;
						rawColRow[c] = dampedY;
					}
					++c;
				}
				++r;
			}
			break;
		}
		case 1: {
			int px = BoardScreen.backdrop.targetX;
			int py = BoardScreen.backdrop.targetY;
			int tx = px;
			ClothGrid g = cloth;
			int originX = 0;
			int originY = 0;
			g.frame += PlayScreen.frameDelta;
			int r = 0;
			while (r < ClothGrid.rows) {
				int c = 0;
				while (c < ClothGrid.cols) {
					// originX is advanced before use, so column c rests at (c+1)*cellWidth in
					// fixed point, and it is zeroed again at the end of each row.
					originX += ClothGrid.cellWidth << 10;
					int gx = originX;
					int gy = originY;
					int dx = tx << 10;
					int dy = py << 10;
					int dist = MathUtil.approxDistance(dx, dy, gx + g.posX[r][c], gy + g.posY[r][c]);
					// Keeps dist>>10 at least 1 so the two divisions below cannot divide by zero;
					// nx and ny end up as a direction of roughly 1024 length.
					if (dist < 1024) {
						dist = 1024;
					}
					int nx = -((tx << 10) - (gx + g.posX[r][c])) / (dist >> 10);
					int ny = -((py << 10) - (gy + g.posY[r][c])) / (dist >> 10);
					int decel;
					// Pull strength falls off linearly with distance, starting at 6144 beyond 100
					// px and 12288 closer in. It is then scaled by g.frame/3000, so the pull ramps
					// up the longer scale 1 runs.
					if (dist > 102400) {
						decel = 6144 - dist * 6144 / 358400;
					} else {
						decel = 12288 - dist * 12288 / 358400;
					}
					decel *= 1024 * g.frame / 3000;
					int move = decel >> 10;
					int snap = 15360;
					dist = MathUtil.approxDistance(tx << 10, py << 10, gx + g.posX[r][c], gy + g.posY[r][c]);
					// Nodes within 15360 (15 px) of the target snap onto it exactly.
					if (Math.abs(dist) < snap) {
						g.posX[r][c] = (tx << 10) - gx;
						g.posY[r][c] = (py << 10) - gy;
					} else {
						g.posX[r][c] -= nx * move >> 10;
						g.posY[r][c] -= ny * move >> 10;
					}
					// Clearing active lets the spring pass work on every node again if scale
					// returns to 0.
					g.active[r][c] = false;
					++c;
				}
				originX = 0;
				originY += ClothGrid.cellHeight << 10;
				++r;
			}
			break;
		}
		}
		for (int r = 0; r < gridRows; ++r) {
			for (int c = 0; c < gridCols; ++c) {
				if (cells[c][r].mode == 1) {
					cells[c][r].update(elapsed);
				}
			}
		}
		// When the countdown expires, wires are refreshed and PlayScreen moves to state 2 if
		// litCount matches targetCount, otherwise to state 6. litCount is the value left by the
		// last render.
		if (BoardScreen.countdownActive) {
			if (BoardScreen.countdown > 0) {
				BoardScreen.countdown -= elapsed;
			} else {
				BoardScreen.countdownActive = false;
				BoardScreen.countdown = 0;
				boolean allPlaced = litCount == BoardScreen.targetCount;
				if (allPlaced) {
					Wire.updateAll(this);
					Wire.timeout = 0;
					PlayScreen.setState(2);
					state = 0;
				} else {
					Wire.updateAll(this);
					Wire.timeout = 0;
					PlayScreen.setState(6);
					state = 0;
				}
			}
		}
		if (needsRefresh) {
			Wire.updateAll(this);
			needsRefresh = false;
		}
	}

	/**
	 * Only drops the spark references; spriteCursor and the position arrays are left as they are.
	 */
	public static final void clearSprites() {
		if (spriteObjs != null) {
			int s = 0;
			while (s < 256) {
				spriteObjs[s] = null;
				++s;
			}
		}
	}

	public static final void addSprite(Wire s) {
		// Speed is 4..8 px per frame in fixed point, applied on each axis toward the wire's end,
		// or 0 on an axis where start and end match.
		int speed = MathUtil.random(4, 8) << 10;
		Wire spark = s;
		if (spriteX == null) {
			spriteX = new int[256];
			spriteY = new int[256];
			spriteDx = new int[256];
			spriteDy = new int[256];
			spriteObjs = new Wire[256];
		}
		int idx = spriteCursor;
		spriteX[idx] = spark.startX;
		spriteY[idx] = spark.startY;
		int rand = MathUtil.random(-2, 2) << 10;
		int vx = 0;
		int vy = 0;
		int absSpeed = speed;
		if (absSpeed < 0) {
			absSpeed = -absSpeed;
		}
		if (spark.startX < spark.endX) {
			vx = absSpeed;
		} else if (spark.startX > spark.endX) {
			vx = -absSpeed;
		}
		if (spark.startY < spark.endY) {
			vy = absSpeed;
		} else if (spark.startY > spark.endY) {
			vy = -absSpeed;
		}
		// Adds a -2..2 px sideways jitter: perpendicular to the wire's angle for diagonals, or on
		// the other axis for straight wires. The spark then starts four steps ahead of the wire
		// start.
		if (vx != 0 && vy != 0) {
			spriteX[idx] += MathUtil.cos(GameConstants.ANGLES[spark.direction] + 90) * rand >> 10;
			spriteY[idx] += MathUtil.sin(GameConstants.ANGLES[spark.direction] + 90) * rand >> 10;
		} else if (vx != 0) {
			spriteY[idx] += rand;
		} else if (vy != 0) {
			spriteX[idx] += rand;
		}
		spriteX[idx] += vx << 2;
		spriteY[idx] += vy << 2;
		spriteDx[idx] = vx;
		spriteDy[idx] = vy;
		spriteObjs[idx] = spark;
		// Wraps at 256, so the oldest spark slot is overwritten once the buffer is full.
		if (++spriteCursor >= 256) {
			spriteCursor = 0;
		}
	}

	// Walks the outline of a 21x21 cell one pixel at a time, cycling the colour.
	private static void drawBorderPulse(int x, int y, int base, int range,
			int step) {
		Graphics g = GameCanvas.currentGraphics;
		int sideCounter = 0;
		int dx = 0;
		// The clock-based phase advances 18 per pixel, so the colour ramps around the outline and
		// drifts over time.
		int phase = (int) System.currentTimeMillis() << 1;
		int i = 0;
		// 84 steps is 4 sides of 21 pixels; x and y are advanced in place, so the walk ends back
		// at its starting corner.
		while (i < 84) {
			phase += 18;
			int color = Canvas2.colorAt(base, range, 1024 - (phase & 1023));
			g.setColor(color);
			g.fillRect(x, y, 1, 1);
			if (++dx == 21) {
				dx = 0;
				++sideCounter;
			}
			switch (sideCounter) {
			case 0:
				x++;
				break;
			case 1:
				y++;
				break;
			case 2:
				x--;
				break;
			case 3:
				y--;
				break;
			}
			++i;
		}
	}

	/**
	 * Draws the background, stars, backdrop, sparks, line segments, tiles, tray and timer bar,
	 * checks for a win, and then handles input for the current state.
	 */
	public final void render(Graphics g) {
		++frameCount;
		// In PlayScreen state 2 the offsets grow by a quarter plus 1 px each frame, capped at
		// fixedHeight, sliding the tray and bar away. Otherwise they shrink by a quarter, for
		// example 51200, 38400, 28800.
		if (PlayScreen.state == 2) {
			scrollX += (scrollX >> 2) + 1024;
			scrollY += (scrollY >> 2) + 1024;
			scrollX = Math.min(scrollX, Game.fixedHeight);
			scrollY = Math.min(scrollY, Game.fixedHeight);
		} else {
			scrollX -= scrollX >> 2;
			scrollY -= scrollY >> 2;
		}
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		// litCount is zeroed here and compared with targetCount after the tiles are drawn.
		litCount = 0;
		PlayScreen.drawBackground(g);
		Game.restoreClip();
		// Star coordinates are centred on the screen, so drawing is shifted to the middle and
		// shifted back afterwards.
		g.translate(Game.halfWidth, Game.halfHeight);
		if (BoardScreen.warpMode) {
			int n = 192;
			while (--n >= 0) {
				int col = starColor[n];
				int x = starX[n];
				int y = starY[n];
				int dx = starVx[n];
				int dy = starVy[n];
				g.setColor(col << 16 | col << 8 | col);
				g.drawLine(x >> 10, y >> 10, x + dx >> 10, y + dy >> 10);
			}
		} else {
			int n = 192;
			while (--n >= 0) {
				int col = starColor[n];
				int x = starX[n];
				int y = starY[n];
				g.setColor(col << 16 | col << 8 | col);
				g.fillRect(x >> 10, y >> 10, 1, 1);
			}
		}
		g.translate(-Game.halfWidth, -Game.halfHeight);
		// The board is drawn at an 8,8 offset and clipped to its cell area.
		g.translate(8, 8);
		BoardScreen.backdrop.drawGrid(g, false);
		BoardScreen.backdrop.drawGrid(g, true);
		g.setClip(0, 0, BoardScreen.gridCols * 21, BoardScreen.gridRows * 21);
		// Allocated here too in case no spark has been added yet.
		if (spriteX == null) {
			spriteX = new int[256];
			spriteY = new int[256];
			spriteDx = new int[256];
			spriteDy = new int[256];
			spriteObjs = new Wire[256];
		}
		int s = 256;
		while (--s >= 0) {
			Wire snap;
			if ((snap = spriteObjs[s]) == null) {
				continue;
			}
			// A spark whose wire has reached state 4 is dropped without moving.
			if (snap.state == 4) {
				spriteObjs[s] = null;
				continue;
			}
			int dx = spriteDx[s];
			int dy = spriteDy[s];
			boolean dead = false;
			{
				if (dx < 0) {
					spriteX[s] += dx;
					// A spark dies once it passes the wire's posX/posY on an axis it is moving
					// along.
					if (spriteX[s] < snap.posX) {
						dead = true;
					}
				} else if (dx > 0) {
					spriteX[s] += dx;
					if (spriteX[s] > snap.posX) {
						dead = true;
					}
				}
			}
			{
				if (dy < 0) {
					spriteY[s] += dy;
					if (spriteY[s] < snap.posY) {
						dead = true;
					}
				} else if (dy > 0) {
					spriteY[s] += dy;
					if (spriteY[s] > snap.posY) {
						dead = true;
					}
				}
			}
			if (dead) {
				spriteObjs[s] = null;
				// A dead spark spawns a new spark on each wire of its target tile with state below
				// 4, so sparks chain through the circuit; both direction parities take the same
				// path.
				if (snap.target.wires != null) {
					Wire[] wires;
					int n = (wires = snap.target.wires).length;
					while (--n >= 0) {
						Wire c2;
						if ((c2 = wires[n]) == null) {
							continue;
						}
						if (c2.state >= 4) {
							continue;
						}
						int d = wires[n].direction;
						if ((d & 1) != 0) {
							BoardScreen.addSprite(wires[n]);
							continue;
						}
						BoardScreen.addSprite(wires[n]);
					}
				}
			} else {
				g.setColor(-1);
				int x = spriteX[s] >> 10;
				int y = spriteY[s] >> 10;
				// Diagonal sparks draw a trail four steps long; straight sparks draw a bar twice
				// their per-frame step.
				if (dx != 0 && dy != 0) {
					g.drawLine(x - (dx >> 10 << 2), y - (dy >> 10 << 2), x, y);
				} else if (dx != 0) {
					int len = dx >> 10;
					g.fillRect(x, y, len << 1, 1);
				} else {
					int len = dy >> 10;
					g.fillRect(x, y, 1, len << 1);
				}
			}
		}
		int segIndex = 0;
		while (segIndex < Canvas2.elements.size()) {
			// Each element is {x1, y1, x2, y2, colour}. It is thickened to 3 pixels by offsetting
			// horizontally for non-horizontal lines and vertically for horizontal ones.
			int[] seg = (int[]) Canvas2.elements.elementAt(segIndex);
			g.setColor(seg[4]);
			g.drawLine(seg[0], seg[1], seg[2], seg[3]);
			if (seg[1] != seg[3]) {
				g.drawLine(seg[0] - 1, seg[1], seg[2] - 1, seg[3]);
				g.drawLine(seg[0] + 1, seg[1], seg[2] + 1, seg[3]);
			} else {
				g.drawLine(seg[0], seg[1] - 1, seg[2], seg[3] - 1);
				g.drawLine(seg[0], seg[1] + 1, seg[2], seg[3] + 1);
			}
			++segIndex;
		}
		for (int r = 0; r < gridRows; ++r) {
			for (int c = 0; c < gridCols; ++c) {
				if (cells[c][r].mode != 0) {
					cells[c][r].draw(g);
				}
			}
		}
		// The tray slides with scrollX. total and types are rebuilt each frame so that types[k] is
		// the piece type of the k-th visible row.
		g.translate(scrollX >> 10, 0);
		Tray cur = tray;
		int startX = cur.startX;
		int drawY = 20 - cur.offset * 21;
		cur.total = 0;
		cur.types = new int[18];
		int i = 0;
		// Only piece types 0..16 with stock above zero get a row, spaced 30 px apart from 20 -
		// offset*21.
		while (i < 17) {
			if (cur.stock[i] > 0) {
				int drawX = startX + 10;
				int itemY = drawY;
				int labelY = itemY + 10 - 5;
				int labelX = drawX + 10;
				// The item being dragged follows the pointer. Otherwise a pending pointer press
				// (the -200 value means none) is turned into a cell by dividing by 21.
				if (GameCanvas.selectedX == i) {
					drawX = GameCanvas.pointerX;
					itemY = GameCanvas.pointerY;
				} else if (GameCanvas.selectedX == -1
						&& GameCanvas.pointerX != -200
						&& GameCanvas.pointerY != -200) {
					cur.board.hoverCol = GameCanvas.pointerX / 21;
					cur.board.hoverRow = GameCanvas.pointerY / 21;
					if (cur.board.hoverCol >= gridCols
							|| cur.board.hoverCol < 0) {
						cur.board.hoverCol = -1;
					}
					if (cur.board.hoverRow >= gridRows) {
						cur.board.hoverRow = -1;
					}
					// A press on an empty cell marks the board moved and opens the tray. The
					// pointer is then reset to -200 so the press is handled once.
					if (cur.board.hoverCol != -1
							&& cur.board.hoverRow != -1
							&& cur.board.cells[cur.board.hoverCol][cur.board.hoverRow].mode == 0) {
						cur.board.moved = true;
						cur.board.state = 2;
					} else {
						cur.board.moved = false;
					}
					GameCanvas.pointerX = -200;
					GameCanvas.pointerY = -200;
				} else if (GameCanvas.selectedX == -1 && !cur.board.moved) {
					cur.board.hoverCol = -1;
					cur.board.hoverRow = -1;
				}
				// In tray state with the switch unfocused, the row at cur.row, or the dragged
				// item, uses the selection sprite.
				if (cur.board.state == 2 && !cur.onSwitch) {
					if (cur.row == cur.total) {
						BoardScreen.selectSprite.drawHighlight(g, drawX, itemY,
								i);
					} else {
						if (GameCanvas.selectedX == i) {
							BoardScreen.selectSprite.drawHighlight(g, drawX,
									itemY, i);
						} else {
							BoardScreen.plainSprite.drawHighlight(g, drawX,
									itemY, i);
						}
					}
				} else {
					if (GameCanvas.selectedX == i) {
						BoardScreen.selectSprite.drawHighlight(g, drawX, itemY,
								i);
					} else {
						BoardScreen.plainSprite.drawHighlight(g, drawX, itemY,
								i);
					}
				}
				FontRenderer.selectFont(5);
				FontRenderer.drawString("" + cur.stock[i], labelX, labelY, 16);
				drawY += 30;
				cur.types[cur.total] = i;
				cur.total++;
			}
			++i;
		}
		// In free-build mode a 21 px switch box is drawn right of the board, centred in the
		// leftover width above the floor image; sprite 17 uses frame 1 while the switch is
		// focused.
		if (BoardScreen.freeBuild) {
			Game.restoreClip();
			int boxX = 21 * BoardScreen.gridCols - 10
					+ (Game.clipWidth - 21 * BoardScreen.gridCols) / 2;
			int boxY = Game.clipHeight
					- BoardScreen.floorImage.getHeight()
					- 15 - 21 - g.getTranslateY();
			g.setColor(6684859);
			g.drawRect(boxX, boxY, 21, 21);
			BoardScreen.sprites[17].drawCell(g, boxX
					+ (21 - BoardScreen.sprites[17].tops[0] >> 1), boxY
					+ (21 - BoardScreen.sprites[17].bottoms[0] >> 1),
					cur.onSwitch ? 1 : 0);
		}
		g.translate(-(scrollX >> 10), 0);
		Game.restoreClip();
		// Winning condition: every target lit while PlayScreen is in state 0 and no countdown is
		// running. A piece being carried in state 3 is left placed by setting its cell to mode 1.
		if (litCount == BoardScreen.targetCount
				&& PlayScreen.state == 0 && !BoardScreen.countdownActive) {
			Wire.updateAll(this);
			Wire.timeout = 0;
			if (state == 3) {
				cells[cursorCol][cursorRow].mode = 1;
			}
			PlayScreen.setState(2);
		}
		// Clears all translation, then slides the timer bar down by scrollY.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(0, scrollY >> 10);
		Game.restoreClip();
		int phase = (int) System.currentTimeMillis() >> 1 & 1023;
		// levelTime is split into zero-padded minutes and seconds; 75000 gives "01:15".
		String timeMin = "" + PlayScreen.levelTime / 60000;
		String timeSec = "" + (PlayScreen.levelTime % 60000) / 1000;
		if (timeMin.length() == 1) {
			timeMin = "0" + timeMin;
		}
		if (timeSec.length() == 1) {
			timeSec = "0" + timeSec;
		}
		if (PlayScreen.state != 7) {
			g.drawImage(BoardScreen.floorImage, 0, Game.clipHeight
					- BoardScreen.floorImage.getHeight(), 0);
			int stripe = 0;
			// Draws diagonal stripes 4 px apart in 65 px strips at both ends of the floor bar.
			// Each side is shifted by (frameCount>>1)%4 in opposite directions so the stripes
			// crawl, and each translate is undone right after its draw.
			while (stripe < 90) {
				g.setColor(Canvas2.colorAt(
						(stripe << 1) + phase & 1023,
						1024, 512));
				g.setClip(
						0,
						Game.clipHeight
								- BoardScreen.floorImage.getHeight() + 1, 65,
						BoardScreen.floorImage.getHeight());
				g.translate(-(frameCount >> 1) % 4, 0);
				g.drawLine(stripe, Game.clipHeight, stripe
						- (BoardScreen.floorImage.getHeight() - 1), Game.clipHeight
						- BoardScreen.floorImage.getHeight() + 1);
				g.translate((frameCount >> 1) % 4, 0);
				g.setClip(Game.clipWidth - 65, Game.clipHeight
						- BoardScreen.floorImage.getHeight() + 1, 65,
						BoardScreen.floorImage.getHeight());
				g.translate((frameCount >> 1) % 4, 0);
				g.drawLine(Game.clipWidth - stripe, Game.clipHeight, Game.clipWidth
						- stripe + (BoardScreen.floorImage.getHeight() - 1), Game.clipHeight
						- BoardScreen.floorImage.getHeight() + 1);
				g.translate(-(frameCount >> 1) % 4, 0);
				stripe += 4;
			}
			g.translate(0, 2);
			FontRenderer.selectFont(2);
			// x is halfWidth minus the width of "mm:", so the colon ends at the screen centre.
			FontRenderer.drawString(timeMin + ":" + timeSec, Game.halfWidth
					- FontRenderer.stringWidth2(timeMin + ":"), Game.clipHeight
					- (FontRenderer.lineHeight >> 1) - 5, 4);
			g.translate(0, -2);
		}
		FontRenderer.selectFont(0);
		g.translate(0, -(scrollY >> 10));
		Game.restoreClip();
		g.translate(8, 8);
		// break input leaves the whole state switch, skipping the cursor easing for that frame.
		input: if (!suspended) {
			switch (state) {
			case 0: {
				BoardScreen board = this;
				g.setColor(65280);
				BoardScreen.drawBorderPulse(board.cursorX, board.cursorY,
						768, 512, 1);
				// Key bits as used here: 16/32 act, 4 right, 8 left, 1 up, 2 down.
				if (GameCanvas.isKeyHeld(16) || GameCanvas.isKeyHeld(32)) {
					if (board.cells[board.cursorCol][board.cursorRow].mode == 0
							|| board.cells[board.cursorCol][board.cursorRow].done) {
						// On an empty or done cell, only key 32 acts: it opens the tray if it has
						// stock or free-build is on. With no stock it focuses the switch.
						if (GameCanvas.isKeyHeld(32)) {
							if (board.tray.total > 0
									|| BoardScreen.freeBuild) {
								board.state = 2;
								if (board.tray.total == 0
										&& BoardScreen.freeBuild) {
									board.tray.onSwitch = true;
								}
								board.tray.row = 0;
								break input;
							}
						}
					} else {
						// On an occupied cell the tile's type, rotation and colour become the held
						// piece. A type-1 tile is hidden and the wire paths are rebuilt before
						// editing starts.
						board.pieceRot = board.cells[board.cursorCol][board.cursorRow].rotation;
						board.pieceType = board.cells[board.cursorCol][board.cursorRow].type;
						board.pieceData = board.cells[board.cursorCol][board.cursorRow].color;
						if (board.cells[board.cursorCol][board.cursorRow].type == 1) {
							board.cells[board.cursorCol][board.cursorRow].visible = false;
							board.cells[board.cursorCol][board.cursorRow]
									.update(0);
							Wire.refreshPaths();
						}
						board.state = 1;
						break input;
					}
				}
				if (GameCanvas.isKeyHeld(4)) {
					board.cursorCol += 1;
					// Stepping past the last column enters the tray at the matching row, clamped
					// to its last row. If the tray cannot be entered, the cursor wraps to column 0
					// instead.
					if (board.cursorCol >= BoardScreen.gridCols) {
						if (board.tray.total > 0
								|| BoardScreen.freeBuild) {
							board.state = 2;
							if (board.cursorRow + board.tray.offset < board.tray.total) {
								board.tray.row = board.cursorRow
										+ board.tray.offset;
							} else {
								board.tray.row = board.tray.total - 1;
							}
							board.cursorCol = 0;
							break input;
						}
					}
					if (board.cursorCol >= BoardScreen.gridCols) {
						board.cursorCol = 0;
					}
				}
				if (GameCanvas.isKeyHeld(8)) {
					board.cursorCol -= 1;
					if (board.cursorCol < 0) {
						if (board.tray.total > 0
								|| BoardScreen.freeBuild) {
							board.state = 2;
							if (board.cursorRow + board.tray.offset < board.tray.total) {
								board.tray.row = board.cursorRow
										+ board.tray.offset;
							} else {
								board.tray.row = board.tray.total - 1;
							}
							board.cursorCol = BoardScreen.gridCols - 1;
							break input;
						}
					}
					if (board.cursorCol < 0) {
						board.cursorCol = BoardScreen.gridCols - 1;
					}
				}
				if (GameCanvas.isKeyHeld(1)) {
					board.cursorRow -= 1;
					if (board.cursorRow < 0) {
						board.cursorRow = BoardScreen.gridRows - 1;
					}
				}
				if (GameCanvas.isKeyHeld(2)) {
					board.cursorRow += 1;
					if (board.cursorRow >= BoardScreen.gridRows) {
						board.cursorRow = 0;
					}
				}
				// Halves the remaining distance each frame and snaps within 1 px. For column 2
				// (target 44) from x 2 this gives 23, 33, 38, 41, 42, 43, 44.
				if (Math.abs(board.cursorX - (board.cursorCol * 21 + 2)) > 1) {
					board.cursorX += board.cursorCol * 21 + 2 - board.cursorX >> 1;
				} else {
					board.cursorX = board.cursorCol * 21 + 2;
				}
				if (Math.abs(board.cursorY - board.cursorRow * 21) > 1) {
					board.cursorY += board.cursorRow * 21 - board.cursorY >> 1;
					break;
				}
				board.cursorY = board.cursorRow * 21;
				break;
			}
			case 1: {
				BoardScreen board = this;
				if (GameCanvas.isKeyHeld(8)) {
					// Type-4 pieces rotate in steps of 2, others in steps of 1, always wrapped
					// into 0..7.
					if (board.pieceType == 4) {
						board.pieceRot -= 2;
					} else {
						board.pieceRot -= 1;
					}
					if (board.pieceRot <= -1) {
						board.pieceRot += 8;
					}
					// The old tile is removed first because ensureCell leaves an occupied cell
					// unchanged. Left rotation sets mode 4 and right sets mode 3, and keyState is
					// cleared so one press makes one step.
					board.removeCell(board.cursorCol, board.cursorRow);
					Tile tile = board.ensureCell(board.pieceType,
							board.pieceRot, board.cursorCol, board.cursorRow);
					tile.color = board.pieceData;
					tile.mode = 4;
					board.needsRefresh = true;
					GameCanvas.keyState = 0;
				}
				if (GameCanvas.isKeyHeld(4)) {
					if (board.pieceType == 4) {
						board.pieceRot += 2;
					} else {
						board.pieceRot += 1;
					}
					if (board.pieceRot >= 8) {
						board.pieceRot -= 8;
					}
					board.removeCell(board.cursorCol, board.cursorRow);
					Tile tile = board.ensureCell(board.pieceType,
							board.pieceRot, board.cursorCol, board.cursorRow);
					tile.color = board.pieceData;
					tile.mode = 3;
					board.needsRefresh = true;
					GameCanvas.keyState = 0;
				}
				// Key 32 hands the piece to the tray and opens the tray; up does the same but
				// returns to cursor mode.
				if (GameCanvas.isKeyHeld(32)) {
					board.tray.addPiece(board.cells[board.cursorCol][board.cursorRow].type);
					board.removeCell(board.cursorCol, board.cursorRow);
					board.needsRefresh = true;
					board.state = 2;
					GameCanvas.keyState = 0;
				}
				if (GameCanvas.isKeyHeld(1)) {
					board.tray.addPiece(board.cells[board.cursorCol][board.cursorRow].type);
					board.removeCell(board.cursorCol, board.cursorRow);
					board.needsRefresh = true;
					board.state = 0;
					GameCanvas.keyState = 0;
				}
				// Down starts carrying: the piece's tile is already in this cell, so carrying
				// begins true.
				if (GameCanvas.isKeyHeld(2)) {
					board.carrying = true;
					board.state = 3;
					GameCanvas.keyState = 0;
				}
				// Key 16 drops editing and makes the tile visible again.
				if (GameCanvas.isKeyHeld(16)
						|| GameCanvas.isKeyHeld(32)) {
					board.state = 0;
					board.cells[board.cursorCol][board.cursorRow].visible = true;
					GameCanvas.keyState = 0;
				}
				// Four arrow frames are drawn above, left, right and below the cell.
				BoardScreen.cursorArrows.drawHighlight(g, board.cursorX + 10
						- 1, board.cursorY - 5, 0);
				BoardScreen.cursorArrows.drawHighlight(g, board.cursorX - 5,
						board.cursorY + 10, 1);
				BoardScreen.cursorArrows.drawHighlight(g, board.cursorX + 21,
						board.cursorY + 10, 2);
				BoardScreen.cursorArrows.drawHighlight(g, board.cursorX + 10
						- 1, board.cursorY + 21 + 5, 3);
				break;
			}
			case 2: {
				tray.draw(g);
				break;
			}
			case 3: {
				BoardScreen board = this;
				// Key 32 returns the held piece to the tray, removing its copy from the board if
				// one was placed.
				if (GameCanvas.isKeyHeld(32)) {
					board.tray.addPiece(board.pieceType);
					if (board.carrying) {
						board.removeCell(board.cursorCol, board.cursorRow);
					}
					board.needsRefresh = true;
					board.state = 2;
					GameCanvas.keyState = 0;
				}
				// Pushing past the left or right edge also returns the piece and goes back to
				// cursor mode.
				if ((GameCanvas.isKeyHeld(4) && board.cursorCol >= BoardScreen.gridCols - 1)
						|| (GameCanvas.isKeyHeld(8) && board.cursorCol <= 0)) {
					board.tray.addPiece(board.pieceType);
					if (board.carrying) {
						board.removeCell(board.cursorCol, board.cursorRow);
					}
					board.needsRefresh = true;
					board.state = 0;
					GameCanvas.keyState = 0;
				}
				if (GameCanvas.isKeyHeld(4)) {
					// Each move removes the carried copy from the old cell. A copy is then placed
					// only if the new cell is empty; over an occupied cell the piece just floats
					// and carrying is false.
					if (board.cursorCol < BoardScreen.gridCols - 1) {
						if (board.carrying) {
							board.removeCell(board.cursorCol, board.cursorRow);
						}
						board.cursorCol += 1;
						board.needsRefresh = true;
						if (board.cells[board.cursorCol][board.cursorRow].mode == 0) {
							board.ensureCell(board.pieceType, board.pieceRot,
									board.cursorCol, board.cursorRow).color = board.pieceData;
							board.carrying = true;
						} else {
							board.carrying = false;
						}
						GameCanvas.keyState = 0;
					}
				}
				if (GameCanvas.isKeyHeld(8)) {
					if (board.cursorCol > 0) {
						if (board.carrying) {
							board.removeCell(board.cursorCol, board.cursorRow);
						}
						board.cursorCol -= 1;
						board.needsRefresh = true;
						if (board.cells[board.cursorCol][board.cursorRow].mode == 0) {
							board.ensureCell(board.pieceType, board.pieceRot,
									board.cursorCol, board.cursorRow).color = board.pieceData;
							board.carrying = true;
						} else {
							board.carrying = false;
						}
						GameCanvas.keyState = 0;
					}
				}
				if (GameCanvas.isKeyHeld(1)) {
					if (board.cursorRow > 0) {
						if (board.carrying) {
							board.removeCell(board.cursorCol, board.cursorRow);
						}
						board.cursorRow -= 1;
						board.needsRefresh = true;
						if (board.cells[board.cursorCol][board.cursorRow].mode == 0) {
							board.ensureCell(board.pieceType, board.pieceRot,
									board.cursorCol, board.cursorRow).color = board.pieceData;
							board.carrying = true;
						} else {
							board.carrying = false;
						}
						GameCanvas.keyState = 0;
					}
				}
				if (GameCanvas.isKeyHeld(2)) {
					if (board.cursorRow < BoardScreen.gridRows - 1) {
						if (board.carrying) {
							board.removeCell(board.cursorCol, board.cursorRow);
						}
						board.cursorRow += 1;
						board.needsRefresh = true;
						if (board.cells[board.cursorCol][board.cursorRow].mode == 0) {
							board.ensureCell(board.pieceType, board.pieceRot,
									board.cursorCol, board.cursorRow).color = board.pieceData;
							board.carrying = true;
						} else {
							board.carrying = false;
						}
						GameCanvas.keyState = 0;
					}
				}
				boolean animating = true;
				// Same easing as cursor mode but with a 2 px snap; animating stays true until both
				// axes are within 2 px.
				if (Math.abs(board.cursorX - (board.cursorCol * 21 + 2)) > 2) {
					board.cursorX += board.cursorCol * 21 + 2 - board.cursorX >> 1;
				} else {
					board.cursorX = board.cursorCol * 21 + 2;
				}
				if (Math.abs(board.cursorY - board.cursorRow * 21) > 2) {
					board.cursorY += board.cursorRow * 21 - board.cursorY >> 1;
				} else {
					board.cursorY = board.cursorRow * 21;
				}
				if (Math.abs(board.cursorX - (board.cursorCol * 21 + 2)) < 2
						&& Math.abs(board.cursorY - board.cursorRow * 21) < 2) {
					animating = false;
				}
				if (animating) {
					// While moving, the piece is painted floating with frame rot+8, and a placed
					// copy in mode 1 is switched to mode 2; on arrival it returns to mode 1 and is
					// drawn.
					BoardScreen.sprites[board.pieceType]
							.paint(g, board.cursorX + 10,
									board.cursorY + 10,
									board.pieceRot + 8, 0);
					if (board.cells[board.cursorCol][board.cursorRow].mode == 1) {
						if (board.carrying) {
							board.cells[board.cursorCol][board.cursorRow].mode = 2;
						}
					}
				} else {
					if (board.cells[board.cursorCol][board.cursorRow].mode == 2) {
						if (board.carrying) {
							board.cells[board.cursorCol][board.cursorRow].mode = 1;
							board.cells[board.cursorCol][board.cursorRow]
									.draw(g);
						}
					}
				}
				// A pointer press drops the piece at the cursor cell: it shakes the backdrop, sets
				// mode 1 and returns to cursor mode.
				if (board.hoverCol != -1 && board.hoverRow != -1) {
					board.moved = false;
					BoardScreen.backdrop.applyForce(board.cursorCol,
							board.cursorRow, 10240);
					board.ensureCell(board.pieceType,
							board.pieceRot,
							board.cursorCol,
							board.cursorRow).color = board.pieceData;
					board.cells[board.cursorCol][board.cursorRow].mode = 1;
					board.state = 0;
					GameCanvas.keyState = 0;
					board.needsRefresh = true;
				}
				if (GameCanvas.isKeyHeld(16)
						|| GameCanvas.isKeyHeld(32)) {
					// The action keys place the piece only after the cursor has arrived over an
					// empty cell, then return to edit mode.
					if (board.carrying && !animating) {
						BoardScreen.backdrop.applyForce(board.cursorCol,
								board.cursorRow, 10240);
						board.ensureCell(board.pieceType, board.pieceRot,
								board.cursorCol, board.cursorRow).color = board.pieceData;
						board.cells[board.cursorCol][board.cursorRow].mode = 1;
						board.state = 1;
						GameCanvas.keyState = 0;
					}
				}
				// Over an occupied cell the held piece is painted on top of it, since it has no
				// tile of its own.
				if (!board.carrying && !animating) {
					BoardScreen.sprites[board.pieceType]
							.paint(g, board.cursorCol * 21 + 10,
									board.cursorRow * 21 + 10, board.pieceRot + 8,
									0);
				}
				BoardScreen.drawBorderPulse(board.cursorX, board.cursorY,
						650, 768, 1);
				break;
			}
			default: {
				break;
			}
			}
		}
		// Clears all translation so the next frame starts from the origin.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}
}
