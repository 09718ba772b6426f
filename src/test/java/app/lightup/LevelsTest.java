/*
 * Runs each level listed in /solutions.txt through PlayScreen in both modes, calling update and
 * paint itself instead of relying on the canvas thread. For each level it waits for play state 0
 * and checks that nothing wins early. It then places the listed pieces straight from the tray
 * stock, fires the switch on freeBuild levels, and expects state 2 with every target lit.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Every level, loaded by PlayScreen, is won with the solution in /solutions.txt, in both modes. */
public class LevelsTest {
    private PlayScreen screen;
    private Graphics g;

    @Test
    public void everyLevelIsWonWithItsOwnTray() throws Exception {
        Emulator.start(true);
        Game.canvas.setScreen(4); // from here the test runs the frames itself
        g = Image.createImage(Game.clipWidth, Game.clipHeight).getGraphics();
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/solutions.txt")));
        int levels = 0;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith("#"))
                continue;
            // Lines read "N: type col row rotation; ..." with N counted from 1, so level 1 becomes
            // index 0.
            int level = Integer.parseInt(line.substring(0, line.indexOf(':'))) - 1;
            String[] pieces = line.substring(line.indexOf(':') + 1).trim().split(";");
            play(level, 0, pieces);
            play(level, 1, pieces);
            levels++;
        }
        // 30 counts the non-comment lines, so a dropped solution line fails here.
        assertEquals(30, levels);
    }

    private void play(int level, int mode, String[] pieces) throws Exception {
        String name = "level " + (level + 1) + (mode == 1 ? " in free build" : "");
        Game.playMode = mode;
        PlayScreen.levelNumber = level;
        screen = new PlayScreen();
        screen.enter(Game.canvas);
        // The level intro runs first; 200 frames of 30 ms bound the wait.
        for (int i = 0; i < 200 && PlayScreen.state != 0; i++)
            frame();
        assertEquals(name + " starts", 0, PlayScreen.state);
        Field f = PlayScreen.class.getDeclaredField("board");
        f.setAccessible(true);
        BoardScreen board = (BoardScreen) f.get(null);
        for (int i = 0; i < 60; i++)
            frame();
        assertEquals(name + ": nothing is lit at the start", 0, PlayScreen.state);
        for (int p = 0; p < pieces.length; p++) {
            String[] v = pieces[p].trim().split(" ");
            int type = Integer.parseInt(v[0]);
            assertTrue(name + ": the tray holds piece " + type, board.tray.stock[type] > 0);
            // Taking each piece out of stock keeps the used-up check below meaningful.
            board.tray.stock[type]--;
            board.ensureCell(type, Integer.parseInt(v[3]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
            board.needsRefresh = true;
            frame();
        }
        for (int i = 0; i < board.tray.stock.length; i++)
            assertEquals(name + ": the tray is used up", 0, board.tray.stock[i]);
        // Puts the board in its tray state on the switch with key state 32 for one frame, in place
        // of pressSwitch's key presses.
        if (BoardScreen.freeBuild) { // the switch under the tray
            board.state = 2;
            board.tray.onSwitch = true;
            GameCanvas.keyState = 32;
            frame();
        }
        for (int i = 0; i < 400 && PlayScreen.state == 0; i++)
            frame();
        assertEquals(name + " is won", 2, PlayScreen.state);
        assertEquals(name + ": every target lit", BoardScreen.targetCount, BoardScreen.litCount);
    }

    /**
     * One frame is a 30 ms update then a paint into the off-screen image, with currentGraphics
     * pointed at that image first.
     */
    private void frame() {
        GameCanvas.currentGraphics = g;
        screen.update(30);
        screen.paint(g);
    }
}
