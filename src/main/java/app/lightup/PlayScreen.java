/*
 * Runs one level of play as a state machine kept in static fields. update advances the current
 * state each frame from key presses and elapsed milliseconds, and paint draws it; paint also takes
 * some transitions, such as the level intro, the level tally and finished help or hint text. State
 * 5 loads a level over eight updates: it fills a BoardScreen from the /LVLZ resource, loads only
 * the sprites that level needs, then moves to a hint (7) or the level intro (1). State 0 is live
 * play, 3 the pause menu with help (4) and quit confirmation (11), 6 the time-out prompt, and 2
 * the score tally. In state 9, update eventually returns 2 instead of 3.
 */
package app.lightup;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Board, clocks and menu cursor are static, so every instance drives the same level. setState is
 * the usual way to switch state because it also zeroes stateTicks and phase.
 */
public final class PlayScreen extends Widget implements GameConstants {
	/**
	 * Set by enter and passed to each new BoardScreen built during loading.
	 */
	private static GameCanvas canvas;

	/**
	 * Current screen state, with values 0 to 11 handled in update and paint. Several transitions
	 * assign 9 directly, which leaves stateTicks and phase as they were.
	 */
	public static int state = 0;
	/**
	 * Milliseconds since the last setState, since update adds each frame's dt. It is compared
	 * against 2000, 3000, 5000 and 11000 ms thresholds.
	 */
	public static int stateTicks = 0;
	public static int levelNumber;
	/**
	 * Level clock in milliseconds. It counts down from the computed limit in play modes 2 and 3
	 * and counts up otherwise; the tally shows it in whole seconds.
	 */
	public static int levelTime;
	/**
	 * Starting countdown of the current level, kept so the tally can work out time used as
	 * timeLimit - levelTime.
	 */
	private static int timeLimit;
	private static boolean pendingReset = false;
	/**
	 * Gates board updates and rendering; paint sets it back to true after each board frame.
	 */
	private static boolean boardVisible = true;
	private static BoardScreen board;
	/**
	 * Cursor shared by the pause menu (rows 0, 1, 3), the quit confirmation and the time-out
	 * prompt (0 or 1). It is only forced to 0 during the first 3 seconds of state 6.
	 */
	private static int menuIndex = 0;
	public static int frameDelta;
	/**
	 * -1 when no story hint is shown, otherwise which of five story hints loading picked.
	 */
	private int hintIndex = -1;
	/**
	 * Sprite resource names indexed by tile type. Emitters (1) and targets (12) get the cell state
	 * appended, and the empty entries sit at types 15 and 16, which the loader never places.
	 */
	private String[] tileNames = {
			"BLKR", "EMT", "MIRR", "DMRR", "MIXR", "SPLT", "XFRK", "YFRK", "Y3FK",
			"TFKB", "TFKS", "PRSM", "TRG", "BOMB", "1WAY", "", "", "SWTC"
	};
	private String guiImageName = "GUI0";
	private String commandImageName = "CMD2";
	private String selectImageName = "SLCT";
	private String slc1ImageName = "SLC1";
	/**
	 * Sub-step counter: selects the loading step in state 5, sizes the progress bar in paint, and
	 * counts exit updates in state 9.
	 */
	private static int phase;
	/**
	 * Score carried across levels; each level's bonus is added once during the tally.
	 */
	public static int totalScore;

	/**
	 * Starts in the loading state, so the first updates build level levelNumber.
	 */
	public PlayScreen() {
		setState(5);
		phase = 0;
		MenuScreen.startMenu = 0;
		board = null;
	}

	/**
	 * Resets the Wire pool and drops any board; the canvas is kept for the next BoardScreen.
	 */
	public final void enter(GameCanvas canvas) {
		this.canvas = canvas;
		Wire.initPool();
		board = null;
	}

	/**
	 * Drops the board and both shared icons and returns to state 0 with both clocks at zero.
	 * Unlike setState, it leaves phase as it was.
	 */
	public final void reset() {
		BoardScreen.icons[0] = null;
		BoardScreen.icons[1] = null;
		board = null;
		state = 0;
		stateTicks = 0;
		levelTime = 0;
	}

	public static void setState(int s) {
		state = s;
		stateTicks = 0;
		phase = 0;
	}

