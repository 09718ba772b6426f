/*
 * Runs the logo and menu screen. buildMenus fills GridMenu's per-menu tables, readKeys turns key
 * bits into return codes, choose applies a picked entry's side effects, and paint animates and
 * draws each frame. The current menu and row are the static GridMenu.selectedIndex and
 * selectedColumn. Menu 14 shows the logo, 11 is name entry, 5 the score table, and 6, 7 and 12 are
 * text or image pages. Picking a play entry sets scrolling; paint then runs a swing-out animation
 * and sets GridMenu.focusState to 3 when it ends.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GridMenu implements GameConstants {
    public static Image menuImage;
    public static Image bannerImage;
    private static Renderer logoFront;
    private static Renderer logoBack;
    /**
     * Y of the title line and of the subtitle one font-0 line below it; paintMenu recomputes both
     * every frame.
     */
    private static int menuTop;
    private static int menuY;
    /**
     * Entry id 24 or 31, remembered by choose and acted on by paint once the swing-out finishes.
     */
    private static int pendingAction;

    /**
     * 1 while the swing-out runs; readKeys then ignores list keys and paint stops recomputing the
     * fan targets.
     */
    private int scrolling = 0;
    /**
     * Milliseconds spent on menu 14; after 5000 menu 0 opens.
     */
    private int splashTime;
    /**
     * Pixels the selection glow has grown from the centre; reset when readKeys returns 3 or 4 so
     * the glow grows again on the new row.
     */
    private int pulse;
    /**
     * Advances by 2 each paint and drives the small 0 to 3 offset step of the fan lines.
     */
    private int tick;
    /**
     * Holds the name typed on menu 11.
     */
    private Animator textInput = new Animator();
    /**
     * Menu buildMenus opens first; while it is shown, paint snaps the fans to their targets.
     */
    public static int startMenu = 14;

    /**
     * cur and tgt pairs position the two beam fans in 1/1024 pixel. X1 and Y1 are the y of the
     * upper fan at the screen edges and at the centre; X2 and Y2 do the same for the lower fan.
     */
    private int curX1;
    private int tgtX1;
    private int curY1;
    private int tgtY1;
    private int curX2;
    private int tgtX2;
    private int curY2;
    private int tgtY2;

    /**
     * Milliseconds spent off menu 14; fed to logoFront.valueAt to pick the logo frame.
     */
    private int elapsed = 0;

    /**
     * Grows by frameDelta * 16 each swing-out frame and is added to the fan targets; past 32000
     * the swing-out ends.
     */
    private int swing = 0;
    /**
     * Logo y in pixels, eased toward 30 each frame.
     */
    private int menuScrollY = Game.halfHeight;

    /**
     * Random split, times 1024, between the two logoBack copies; it decays by one eighth each
     * frame.
     */
    private int wobble = 0;

    /**
     * selectedY is the y of the selected row; selectorY eases toward it by half the gap per frame.
     */
    private int selectorY;
    private int selectedY;
    /**
     * offsetX shifts titles and rows right during the swing-out; bgShift moves the status icons
     * down.
     */
    private int offsetX;
    private int bgShift;

    public MenuScreen() {
        // menuTop sits two font-1 lines above mid-screen, and menuY one font-0 line below that.
        menuY = (menuTop = Game.halfHeight - (FontRenderer.lineHeight(1) << 1)) + FontRenderer.lineHeight(0);
    }

    /**
     * Builds 13 menus, starts music track 0, clears keys and opens startMenu; always returns 0.
     */
    public final int buildMenus() {
        logoFront = Renderer.load("LOGF");
        logoBack = Renderer.load("LOGT");

        // links[m][0] is the title string id, cellFlags[m] holds the entry string ids (bit 30
        // hides an entry), and targetIds[m] holds each entry's target code.
        links = new int[13][5];
        cellFlags = new int[13][];
        targetIds = new int[13][];
        links[0][0] = 23;

        // With modesFlag 1, the main menu gains entry 68 leading to menu 12.
        if (Game.modesFlag == 1) {
            cellFlags[0] = new int[]{30, 39, 35, 68, 13, 6, 8};
            targetIds[0] = new int[]{1, 3, 5, 12, 7, 6, 8};
        } else {
            cellFlags[0] = new int[]{30, 39, 35, 13, 6, 8};
            targetIds[0] = new int[]{1, 3, 5, 7, 6, 8};
        }

        links[1][0] = 30;
        // Entries 34 and 31 get flag 1 << 30, hiding them, unless a story is under way or levels
        // are open. A story under way also points the first entry at menu 10 instead of 9.
        cellFlags[1] = new int[]{24, Game.storyLevel > 0 && !Game.storyDone ? 34 : 1 << 30, Game.levelsOpen > 0 ? 31 : 1 << 30};
        targetIds[1] = new int[]{Game.storyLevel != 0 && !Game.storyDone ? 10 : 9, 17, 2};
        links[9][0] = 12;
        cellFlags[9] = new int[]{26, 44};
        targetIds[9] = new int[]{20, 21};
        links[10][0] = 36;
        cellFlags[10] = new int[]{56, 25};
        targetIds[10] = new int[]{9, 1};
        links[2][0] = 31;
        // One row per open level; paintMenu labels them by number rather than by string 13.
        cellFlags[2] = new int[Game.levelsOpen];
        targetIds[2] = new int[Game.levelsOpen];
        for (int i = 0; i < Game.levelsOpen; ++i) {
            cellFlags[2][i] = 13;
            targetIds[2][i] = 9;
        }

        links[3][0] = 39;
        cellFlags[3] = new int[]{43, 4};
        targetIds[3] = new int[]{13, 4};
        links[4][0] = 4;
        // One row per language; paintMenu shows Localizer.lines in place of these zero ids.
        cellFlags[4] = new int[Localizer.count];
        targetIds[4] = new int[Localizer.count];
        for (int i = 0; i < Localizer.count; ++i) {
            cellFlags[4][i] = 0;
            targetIds[4][i] = 0;
        }

        // Menus 5 and 11 have a title but no entry list; their rows are drawn by paintStats and by
        // the name-entry code in paint.
        links[5][0] = 35;
        links[11][0] = 35;
        links[7][0] = 13;
        cellFlags[7] = new int[]{13};
        targetIds[7] = new int[]{112};
        links[6][0] = 6;
        cellFlags[6] = new int[]{6};
        targetIds[6] = new int[]{112};
        links[8][0] = 8;
        cellFlags[8] = new int[]{56, 25};
        targetIds[8] = new int[]{15, 0};
        links[12][0] = 68;
        cellFlags[12] = new int[]{69};
        targetIds[12] = new int[]{112};
        this.textInput.setText("");
        MusicPlayer.playTrack(0, 0, 0);
        MusicPlayer.requestTrack(0, true);
        GameCanvas.keyState = 0;
        GridMenu.selectedIndex = startMenu;
        GridMenu.selectedColumn = 0;
        return 0;
    }

    /**
     * Returns 0 when there is nothing to report, or a code 1 to 4 for the key the current menu
     * handles.
     */
    public final int readKeys() {
        if (GridMenu.selectedIndex == 14) {
            // On menu 14, any key in mask 1048575 leaves the logo for menu 0.
            if (GameCanvas.consumeKey(1048575)) {
                GameCanvas.keyState = 0;
                GridMenu.selectedIndex = 0;
                GridMenu.selectedColumn = 0;
            }
        } else if (GridMenu.selectedIndex == 11) {
            // Menu 11 reads its keys inside paint, where the name is typed.
            return 0;
        } else if (GridMenu.selectedIndex == 5) {
            if (GameCanvas.consumeKey(32) || GameCanvas.consumeKey(16) || GameCanvas.consumeKey(128)) {
                GameCanvas.keyState = 0;
                return 1;
            }
        } else if (GridMenu.selectedIndex != 7 && GridMenu.selectedIndex != 6 && GridMenu.selectedIndex != 12) {
            // During the swing-out, list keys are left unconsumed. Key 128 gives 1, mask 48 gives
            // 2, and keys 1 and 2 give 4 and 3 after restarting the glow.
            if (scrolling != 1) {
                if (GameCanvas.consumeKey(128)) {
                    return 1;
                }

                if (GameCanvas.consumeKey(48)) {
                    return 2;
                }

                if (GameCanvas.consumeKey(1)) {
                    pulse = 0;
                    return 4;
                }

                if (GameCanvas.consumeKey(2)) {
                    pulse = 0;
                    return 3;
                }
            }
        } else {
            // On text pages, key 128 returns 1 and drops Game.logoImage so it is loaded again on
            // the next visit.
            if (GameCanvas.consumeKey(128)) {
                Game.logoImage = null;
                GameCanvas.keyState = 0;
                return 1;
            }

            // On menu 12 without typeFlag 1, key 32 opens urlProperty through platformRequest,
            // ignoring any failure. It then returns 1, unless closeFlag is 1, in which case
            // focusState becomes 4.
            if (GridMenu.selectedIndex == 12 && Game.typeFlag != 1) {
                if (GameCanvas.consumeKey(32)) {
                    try {
                        if (Game.urlProperty != null) {
                            GameCanvas.midlet.platformRequest(Game.urlProperty);
                        }
                    } catch (Throwable e) {
                    }

                    Game.logoImage = null;
                    if (Game.closeFlag != 1) {
                        return 1;
                    }

                    GridMenu.focusState = 4;
                }
            }
        }

        return 0;
    }

    /**
     * item is the chosen entry's string id and index its row in menu. Always returns true.
     */
    protected final boolean choose(int menu, int index, int item) {
        if (item == 13) {
            // Text pages start scrolled half a screen below their box: frameTimer is in 1/1024
            // pixel, so halfHeight 160 gives -163840, which paint reads back as -160.
            FontRenderer.frameTimer = -Game.halfHeight << 10;
            FontRenderer.label = Localizer.getString(20);
            FontRenderer.paused = false;
        } else if (item == 6) {
            FontRenderer.frameTimer = -Game.halfHeight << 10;
            FontRenderer.label = Localizer.getString(65) + Game.version + " " + Localizer.getString(66);
            FontRenderer.paused = false;
        } else if (item == 69) {
            FontRenderer.frameTimer = -Game.halfHeight << 10;
            FontRenderer.label = Localizer.getString(69);
            FontRenderer.paused = false;
        } else if (item == 43) {
            // The sound toggle is saved right away and starts or stops track 0 to match.
            Game.soundEnabled = !Game.soundEnabled;
            Game.saveState();
            if (Game.soundEnabled) {
                MusicPlayer.requestTrack(0, true);
            } else {
                MusicPlayer.stopTrack(0);
            }
        } else if (item == 55) {
            // The music toggle is only saved; nothing is played or stopped here.
            Game.musicEnabled = !Game.musicEnabled;
            Game.saveState();
            if (Game.musicEnabled) {
            }
        } else if (menu == 4) {
            // index is the language row; the new table takes effect at once and is saved before
            // navigate(1, ...) is called.
            Localizer.loadLanguage(index);
            Game.saveState();
            navigate(1, GridMenu.selectedIndex, GridMenu.selectedColumn);
        } else if (item == 34) {
            Game.storyMode = true;
            PlayScreen.levelNumber = Game.storyLevel;
            // Continuing the story clamps the level to 29 at most.
            if (PlayScreen.levelNumber > 29) {
                PlayScreen.levelNumber = 29;
            }

            GridMenu.focusState = 3;
        } else if (item == 24) {
            // 24 and 31 only mark the choice; paint resets the story or score when the swing-out
            // ends.
            pendingAction = 24;
        } else if (item == 31) {
            pendingAction = 31;
        }

        // On the level menu the row number is the level, so row 0 plays level 0.
        if (GridMenu.selectedIndex == 2) {
            PlayScreen.levelNumber = GridMenu.selectedColumn;
        }

        if (targetIds[menu][index] == 15) {
            GridMenu.focusState = 4;
        }

        // Targets 20 to 23 map to playMode 0 to 3 and start the swing-out.
        if (targetIds[menu][index] == 20 || targetIds[menu][index] == 21 || targetIds[menu][index] == 22 || targetIds[menu][index] == 23) {
            switch (targetIds[menu][index]) {
                case 20:
                    Game.playMode = 0;
                    break;
                case 21:
                    Game.playMode = 1;
                    break;
                case 22:
                    Game.playMode = 2;
                    break;
                case 23:
                    Game.playMode = 3;
            }

            scrolling = 1;
        }

        // Clears keyState so the key that picked the entry is not read again next frame.
        GameCanvas.keyState = 0;
        return true;
    }

    public final void paint(Graphics g) {
        // The line list is rebuilt every frame, so only this frame's fans and glow are drawn.
        Canvas2.elements.removeAllElements();
        g.setClip(0, 0, Game.clipWidth, Game.clipHeight);
        g.setColor(16711680);
        if (GridMenu.selectedIndex == startMenu) {
            this.curX1 = this.tgtX1;
            this.curY1 = this.tgtY1;
            this.curX2 = this.tgtX2;
            this.curY2 = this.tgtY2;
        }

        // On menu 14 the fans open around the logo, otherwise around the list. With halfHeight
        // 160, the upper fan runs from y 81 at the edges to 125 in the middle.
        if (GridMenu.selectedIndex == 14) {
            this.tgtX1 = Game.halfHeight - 79 << 10;
            this.tgtY1 = Game.halfHeight - 35 << 10;
            this.tgtX2 = Game.halfHeight + 79 << 10;
            this.tgtY2 = Game.halfHeight + 35 << 10;
        } else if (this.scrolling != 1) {
            this.tgtX1 = Game.halfHeight - 10 << 10;
            this.tgtY1 = Game.halfHeight - 54 << 10;
            this.tgtX2 = Game.halfHeight + 35 << 10;
            this.tgtY2 = Game.halfHeight + 79 << 10;
        }

        // During the swing-out the targets spread by swing each frame and cur jumps straight to
        // them. At 50 ms frames swing grows by 800, 1600, and so on, passing 32000 after about 9
        // frames.
        if (this.scrolling == 1) {
            this.swing += GameCanvas.frameDelta << 4;
            this.tgtX1 -= this.swing;
            this.tgtY1 -= this.swing;
            this.tgtX2 += this.swing;
            this.tgtY2 += this.swing;
            this.offsetX += this.swing >> 6;
            this.menuScrollY -= this.swing >> 7;
            this.bgShift += this.swing >> 7;
            this.curX1 = this.tgtX1;
            this.curY1 = this.tgtY1;
            this.curX2 = this.tgtX2;
            this.curY2 = this.tgtY2;
            if (this.swing > 32000) {
                if (pendingAction == 24) {
                    Game.storyMode = true;
                    Game.storyLevel = 0;
                    PlayScreen.totalScore = 0;
                    PlayScreen.levelNumber = 0;
                    Game.storyDone = false;
                } else if (pendingAction == 31) {
                    PlayScreen.totalScore = 0;
                    Game.storyMode = false;
                }

                GridMenu.focusState = 3;
            }
        } else {
            // Otherwise each end eases by one eighth of the gap per frame: a gap of 80 px (81920)
            // moves 10 px.
            this.curX1 += this.tgtX1 - this.curX1 >> 3;
            this.curY1 += this.tgtY1 - this.curY1 >> 3;
            this.curX2 += this.tgtX2 - this.curX2 >> 3;
            this.curY2 += this.tgtY2 - this.curY2 >> 3;
        }

        // Below 2 px (2048) the gap snaps shut, since the one-eighth step would shrink to nothing
        // and never close it.
        if (Math.abs(this.tgtX1 - this.curX1) < 2048) {
            this.curX1 = this.tgtX1;
        }

        if (Math.abs(this.tgtY1 - this.curY1) < 2048) {
            this.curY1 = this.tgtY1;
        }

        if (Math.abs(this.tgtX2 - this.curX2) < 2048) {
            this.curX2 = this.tgtX2;
        }

        if (Math.abs(this.tgtY2 - this.curY2) < 2048) {
            this.curY2 = this.tgtY2;
        }

        // phase counts down from 1024 to 1 every 2048 ms and rotates the fan colours.
        int phase = 1024 - ((int) System.currentTimeMillis() >> 1 & 1023);
        int ticks = this.tick + 2;
        this.tick = ticks;
        // ticks stays even, so cycle runs 0, 2, ..., 18 and step takes values 0 to 3.
        int cycle = ticks % 20;
        int step = cycle / 5;
        int spread = 0;
        PlayScreen.drawBackground(g);
        PlayScreen.scroll(GameCanvas.frameDelta);

        for (int line = 0; line < 160; line += 10) {
            spread += 64;
            int offset = (line * spread >> 10) + (step * spread >> 10);
            if (GridMenu.selectedIndex != 7 && GridMenu.selectedIndex != 6 && GridMenu.selectedIndex != 12) {
                // Half brightness on list menus and quarter brightness on text pages, so the lines
                // stay behind the text.
                Canvas2.setColor(Canvas2.colorAt((phase + step + line * 3) % 1024, 1024, 512));
            } else {
                Canvas2.setColor(Canvas2.colorAt((phase + step + line * 3) % 1024, 1024, 256));
            }

            // Each fan is drawn as two halves meeting at mid-width; the upper fan moves up by
            // offset and the lower one down.
            Canvas2.drawLine(1, (this.curX1 >> 10) - offset, Game.halfWidth + 1, (this.curY1 >> 10) - offset);
            Canvas2.drawLine(Game.halfWidth - 1, (this.curY1 >> 10) - offset, Game.clipWidth - 1, (this.curX1 >> 10) - offset);
            Canvas2.drawLine(1, (this.curX2 >> 10) + offset, Game.halfWidth + 1, (this.curY2 >> 10) + offset);
            Canvas2.drawLine(Game.halfWidth - 1, (this.curY2 >> 10) + offset, Game.clipWidth - 1, (this.curX2 >> 10) + offset);
        }

        // The glow hue moves 64 wheel steps per row from 512, so row 0 uses 512 and row 2 uses
        // 640.
        int hue = (GridMenu.selectedColumn << 6) + 512 & 1023;
        int glowColor = Canvas2.colorAt(hue, 1024, 512) & 16777215;
        // The selection glow is drawn only on list menus.
        if (GridMenu.selectedIndex != 14 && GridMenu.selectedIndex != 5 && GridMenu.selectedIndex != 12 && GridMenu.selectedIndex != 6 && GridMenu.selectedIndex != 7 && GridMenu.selectedIndex != 11) {
            if (GridMenu.selectedIndex == 9 && this.scrolling == 1) {
                // On menu 9 during the swing-out, the queued lines are discarded, so no fans or
                // glow appear.
                Canvas2.elements.removeAllElements();
            } else if (this.pulse < Game.halfWidth) {
                // Two glow lines grow outward from mid-width by pulse pixels each; colour -1 gives
                // a white core.
                Canvas2.drawGlowLine(Game.halfWidth - this.pulse, this.selectedY + (FontRenderer.lineHeight >> 1), Game.halfWidth, this.selectedY + (FontRenderer.lineHeight >> 1), -1, glowColor);
                Canvas2.drawGlowLine(Game.halfWidth + this.pulse, this.selectedY + (FontRenderer.lineHeight >> 1), Game.halfWidth, this.selectedY + (FontRenderer.lineHeight >> 1), -1, glowColor);
            } else if (this.pulse >= Game.halfWidth) {
                int fade;
                if ((fade = 255 - (this.pulse - Game.halfWidth)) > 255) {
                    fade = 255;
                }

                if (fade < 200) {
                    fade = 200;
                }

                if (fade > 0) {
                    Canvas2.drawGlowLine(0, this.selectedY + (FontRenderer.lineHeight >> 1), Game.clipWidth, this.selectedY + (FontRenderer.lineHeight >> 1), -1, glowColor);
                }
            }

            // pulse grows by frameDelta milliseconds, so the glow reaches the edges after
            // halfWidth ms.
            this.pulse += GameCanvas.frameDelta;
        }

        Game.restoreClip();
        // The lines are drawn under full clip before any logo or text goes over them.
        Canvas2.render(g);
        if (GridMenu.selectedIndex == 14) {
            logoFront.paint(g, Game.halfWidth, Game.halfHeight, 0, 0);
            this.splashTime += GameCanvas.frameDelta;
            // After 5 seconds on menu 14, menu 0 opens and the rest of this frame is skipped.
            if (this.splashTime > 5000) {
                GameCanvas.keyState = 0;
                GridMenu.selectedIndex = 0;
                GridMenu.selectedColumn = 0;
                return;
            }
        } else {
            Game.restoreClip();
            this.elapsed += GameCanvas.frameDelta;
            this.menuScrollY += 30 - this.menuScrollY >> 3;
            // About one frame in 21, once wobble has settled to 1024 or below, it jumps to 5000 to
            // 14000, splitting the two logoBack copies by 4 to 13 px.
            if (MathUtil.random(0, 20) == 0 && this.wobble <= 1024) {
                this.wobble = MathUtil.random(5000, 14000);
            }

            this.wobble -= this.wobble >> 3;
            // Menu 10 shows no logo.
            if (GridMenu.selectedIndex != 10) {
                logoBack.drawCell(g, Game.halfWidth, this.menuScrollY + (this.wobble >> 10), 0);
                logoBack.drawCell(g, Game.halfWidth, this.menuScrollY - (this.wobble >> 10), 0);
                logoFront.paint(g, Game.halfWidth, this.menuScrollY, 1, logoFront.valueAt(1, this.elapsed));
            }

            if (GridMenu.links[GridMenu.selectedIndex][0] != 0) {
                int titleY = menuTop;
                FontRenderer.selectFont(0);
                if (GridMenu.selectedIndex != 7 && GridMenu.selectedIndex != 6 && GridMenu.selectedIndex != 12) {
                    // A titleY of -500 puts the title off screen on menu 5 and on text pages; menu
                    // 11 raises it two lines plus 10 px.
                    if (GridMenu.selectedIndex == 5) {
                        titleY = -500;
                    } else if (GridMenu.selectedIndex == 11) {
                        titleY -= (FontRenderer.lineHeight << 1) + 10;
                    }
                } else {
                    titleY = -500;
                }

                // Menus 10 and 2 wrap the title in font 1 across the middle three quarters, 21 px
                // higher.
                if (GridMenu.selectedIndex != 10 && GridMenu.selectedIndex != 2) {
                    FontRenderer.setCharSpacing(1);
                    FontRenderer.drawString(Localizer.getString(GridMenu.links[GridMenu.selectedIndex][0]), Game.halfWidth + this.offsetX, titleY, 1);
                } else {
                    FontRenderer.selectFont(1);
                    FontRenderer.drawWrappedTextAligned(Localizer.getString(GridMenu.links[GridMenu.selectedIndex][0]), Game.eighthWidth, titleY - 21, Game.clipWidth - Game.quarterWidth, 100, 0, 1);
                    FontRenderer.selectFont(0);
                }

                FontRenderer.setCharSpacing(0);
            }

            if (GridMenu.selectedIndex == 11) {
                // By operator precedence, key 32 alone saves, while key 16 saves only when
                // lastKeyCode is not 53 and lastKey is 0. The typed name and totalScore go to
                // saveScores, then the score table opens.
                if (GameCanvas.consumeKey(32) || GameCanvas.consumeKey(16) && GameCanvas.lastKeyCode != 53 && GameCanvas.lastKey == 0) {
                    int[] scores;
                    (scores = new int[1])[0] = PlayScreen.totalScore;
                    Game.saveScores(this.textInput.getText(), scores, false);
                    GridMenu.selectedIndex = 5;
                }

                // Each key code is typed once and then cleared. Text over 7 characters, key 128,
                // key 262144 or lastKey -8 clears the whole name.
                if (GameCanvas.lastKeyCode != 0) {
                    if (GameCanvas.lastKey != -8) {
                        this.textInput.typeKey(GameCanvas.lastKeyCode, GameCanvas.lastKeyAction);
                    }

                    if (this.textInput.getText().length() > 7 || GameCanvas.consumeKey(128) || GameCanvas.consumeKey(262144) || GameCanvas.lastKey == -8) {
                        this.textInput.clear();
                    }

                    GameCanvas.lastKeyCode = 0;
                }

                int lineH = FontRenderer.lineHeight;
                FontRenderer.selectFont(0);
                int scoreY = Game.quarterHeight + (lineH >> 1) + 3;
                FontRenderer.drawString(Localizer.getString(37) + ": " + PlayScreen.totalScore, Game.halfWidth, scoreY + (lineH + 3) + 2, 1);
                FontRenderer.selectFont(1);
                int centerY = Game.halfHeight;
                FontRenderer.drawWrappedText(Localizer.getString(7), Game.eighthWidth, centerY - (lineH + 10) + 50, Game.halfWidth + Game.quarterWidth, 200, 1);
                int boxY = centerY - (lineH + 10) + (lineH + 5);
                Game.restoreClip();
                g.setColor(8256);
                // The name box is 9 digit widths wide, centred on the screen.
                g.fillRect(Game.halfWidth - (FontRenderer.digitWidth * 9 >> 1), boxY, FontRenderer.digitWidth * 9, lineH + 2);
                g.setColor(2117749);
                g.drawRect(Game.halfWidth - (FontRenderer.digitWidth * 9 >> 1), boxY, FontRenderer.digitWidth * 9, lineH + 2);
                FontRenderer.drawString(this.textInput.getText(), Game.halfWidth, boxY + 2, 1);
                this.textInput.updateTime(System.currentTimeMillis());
                String text = this.textInput.getText();
                // The text is centred, so its end lies half its width right of centre. The cursor
                // sits after the whole text in mode 1 or when empty, and otherwise under the last
                // character.
                int cursorX = Game.halfWidth;
                if (this.textInput.getMode() == 1 || this.textInput.getText().length() == 0) {
                    cursorX += FontRenderer.stringWidth2(text) >> 1;
                } else {
                    cursorX += (FontRenderer.stringWidth2(text.substring(0, text.length() - 1)) >> 1) - 2;
                }

                // The cursor shows for 311 of every 512 ms, and is hidden in mode 1 once 7
                // characters are typed.
                if ((System.currentTimeMillis() & 511L) > 200L && (this.textInput.getMode() != 1 || text.length() < 7)) {
                    Game.restoreClip();
                    g.setColor(16777215);
                    g.fillRect(cursorX, boxY + FontRenderer.lineHeight, FontRenderer.digitWidth, 2);
                }

                HudIcons.drawStatus(g, 5, 2);
            } else if (GridMenu.selectedIndex == 5) {
                paintStats(g);
            } else if (GridMenu.selectedIndex != 7 && GridMenu.selectedIndex != 6 && GridMenu.selectedIndex != 12) {
                paintMenu(g);
            } else {
                int left = Game.eighthWidth;
                int top = Game.quarterHeight + 10;
                int width = Game.clipWidth - Game.quarterWidth;
                int height = Game.clipHeight - Game.halfHeight;
                int leftIcon;
                // An image page: the image at imagesProperty is tried as given, then with a
                // leading '/', and drawn centred. If neither loads, navigate(1, ...) is called.
                if (GridMenu.selectedIndex == 12 && Game.typeFlag == 1) {
                    g.setClip(0, 0, Game.clipWidth, Game.clipHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, Game.clipWidth, Game.clipHeight);
                    FontRenderer.selectFont(0);
                    if (Game.logoImage == null && Game.imagesProperty != null) {
                        try {
                            Game.logoImage = Image.createImage(Game.imagesProperty);
                        } catch (Throwable e) {
                            try {
                                Game.logoImage = Image.createImage("/" + Game.imagesProperty);
                            } catch (Throwable e2) {
                            }
                        }
                    }

                    if (Game.logoImage != null) {
                        g.drawImage(Game.logoImage, Game.clipWidth - Game.logoImage.getWidth() >> 1, Game.clipHeight - Game.logoImage.getHeight() >> 1, 0);
                    } else {
                        navigate(1, GridMenu.selectedIndex, GridMenu.selectedColumn);
                    }

                    leftIcon = -1;
                } else {
                    if (GridMenu.selectedIndex == 12 && Game.typeFlag != 1) {
                        FontRenderer.tick(GameCanvas.frameDelta, 10, false);
                    } else {
                        FontRenderer.tick(GameCanvas.frameDelta, 10, true);
                    }

                    g.setClip(left, top, width, height);
                    FontRenderer.selectFont(1);
                    // When this call returns true, menu 12 restarts its scroll from below, and
                    // other pages call navigate(1, ...).
                    if (FontRenderer.drawWrappedTextAligned(FontRenderer.label, left, top, width, height, FontRenderer.frameTimer >> 10, 16)) {
                        if (GridMenu.selectedIndex == 12 && Game.typeFlag != 1) {
                            FontRenderer.frameTimer = -Game.halfHeight << 10;
                        } else {
                            navigate(1, GridMenu.selectedIndex, GridMenu.selectedColumn);
                        }
                    }

                    FontRenderer.selectFont(0);
                    leftIcon = GridMenu.selectedIndex == 12 ? 5 : FontRenderer.animFrame;
                }

                HudIcons.drawStatus(g, leftIcon, 4);
            }
        }
    }

    private void paintMenu(Graphics g) {
        // Layout is recomputed each frame from the current font line heights.
        menuTop = Game.halfHeight - (FontRenderer.lineHeight(1) << 1);
        menuY = menuTop + FontRenderer.lineHeight(0);
        FontRenderer.selectFont(1);
        FontRenderer.setCharSpacing(2);
        if (GridMenu.links[GridMenu.selectedIndex][1] != 0) {
            FontRenderer.drawString(Localizer.getString(GridMenu.links[GridMenu.selectedIndex][1]), Game.halfWidth + this.offsetX, menuY, 1);
        }

        int y = menuY + FontRenderer.lineHeight(1);
        int first;
        // Shows up to 5 rows around the selection: first is selectedColumn - 4, clamped to 0, and
        // last is at most first + 5 and the row count. Column 7 of 10 shows rows 3 to 7; column 1
        // shows rows 0 to 4.
        if ((first = GridMenu.selectedColumn - 5 + 1) < 0) {
            first = 0;
        }

        int last;
        if ((last = GridMenu.selectedColumn + 5) - first > 5) {
            last = first + 5;
        }

        if (last > GridMenu.cellFlags[GridMenu.selectedIndex].length) {
            last = GridMenu.cellFlags[GridMenu.selectedIndex].length;
        }

        FontRenderer.selectFont(1);
        // Scroll arrows blink on for the second half of each second: one below when rows follow
        // the window, one above when rows precede it.
        if ((int) (System.currentTimeMillis() & 1048575L) % 1000 > 500) {
            if (last < GridMenu.cellFlags[GridMenu.selectedIndex].length) {
                HudIcons.drawIcon(g, 7, Game.halfWidth - 5, y + FontRenderer.lineHeight * 5);
            }

            if (first > 0) {
                HudIcons.drawIcon(g, 6, Game.halfWidth - 5, y - 10 - 2);
            }

            g.setClip(0, 0, Game.clipWidth, Game.clipHeight);
        }

        for (int row = first; row < last; ++row) {
            // Entries flagged with bit 30 are hidden.
            if ((GridMenu.cellFlags[GridMenu.selectedIndex][row] & 1073741824) == 0) {
                FontRenderer.selectFont(1);
                // Hidden rows take no space, so selectedY is the y the selected row is actually
                // drawn at.
                if (GridMenu.selectedColumn == row) {
                    this.selectedY = y;
                    this.selectorY += this.selectedY - this.selectorY >> 1;
                }

                String label;
                if (GridMenu.selectedIndex == 2) {
                    // Level rows read string 15 plus the 1-based level number.
                    label = Localizer.getString(15) + " " + (row + 1);
                } else if (GridMenu.selectedIndex == 4) {
                    if (Localizer.lines == null) {
                        Localizer.load();
                    }

                    label = Localizer.lines[row];
                } else if (GridMenu.cellFlags[GridMenu.selectedIndex][row] == 43) {
                    String name = Localizer.getString(GridMenu.cellFlags[GridMenu.selectedIndex][row]);
                    // Sound and music rows append string 41 or 40 depending on the current
                    // setting.
                    label = name + (Game.soundEnabled ? Localizer.getString(41) : Localizer.getString(40));
                } else if (GridMenu.cellFlags[GridMenu.selectedIndex][row] == 55) {
                    String name = Localizer.getString(GridMenu.cellFlags[GridMenu.selectedIndex][row]);
                    label = name + (Game.musicEnabled ? Localizer.getString(41) : Localizer.getString(40));
                } else {
                    label = Localizer.getString(GridMenu.cellFlags[GridMenu.selectedIndex][row]);
                }

                FontRenderer.drawString(label, Game.halfWidth + this.offsetX, y, 1);
                y += FontRenderer.lineHeight;
            }
        }

        FontRenderer.setCharSpacing(0);
        // The status icons move down with bgShift during the swing-out; the translate is undone
        // right after.
        g.translate(0, this.bgShift);
        if (GridMenu.selectedIndex == 0) {
            HudIcons.drawStatus(g, 5, 2);
        } else {
            HudIcons.drawStatus(g, 5, 4);
        }

        g.translate(0, -this.bgShift);
    }

    /**
     * Draws the six Game.scoreTable rows: each name near the left edge and its score near the
     * right. Rows start four lines down and step by lineHeight + 1.
     */
    private static void paintStats(Graphics g) {
        FontRenderer.selectFont(1);
        FontRenderer.selectFont(1);
        int y = FontRenderer.lineHeight << 2;
        int nameX = 12 + FontRenderer.digitWidth;
        int valueX = Game.clipWidth - 12 - FontRenderer.digitWidth;
        FontRenderer.selectFont(1);

        for (int row = 0; row < 6; ++row) {
            y += FontRenderer.lineHeight + 1;
            FontRenderer.drawString(Game.scoreTable[row][0], nameX, y, 0);
            FontRenderer.drawString("" + Game.scoreTable[row][1], valueX, y, 2);
        }

        HudIcons.drawStatus(g, 5, 4);
    }
}