	/**
	 * Advances one frame of dt milliseconds in the current state. It returns 3 to stay on this
	 * screen, or 2 once state 9 has run its exit count.
	 */
	public final int update(int dt) {
		frameDelta = dt;
		stateTicks += dt;

		// Exit state: phase counts updates made here, and the update that finds phase equal to 2
		// returns 2.
		if (state == 9) {
			if (phase++ == 2) {
				return 2;
			}
		} else if (state == 10) {
			if (GameCanvas.consumeKey(32) || GameCanvas.consumeKey(16)
					|| stateTicks > 5000) {
				GameCanvas.keyState = 0;
				state = 9;
			}
		} else if (state == 5) {
			// loading runs one step per frame, counted by phase
			if (phase == 0) {
				// Frame 0 resets the shared BoardScreen statics and builds an empty board, left
				// suspended so it does not run before the level is filled in.
				BoardScreen.sprites = null;
				BoardScreen.targetSprites = new Renderer[8];
				BoardScreen.emitterSprites = new Renderer[8];
				BoardScreen.icons[0] = null;
				BoardScreen.icons[1] = null;
				board = null;
				board = new BoardScreen(canvas);
				BoardScreen.countdownActive = false;
				BoardScreen.countdown = 0;
				board.suspended = true;
				BoardScreen.clearSprites();
				board.overlay = null;
				// sprites was nulled above, so this recreates its 18 slots, one per tileNames
				// entry.
				if (BoardScreen.sprites == null) {
					BoardScreen.sprites = new Renderer[18];
				}
				BoardScreen.warpMode = false;
				// Zeroes all 192 star velocities and restores warpFactor to 32768, with warp mode
				// off, before the new level.
				int i = 192;
				while (--i >= 0) {
					BoardScreen.starVy[i] = 0;
					BoardScreen.warpFactor = 32768;
				}
				// Tracks cycle 1, 2, 3 with the level; level 4 plays 1 + 4 % 3 = 2.
				MusicPlayer.playTrack(1 + levelNumber % 3, 0, 0);
			} else if (phase == 1) {
				int level = levelNumber;

				try {
					// Free build is on in play modes 1 and 3, and in mode 0 on every fifth level
					// (zero-based 4, 9, 14 and so on).
					if (Game.playMode == 1 || Game.playMode == 3) {
						BoardScreen.freeBuild = true;
					} else {
						BoardScreen.freeBuild = false;
					}
					if (Game.playMode == 0 && (level + 1) % 5 == 0) {
						BoardScreen.freeBuild = true;
					}
					// level file: count, table of level offsets, then the level data
					InputStream is = getClass().getResourceAsStream("/LVLZ");
					DataInputStream dis = new DataInputStream(is);
					int count = dis.readInt();
					// Reads this level's 4-byte table entry, then skips the rest of the table plus
					// that entry's value, so each entry is an offset counted from the end of the
					// table. With count 30 and level 2, 8 bytes are skipped, the entry is read,
					// then 27 * 4 + entry bytes are skipped, landing at byte 124 + entry.
					dis.skipBytes(level << 2);
					dis.skipBytes(((count - 1 - level) << 2) + dis.readInt());
					// s is the number of tray pieces and t the number of placed-tile records that
					// follow; each tile record is five bytes.
					int s = dis.readUnsignedByte();
					int t = dis.readUnsignedByte();

					Tile cell;
					int offset;

					// Cleared because targets and emitters are refilled from index 0 below.
					BoardScreen.targetCount = 0;
					BoardScreen.emitterCount = 0;
					BoardScreen.litCount = 0;

					// Each tray byte indexes SEQUENCE to give the piece type added to the tray.
					for (int i = 0; i < s; i++) {
						offset = (byte) dis.readUnsignedByte();
						board.tray.addPiece(SEQUENCE[offset]);
					}

					for (int i = 0; i < t; i++) {
						offset = (byte) dis.readUnsignedByte();

						byte col = (byte) dis.readUnsignedByte();
						byte row = (byte) dis.readUnsignedByte();
						// The rotation byte is mapped through SIDE_SHIFT, while column and row go
						// to ensureCell as read.
						byte rot = SIDE_SHIFT[dis.readUnsignedByte()];
						byte colorIndex = (byte) dis.readUnsignedByte();

						offset = SEQUENCE[offset];

						// Types 15 and 16 are skipped, but all five of their bytes were already
						// read, so the stream stays aligned.
						if (offset != 15 && offset != 16) {
							cell = board.ensureCell(offset, rot, col, row);
							// Cell state is the color index plus one, with 4 and 7 swapped: color
							// index 3 gives state 7, and color index 6 gives state 4.
							cell.state = colorIndex + 1;

							if (cell.state == 4) {
								cell.state = 7;
							} else if (cell.state == 7) {
								cell.state = 4;
							}

							cell.color = COLORS[colorIndex];
							cell.done = true;

							// Types 0 and 13 ignore the stored rotation and start at 0; targets
							// (12) do the same below.
							if (cell.type == 0 || cell.type == 13) {
								cell.rotation = 0;
							}

							// Targets and emitters are also recorded in file order in their shared
							// arrays; targetCount feeds the time limit below.
							if (cell.type == 12) {
								BoardScreen.targets[BoardScreen.targetCount] = cell;
								cell.rotation = 0;
								BoardScreen.targetCount++;
							}

							if (cell.type == 1) {
								BoardScreen.emitters[BoardScreen.emitterCount] = cell;
								BoardScreen.emitterCount++;
							}
						}
					}
					dis.close();

					if (Game.playMode == 2 || Game.playMode == 3) {
						// The limit in ms is 5 s per level index, 10 s per target, 5 s per tray
						// piece and 5 s per other record. For level 4 with 2 targets, 3 tray
						// pieces and 6 records: (20 + 20 + 15 + 20) * 1000 = 75000.
						levelTime = ((level * 5 + BoardScreen.targetCount * 10 + s * 5 + (t - BoardScreen.targetCount) * 5) * 1000);
						timeLimit = levelTime;
					} else {
						levelTime = 0;
					}
					if (BoardScreen.freeBuild) {
						Wire.refreshPaths();
					}
				} catch (Exception ex) {
					// A failed read is only printed; the later phases still run on whatever part
					// of the board was filled.
					ex.printStackTrace();
				}
			} else if (phase == 2) {
				// These UI images are loaded only when still null, so ones kept from an earlier
				// level are reused. Slot 17 is needed only in free build.
				if (BoardScreen.freeBuild) {
					if (BoardScreen.sprites[17] == null) {
						BoardScreen.sprites[17] = Renderer.load(tileNames[17]);
					}
				}
				if (BoardScreen.cursorArrows == null) {
					BoardScreen.cursorArrows = Renderer.load(commandImageName);
				}
				if (BoardScreen.floorImage == null) {
					BoardScreen.floorImage = Canvas2
							.loadImage(guiImageName, 0);
				}
			} else if (phase == 3) {
				if (BoardScreen.selectSprite == null) {
					BoardScreen.selectSprite = Renderer
							.load(selectImageName);
				}
			} else if (phase == 4) {
				if (BoardScreen.plainSprite == null) {
					BoardScreen.plainSprite = Renderer.load(slc1ImageName);
				}
				FontRenderer.loadFont(5);
			} else if (phase == 5) {
				// Loads a sprite for each type on the board (mode 1 cells). Emitter and target
				// sprites vary by cell state and are cached per state in 8-slot arrays under
				// tileNames[type] + state. sprites[1] and sprites[12] end up pointing at the
				// variant of the last such cell scanned.
				for (int row = 0; row < BoardScreen.gridRows; row++) {
					for (int col = 0; col < BoardScreen.gridCols; col++) {
						if (board.cells[col][row].mode == 1) {
							int type;
							if ((type = board.cells[col][row].type) == 1) {
								if (BoardScreen.emitterSprites[board.cells[col][row].state] == null) {
									BoardScreen.emitterSprites[board.cells[col][row].state] = Renderer.load(tileNames[type] + board.cells[col][row].state);
								}
								BoardScreen.sprites[type] = BoardScreen.emitterSprites[board.cells[col][row].state];
							} else if (type == 12) {
								if (BoardScreen.targetSprites[board.cells[col][row].state] == null) {
									BoardScreen.targetSprites[board.cells[col][row].state] = Renderer.load(tileNames[type] + board.cells[col][row].state);
								}
								BoardScreen.sprites[type] = BoardScreen.targetSprites[board.cells[col][row].state];
							} else {
								if (BoardScreen.sprites[type] == null) {
									BoardScreen.sprites[type] = Renderer.load(tileNames[type]);
								}
							}
						}
					}
				}
			} else if (phase == 6) {
				// Loads sprites for types 0 to 16 that the tray holds at least one of, so
				// placeable pieces can be drawn.
				for (int i = 0; i < 17; i++) {
					if (board.tray.stock[i] > 0) {
						if (BoardScreen.sprites[i] == null) {
							BoardScreen.sprites[i] = Renderer.load(tileNames[i]);
						}
					}
				}
			} else if (phase == 7) {
				// Final step: requests the level track, collects garbage after loading, and in
				// story mode picks a hint for story levels 0, 3, 4 (not in mode 1), 5 and 6.
				MusicPlayer.requestTrack(1 + levelNumber % 3, true);
				System.gc();
				stateTicks = 0;
				hintIndex = -1;

				if (Game.storyMode) {
					if (Game.storyLevel == 0) {
						hintIndex = 0;
						FontRenderer.label = Localizer.getString(Game.playMode == 1 ? 62 : 59);
					} else if (Game.storyLevel == 3) {
						hintIndex = 3;
						FontRenderer.label = Localizer.getString(51);
					} else if (Game.storyLevel == 4 && Game.playMode != 1) {
						hintIndex = 1;
						FontRenderer.label = Localizer.getString(49);
					} else if (Game.storyLevel == 6) {
						hintIndex = 2;
						FontRenderer.label = Localizer.getString(50);
					} else if (Game.storyLevel == 5) {
						hintIndex = 4;
						FontRenderer.label = Localizer.getString(52);
					}
					FontRenderer.paused = false;
				}

				// Without a hint the level intro (state 1) follows. With one, the text scrolls
				// from frameTimer = -halfHeight in 10-bit fixed point, shown by state 7.
				if (hintIndex < 0) {
					setState(1);
				} else {
					FontRenderer.frameTimer = -Game.halfHeight << 10;
					setState(7);
				}
			}
			// Moves to the next loading step; paint fills the progress bar to phase / 7 of its
			// width. When setState ran in phase 7 it zeroed phase first, so this leaves it at 1.
			phase++;
		} else if (state == 4) {
			// Help text: tick advances the scroll. Key 128 returns to the pause menu, as does
			// paint once the text finishes.
			FontRenderer.tick(dt, 10, true);

			if (GameCanvas.consumeKey(128)) {
				setState(3);
			}
		} else if (state == 11) {
			// Quit confirmation: keys 1 and 2 move the cursor, wrapping between 0 and 1. Key 128
			// or choosing 1 clears messages and returns to the pause menu; choosing 0 leaves
			// through state 9.
			if (GameCanvas.consumeKey(1)) {
				menuIndex--;
			}

			if (GameCanvas.consumeKey(2)) {
				menuIndex++;
			}

			if (menuIndex < 0) {
				menuIndex = 1;
			}

			if (menuIndex > 1) {
				menuIndex = 0;
			}

			if (GameCanvas.consumeKey(128)) {
				GameCanvas.messages.removeAllElements();
				setState(3);
			}

			if (GameCanvas.consumeKey(16)
					|| GameCanvas.consumeKey(32)) {
				if (menuIndex == 0) {
					state = 9;
				} else if (menuIndex == 1) {
					GameCanvas.messages.removeAllElements();
					setState(3);
				}
			}
		} else if (state == 3) {
			// Pause menu rows are 0, 1 and 3. Moving onto 2 from either side jumps over it, and
			// the bounds wrap, so down from 3 gives 0 and up from 0 gives 3.
			if (GameCanvas.consumeKey(1)) {
				menuIndex--;
				if (menuIndex == 2) {
					menuIndex = 1;
				}
			}
			if (GameCanvas.consumeKey(2)) {
				menuIndex++;
				if (menuIndex == 2) {
					menuIndex = 3;
				}
			}
			if (menuIndex < 0) {
				menuIndex = 3;
			}
			if (menuIndex > 3) {
				menuIndex = 0;
			}

			// Key 128 resumes play and lets the board run again.
			if (GameCanvas.consumeKey(128)) {
				GameCanvas.messages.removeAllElements();
				setState(0);
				board.suspended = false;
			}
			if (GameCanvas.consumeKey(16)
					|| GameCanvas.consumeKey(32)) {
				// Row 0 opens help, starting its scroll lower, at halfHeight + quarterWidth + 40
				// shifted into 10-bit fixed point. Row 1 toggles and saves sound, restarting the
				// level track when sound is turned on. Row 3 asks to quit.
				if (menuIndex == 0) {
					FontRenderer.frameTimer = -(Game.halfHeight + Game.quarterWidth + 40 << 10);
					FontRenderer.label = Localizer.getString(Game.playMode == 1 ? 62 : 59);
					FontRenderer.paused = false;
					setState(4);
				} else if (menuIndex == 1) {
					Game.soundEnabled = !Game.soundEnabled;
					Game.saveState();

					if (Game.soundEnabled) {
						MusicPlayer.playTrack(1 + levelNumber % 3, 0, 0);
						MusicPlayer.requestTrack(1 + levelNumber % 3, true);
					} else {
						MusicPlayer.stop();
					}
				} else if (menuIndex == 2) {
					Game.musicEnabled = !Game.musicEnabled;
					Game.saveState();

					if (Game.musicEnabled) {
					}
				} else {
					setState(11);
				}
			}
		} else if (state == 6) {
			// Time-out: for the first 3 seconds the board keeps animating while suspended and the
			// cursor is held at 0. After that, either move key flips between retry (0), which
			// reloads the level through state 5, and leaving through state 9.
			if (stateTicks > 3000) {
				if (GameCanvas.consumeKey(1)
						|| GameCanvas.consumeKey(2)) {
					menuIndex = 1 - menuIndex;
				}
				if (GameCanvas.consumeKey(16)
						|| GameCanvas.consumeKey(32)) {
					if (menuIndex == 0) {
						FontRenderer.frameTimer = -(Game.clipHeight - Game.quarterWidth - 40 << 10);
						FontRenderer.label = Localizer.getString(Game.playMode == 1 ? 62 : 59);
						setState(5);
					} else {
						state = 9;
					}
				}
			} else {
				menuIndex = 0;

				board.suspended = true;
				if (boardVisible && board != null) {
					board.updateFrame(dt);
				}
			}
		} else if (state == 7) {
			// Hint text: key 128 skips straight to the level intro.
			if (GameCanvas.consumeKey(128)) {
				setState(1);
			}
		} else if (state != 6) {
			// Waits for a confirm key, then clears held keys and leaves through state 9.
			if (state == 8) {
				if (GameCanvas.consumeKey(32)
						|| GameCanvas.consumeKey(16)) {
					GameCanvas.keyState = 0;
					state = 9;
				}
			} else {
				// Only live play (state 0) runs the clock; states 1 and 2 also reach here but only
				// update the board.
				if (state == 0) {
					if (Game.playMode == 2 || Game.playMode == 3) {
						// Timed modes count down and drop into the time-out prompt at zero. Other
						// modes count up, capped at 5999 s (99 min 59 s).
						levelTime -= dt;
						if (levelTime <= 0) {
							setState(6);
						}
					} else {
						levelTime += dt;
						if (levelTime > 5999 * 1000) {
							levelTime = 5999 * 1000;
						}
					}
				}
				// These two keys are consumed unused on every frame here.
				GameCanvas.consumeKey(262144);
				GameCanvas.consumeKey(524288);
				// Holding key 128 during play suspends the board and opens the pause menu.
				if (GameCanvas.isKeyHeld(128)
						&& state == 0) {
					board.suspended = true;
					setState(3);
				}
				if (boardVisible && board != null) {
					board.updateFrame(dt);
				}
			}
		}
		return 3;
	}

	/**
	 * The background strip is three screens wide and two high, sized from Game's screen size once
	 * when the class initializes.
	 */
	private static int scrollTileWidth = Game.screenWidth * 3;
	private static int scrollTileHeight = Game.screenHeight << 1;
	private static int scrollHalfWidth = scrollTileWidth >> 1;
	private static int scrollHalfHeight = scrollTileHeight >> 1;
	private static int scrollX = 0;
	private static int scrollY = 0;

	/**
	 * Offsets are in 10-bit fixed point: each ms adds 8/1024 px across and 16/1024 px down. So dt
	 * = 1000 moves x by 8000 >> 10 = 7 px and y by 16000 >> 10 = 15 px.
	 */
	public static final void scroll(int dt) {
		scrollX += dt << 3;
		scrollY += dt << 4;
	}

	/**
	 * Draws a 3 by 2 grid of screen-sized images, menu, banner and menu in each row. Their
	 * positions wrap modulo the strip size and are shifted left and up by half of it.
	 */
	public static final void drawBackground(Graphics g) {
		Game.restoreClip();
		int ox = scrollX >> 10;
		int oy = scrollY >> 10;
		int left = -scrollHalfWidth;
		int top = -scrollHalfHeight;
		int width2 = scrollTileWidth;
		int height2 = scrollTileHeight;
		g.drawImage(MenuScreen.menuImage, ox % width2 + left,
				oy % height2 + top, 0);
		g.drawImage(MenuScreen.menuImage, ox % width2 + left,
				(oy + Game.screenHeight) % height2 + top, 0);
		g.drawImage(MenuScreen.bannerImage, (ox + Game.screenWidth) % width2 + left,
				oy % height2 + top, 0);
		g.drawImage(MenuScreen.bannerImage, (ox + Game.screenWidth) % width2 + left,
				(oy + Game.screenHeight) % height2 + top, 0);
		g.drawImage(MenuScreen.menuImage, (ox + (Game.screenWidth << 1)) % width2
				+ left, oy % height2 + top, 0);
		g.drawImage(MenuScreen.menuImage, (ox + (Game.screenWidth << 1)) % width2
				+ left, (oy + Game.screenHeight) % height2 + top, 0);
	}

	/**
	 * Loading, exit and message states draw only the scrolling background and text. Every other
	 * state draws the board, then its own overlay, and states 1, 2, 4 and 7 also change state from
	 * here.
	 */
	public final void paint(Graphics g) {
		int x;
		int y;

		if (state == 9 || state == 5) {
			Game.restoreClip();
			drawBackground(g);
			FontRenderer.selectFont(0);
			FontRenderer.drawStringById(19, Game.halfWidth, Game.halfHeight, 5);
			if (state == 5) {
				// loading progress bar
				Game.restoreClip();
				g.setColor(0x112266);
				g.fillRect(Game.eighthWidth, Game.halfHeight + FontRenderer.lineHeight, Game.halfWidth + Game.quarterWidth, 3);
				// The clip limits the gradient to phase / 7 of the bar; with a bar 140 px wide,
				// phase 3 shows 60 px.
				g.setClip(Game.eighthWidth, Game.halfHeight + FontRenderer.lineHeight, (Game.halfWidth + Game.quarterWidth) * phase / 7, 3);
				Game.drawGradient(false, Game.eighthWidth, Game.halfHeight + FontRenderer.lineHeight, Game.halfWidth + Game.quarterWidth, 3, 0x2244AA, 0x5599FF);
				Game.restoreClip();
				g.setColor(0x3355DD);
				g.drawRect(Game.eighthWidth, Game.halfHeight + FontRenderer.lineHeight, Game.halfWidth + Game.quarterWidth, 3);
			}
		} else if (state == 8) {
			Game.restoreClip();
			drawBackground(g);
			FontRenderer.selectFont(1);
			FontRenderer.drawWrappedText(Localizer.getString(54), Game.eighthWidth >> 1, Game.halfHeight - FontRenderer.lineHeight, Game.clipWidth - Game.eighthWidth, Game.halfHeight, 1);
		} else if (state == 10) {
			Game.restoreClip();
			drawBackground(g);
			FontRenderer.selectFont(0);
			FontRenderer.drawStringById(57, Game.halfWidth, Game.halfHeight - 30, 5);
			FontRenderer.selectFont(1);
			FontRenderer.drawStringById(10, Game.halfWidth, Game.halfHeight, 5);
		} else {
			if (boardVisible && board != null) {
				board.render(g);
			}
			// boardVisible is set back to true after every board frame.
			boardVisible = true;

			switch (state) {
				case 0: {
					HudIcons.drawStatus(g, -1, 3);
					break;
				}
				case 1: {
					// The level intro shows the one-based level number; after 2 seconds the board
					// is released and play begins.
					FontRenderer.drawString(new StringBuffer().append(Localizer.getString(15)).append(" ").append(levelNumber + 1).toString(), Game.halfWidth, Game.halfHeight, 5);

					if (stateTicks > 2000) {
						board.suspended = false;
						setState(0);
					}
					break;
				}

				case 2: {
					// stateTicks is still 0 only on paints before the next update adds dt. The
					// force and the score addition below happen only in that window.
					if (stateTicks == 0) {
						BoardScreen.backdrop.applyForce(3, 4, 2 << 20);
					}

					// After 3 seconds warp is switched on once, and the particle overlay is
					// created, then drawn on later frames.
					if (stateTicks > 3000) {
						if (!BoardScreen.warpMode) {
							BoardScreen.enableWarp();
						}

						if (board.overlay == null) {
							board.overlay = new ParticleField(board);
						} else {
							board.overlay.render(g);
						}
					}
					int top = Game.clipHeight / 3;
					FontRenderer.drawStringById(57, Game.halfWidth, top, 5);
					// The multiplier is the one-based level number, raised to 2 for the first
					// level.
					int multiplier = levelNumber + 1 == 1 ? 2 : levelNumber + 1;
					int bonus;

					// The bonus is 150 per multiplier, minus one per second used per multiplier,
					// floored at 10 per multiplier. Level index 4 (multiplier 5) finished in 40 s
					// gives 750 - 200 = 550; after 200 s it would be -250 and is raised to 50.
					if (Game.playMode == 2 || Game.playMode == 3) {
						bonus = multiplier * 150 - (timeLimit - levelTime) * multiplier / 1000;
					} else {
						bonus = multiplier * 150 - (levelTime * multiplier / 1000);
					}
					if (bonus < multiplier * 10) {
						bonus = multiplier * 10;
					}

					if (stateTicks == 0) {
						totalScore += bonus;
					}
					// This line shows levelTime in whole seconds, which in timed modes is the time
					// left rather than the time used.
					FontRenderer.drawString(new StringBuffer()
							.append(Localizer.getString(46))
									.append(" ").append(levelTime / 1000).toString(), Game.halfWidth,
							top + FontRenderer.lineHeight(1) + 30, 5);
					FontRenderer.drawString(new StringBuffer().append(Localizer.getString(37)).append(": ").append(bonus).toString(), Game.halfWidth,
							top + (FontRenderer.lineHeight(1) << 1) + 30, 5);
					FontRenderer.drawString(new StringBuffer()
							.append(Localizer.getString(11))
									.append(" ").append(totalScore).toString(), Game.halfWidth,
							top + (FontRenderer.lineHeight(1) << 1) + 60, 5);

					if (board != null) {
						board.suspended = true;
					}

					// After 11 seconds or a confirm key, the next level is chosen. Story mode
					// records and saves progress, sets startMenu to 11 when findRank accepts the
					// score and 5 otherwise, and ends after level 30. Outside story mode, play
					// continues only into levels already open; otherwise state 8 shows a message.
					if (stateTicks > 11000
							|| GameCanvas
							.consumeKey(32)
							|| GameCanvas.consumeKey(16)) {
						levelNumber++;

						if (Game.storyMode) {
							Game.storyLevel = levelNumber;

							if (levelNumber > Game.levelsOpen) {
								Game.levelsOpen = levelNumber;
							}
							Game.saveState();

							if (Game.findRank(totalScore) < 0) {
								MenuScreen.startMenu = 5;
							} else {
								MenuScreen.startMenu = 11;
							}

							if (levelNumber >= 30) {
								Game.storyDone = true;
								setState(10);
							} else {
								setState(5);
							}
						} else {
							if (levelNumber >= 30) {
								setState(10);
							} else if (levelNumber < Game.levelsOpen) {
								setState(5);
							} else {
								setState(8);
							}
						}
					}
					break;
				}
				case 3: {
					x = Game.clipWidth;
					int height = FontRenderer.lineHeight * 5 + 25;
					// x works out to 0, so the panel spans the full clip width.
					x = Game.clipWidth - x >> 1;
					y = Game.clipHeight - height >> 1;
					Game.restoreClip();
					Game.drawGradient(true, x + 1, y, Game.clipWidth, height - 5, 0x6600BB, 0x3E0592);
					g.setColor(0xAE73E2);
					g.drawRect(x + 1, y, Game.clipWidth - 1, height - 1);
					g.setColor(0xAE73E2);
					g.drawRect(x + 2, y + 1, Game.clipWidth - 3, height - 3);
					y += 5;
					FontRenderer.selectFont(0);
					FontRenderer.drawString(new StringBuffer().append(Localizer.getString(15)).append(" ").append(levelNumber + 1).toString(), x + (Game.clipWidth >> 1), y, 1);
					FontRenderer.selectFont(1);
					y -= 10;
					// Only rows 0, 1 and 3 are drawn, matching the cursor in update; the selected
					// row is wrapped in < >.
					FontRenderer.drawString(new StringBuffer().append(menuIndex == 0 ? "<" : "").append(Localizer.getString(13)).append(menuIndex == 0 ? ">" : "").toString(), x + (Game.clipWidth >> 1), y + (FontRenderer.lineHeight << 1), 1);
					FontRenderer.drawString(new StringBuffer().append(menuIndex == 1 ? "<" : "").append(Localizer.getString(43)).append(Game.soundEnabled ? Localizer.getString(56) : Localizer.getString(25)).append(menuIndex == 1 ? ">" : "").toString(), x + (Game.clipWidth >> 1), y + FontRenderer.lineHeight * 3, 1);
					FontRenderer.drawString(new StringBuffer().append(menuIndex == 3 ? "<" : "").append(Localizer.getString(9)).append(menuIndex == 3 ? ">" : "").toString(), x + (Game.clipWidth >> 1), y + FontRenderer.lineHeight * 5, 1);
					Game.restoreClip();
					g.setColor(0);
					// Blanks a bottom strip the height of floorImage, then draws the status icons
					// over it.
					g.fillRect(0, Game.clipHeight - BoardScreen.floorImage.getHeight(), Game.clipWidth, BoardScreen.floorImage.getHeight() + 2);
					HudIcons.drawStatus(g, 5, 4);
					break;
				}
				case 4: {
					x = Game.clipWidth;
					int height = Game.clipHeight - Game.quarterHeight;
					x = Game.clipWidth - x >> 1;
					y = Game.clipHeight - height >> 1;
					Game.restoreClip();
					Game.drawGradient(true, x + 1, y, Game.clipWidth, height - 5, 0x6600BB, 0x3E0592);
					g.setColor(0xAE73E2);
					g.drawRect(x + 1, y, Game.clipWidth - 1, height - 1);
					g.setColor(0xAE73E2);
					g.drawRect(x + 2, y + 1, Game.clipWidth - 3, height - 3);
					y += 5;
					FontRenderer.drawString(Localizer.getString(13), x + (Game.clipWidth >> 1), y + 10, 1);
					FontRenderer.selectFont(1);

					// A frame over 100 ms advances the help scroll as if it were 50 ms. When the
					// text reports it has finished, the pause menu returns.
					if (GameCanvas.frameDelta > 100) {
						GameCanvas.frameDelta = 50;
					}
					FontRenderer.tick(GameCanvas.frameDelta, 10, true);
					g.setClip(x + 10, y + 20, Game.clipWidth - 20, Game.clipHeight - Game.quarterHeight - 10 - 30);
					if (FontRenderer.drawWrappedTextAligned(FontRenderer.label, x + 10, y + 25, Game.clipWidth - 20, Game.clipHeight - Game.quarterHeight - 12 - 30, FontRenderer.frameTimer >> 10, 16)) {
						setState(3);
					}
					FontRenderer.selectFont(0);
					Game.restoreClip();
					g.setColor(0);
					g.fillRect(0, Game.clipHeight - BoardScreen.floorImage.getHeight(), Game.clipWidth, BoardScreen.floorImage.getHeight() + 2);
					HudIcons.drawStatus(g, FontRenderer.animFrame, 4);
					break;
				}
				case 7: {
					int left = Game.eighthWidth;
					int top = Game.quarterHeight;
					int width = Game.clipWidth - Game.quarterWidth;
					int height = Game.clipHeight - Game.halfHeight;
					int boxWidth = Game.clipWidth - 4;
					int boxHeight = height + 25;
					x = Game.clipWidth - boxWidth >> 1;
					y = top - 12;
					Game.restoreClip();
					Game.drawGradient(true, x + 1, y, boxWidth, boxHeight - 5, 0x6600BB, 0x3E0592);
					g.setColor(0xAE73E2);
					g.drawRect(x + 1, y, boxWidth - 1, boxHeight - 1);
					g.setColor(0xAE73E2);
					g.drawRect(x + 2, y + 1, boxWidth - 3, boxHeight - 3);
					// A hint frame over 500 ms counts as 50 ms; once the text finishes, the level
					// intro follows.
					if (GameCanvas.frameDelta > 500) {
						GameCanvas.frameDelta = 50;
					}
					FontRenderer.tick(GameCanvas.frameDelta, 10, true);
					g.setClip(left, top, width, height);
					FontRenderer.selectFont(1);
					if (FontRenderer.drawWrappedTextAligned(FontRenderer.label, left, top, width, height, FontRenderer.frameTimer >> 10, 16)) {
						setState(1);
					}
					FontRenderer.selectFont(0);
					Game.restoreClip();
					g.setColor(0);
					g.fillRect(0, Game.clipHeight - BoardScreen.floorImage.getHeight(), Game.clipWidth, BoardScreen.floorImage.getHeight() + 2);
					HudIcons.drawStatus(g, FontRenderer.animFrame, 4);
					break;
				}
				case 6: {
					// The prompt appears only after the same 3 seconds during which update ignores
					// input.
					if (stateTicks > 3000) {
						x = Game.clipWidth;
						int height = FontRenderer.lineHeight * 3 + 25;
						x = Game.clipWidth - x >> 1;
						y = Game.clipHeight - height >> 1;
						Game.restoreClip();
						Game.drawGradient(true, x + 1, y, Game.clipWidth, height - 5, 0x6600BB, 0x3E0592);
						g.setColor(0xAE73E2);
						g.drawRect(x + 1, y, Game.clipWidth - 1, height - 1);
						g.setColor(0xAE73E2);
						g.drawRect(x + 2, y + 1, Game.clipWidth - 3, height - 3);
						FontRenderer.drawStringById(10, x + (Game.clipWidth >> 1), y - 40, 1);
						y += 5;
						FontRenderer.selectFont(0);
						FontRenderer.drawStringById(33, x + (Game.clipWidth >> 1), y, 1);
						FontRenderer.selectFont(1);
						y -= 5;
						FontRenderer.drawString(new StringBuffer().append(menuIndex == 0 ? "<" : "").append(Localizer.getString(56)).append(menuIndex == 0 ? ">" : "").toString(), x + (Game.clipWidth >> 1), y + (FontRenderer.lineHeight << 1), 1);
						FontRenderer.drawString(new StringBuffer().append(menuIndex == 1 ? "<" : "").append(Localizer.getString(25)).append(menuIndex == 1 ? ">" : "").toString(), x + (Game.clipWidth >> 1), y + FontRenderer.lineHeight * 3, 1);
						FontRenderer.selectFont(0);
						Game.restoreClip();
						g.setColor(0);
						g.fillRect(0, Game.clipHeight - BoardScreen.floorImage.getHeight(), Game.clipWidth, BoardScreen.floorImage.getHeight() + 2);
						HudIcons.drawStatus(g, 5, -1);
					}
					break;
				}

				case 11: {
					x = Game.clipWidth;
					int height = FontRenderer.lineHeight * 5 + 25;
					x = Game.clipWidth - x >> 1;
					y = Game.clipHeight - height >> 1;
					Game.restoreClip();
					Game.drawGradient(true, x + 1, y, Game.clipWidth, height - 5, 0x6600BB, 0x3E0592);
					g.setColor(0xAE73E2);
					g.drawRect(x + 1, y, Game.clipWidth - 1, height - 1);
					g.setColor(0xAE73E2);
					g.drawRect(x + 2, y + 1, Game.clipWidth - 3, height - 3);
					y += 5;
					FontRenderer.selectFont(0);
					FontRenderer.drawString(Localizer.getString(1), x + (Game.clipWidth >> 1), y, 1);
					FontRenderer.selectFont(1);
					y -= 10;
					FontRenderer.drawString(new StringBuffer().append(menuIndex == 0 ? "<" : "").append(Localizer.getString(56)).append(menuIndex == 0 ? ">" : "").toString(), x + (Game.clipWidth >> 1), y + (FontRenderer.lineHeight << 1), 1);
					FontRenderer.drawString(new StringBuffer().append(menuIndex == 1 ? "<" : "").append(Localizer.getString(25)).append(menuIndex == 1 ? ">" : "").toString(), x + (Game.clipWidth >> 1), y + FontRenderer.lineHeight * 3, 1);
					FontRenderer.selectFont(1);
					Game.restoreClip();
					g.setColor(0);
					g.fillRect(0, Game.clipHeight - BoardScreen.floorImage.getHeight(), Game.clipWidth, BoardScreen.floorImage.getHeight() + 2);
					FontRenderer.selectFont(0);
					HudIcons.drawStatus(g, 5, 4);
					break;
				}
			}

			// After board-based states, held keys are cleared, except in the scrolling-text states
			// 4 and 7.
			if (state != 4
					&& state != 7) {
				GameCanvas.keyState = 0;
			}
		}
	}
}
