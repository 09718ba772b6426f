package app.lightup;

import java.io.File;
import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's Headless mode and drives GameCanvas with keys, as a player does. */
final class Emulator {
    /**
     * UP, DOWN, LEFT and RIGHT are the phone keys '2', '8', '4' and '6'. The negative codes are
     * fire and the soft keys.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = -5, OK = -6, BACK = -7;
    private static final File HOME = new File("target/test-home");

    interface Check {
        boolean ok();
    }

    /** Starts the MIDlet anew and waits for the title; a fresh start wipes the saved RMS first. */
    static void start(boolean fresh) {
        stop();
        if (fresh)
            delete(HOME);
        // With file RMS under user.home, deleting HOME wipes every saved record.
        System.setProperty("user.home", HOME.getAbsolutePath());
        // Every start runs in the same VM, so these statics still hold the last run's values
        // unless they are reset.
        GridMenu.focusState = 0;
        MenuScreen.startMenu = 14; // a new VM's values: the start shows the title
        Localizer.hasWideChars = false;
        // The system class loader lets the test read the same static fields the MIDlet writes.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--propertiesjad",
                "target/lightup.jad", "src.appcore.MainMIDlet" });
        waitFor("the title", new Check() {
            public boolean ok() { return GridMenu.focusState == 2 && GridMenu.selectedIndex == 14; }
        });
    }

    /** Ends the running MIDlet, as its Exit does. */
    static void stop() {
        if (Game.canvas != null)
            Game.canvas.setScreen(4);
        sleep(100);
    }

    /** Starts and opens the main menu with a key. */
    static void mainMenu(boolean fresh) {
        start(fresh);
        press(FIRE);
        waitMenu(0);
    }

    static void waitMenu(final int menu) {
        waitFor("menu " + menu, new Check() {
            public boolean ok() { return GridMenu.focusState == 2 && GridMenu.selectedIndex == menu; }
        });
    }

    /** In the current menu: up or down to the entry, then fire. */
    static void choose(int entry) {
        while (GridMenu.selectedColumn != entry)
            press(GridMenu.selectedColumn < entry ? DOWN : UP);
        press(FIRE);
    }

    static void waitState(final int state) {
        waitFor("PlayScreen state " + state, new Check() {
            public boolean ok() { return GridMenu.focusState == 3 && PlayScreen.state == state; }
        });
    }

    /** Main menu > Play > Continue. */
    static void continueGame() {
        choose(0);
        waitMenu(1);
        choose(1);
    }

    /** The page's text is the string and it scrolls. */
    static void assertScrolls(int stringId) {
        // Compares against the string currently drawn, then requires frameTimer to grow within 500
        // ms.
        if (!Localizer.getString(stringId).equals(FontRenderer.label))
            throw new AssertionError("the page shows string " + stringId);
        int scroll = FontRenderer.frameTimer;
        sleep(500);
        if (FontRenderer.frameTimer <= scroll)
            throw new AssertionError("the text scrolls");
    }

    /** Main menu > Play > New game (> Yes) > mode, past the hint page and the level intro. */
    static void newGame(int mode) {
        choose(0);
        // Menu 9 may open directly. Otherwise Play opens menu 1 first.
        if (GridMenu.selectedIndex != 9) {
            waitMenu(1);
            choose(0);
        }
        // A story game in progress asks first (menu 10), and entry 0 answers Yes.
        if (Game.storyLevel != 0 && !Game.storyDone) {
            waitMenu(10);
            choose(0);
        }
        waitMenu(9);
        choose(mode);
        // State 7 is the hint page. BACK leaves it and the level starts in state 0.
        waitState(7);
        press(BACK);
        waitState(0);
    }

    static BoardScreen board() {
        try {
            Field f = PlayScreen.class.getDeclaredField("board");
            f.setAccessible(true);
            // board is a private static field, hence reflection and get(null).
            return (BoardScreen) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves the board's cursor to a cell with the keys. */
    static void cursorTo(int col, int row) {
        BoardScreen b = board();
        while (b.cursorRow != row)
            press(b.cursorRow < row ? DOWN : UP);
        while (b.cursorCol != col)
            press(b.cursorCol < col ? RIGHT : LEFT);
    }

    /**
     * Takes a piece from the tray with the keys, carries it down column 5 and left to an empty cell,
     * turns it and sets it down; a piece that ends the level (won or lost) takes no more keys.
     */
    static void place(int type, int col, int row, int rotation, boolean ends) {
        final BoardScreen b = board();
        cursorTo(col, row);
        press(OK);
        waitFor("the tray", new Check() {
            public boolean ok() { return b.state == 2; }
        });
        // Walks down the tray until the selected row holds the type.
        while (b.tray.types[b.tray.row] != type)
            press(DOWN);
        press(FIRE);
        waitFor("a carried piece", new Check() {
            public boolean ok() { return b.state == 3; }
        });
        while (b.cursorRow != row)
            press(b.cursorRow < row ? DOWN : UP);
        // The carried piece starts at the tray's side, so the target column is always to the left.
        while (b.cursorCol != col)
            press(LEFT);
        // At most 20 presses, stopping as soon as the state leaves 3.
        for (int i = 0; i < 20 && b.state == 3; i++)
            press(FIRE); // set down once the cursor has come to rest
        waitFor("a set piece", new Check() {
            public boolean ok() { return b.state == 1; }
        });
        // Type 4 turns two steps per press. Example: rotation 4 takes 2 presses.
        for (int r = 0; r < rotation; r += type == 4 ? 2 : 1)
            press(RIGHT);
        if (ends)
            return;
        press(FIRE);
        waitFor("the board", new Check() {
            public boolean ok() { return b.state == 0; }
        });
    }

    /** The switch under the tray, on a switch level: right past the board's edge, up past the tray's top. */
    static void pressSwitch() {
        BoardScreen b = board();
        while (b.state != 2)
            press(RIGHT);
        while (!b.tray.onSwitch)
            press(UP);
        press(FIRE);
    }

    static void waitFor(String what, Check check) {
        // 20 s limit. The message gives screen, menu and PlayScreen state to show where it stuck.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (screen " + GridMenu.focusState
                        + ", menu " + GridMenu.selectedIndex + ", PlayScreen state " + PlayScreen.state + ")");
            sleep(20);
        }
    }

    /**
     * Holds a key down over a few frames, then lets it go. The press comes between two frames:
     * the game clears the keys after each frame's paint, so a press between update and paint is lost.
     */
    static void press(int keyCode) {
        GameCanvas canvas = Game.canvas;
        betweenFrames(canvas);
        canvas.keyPressed(keyCode);
        // Held 100 ms so frames see it held, with 80 ms after release before the next key.
        sleep(100);
        canvas.keyReleased(keyCode);
        sleep(80);
    }

    private static void betweenFrames(GameCanvas canvas) {
        try {
            Field frameReady = GameCanvas.class.getDeclaredField("frameReady");
            frameReady.setAccessible(true);
            // Waits for frameReady to be set, then cleared. Both waits share one 500 ms budget,
            // after which the key is pressed anyway.
            long end = System.currentTimeMillis() + 500;
            while (!frameReady.getBoolean(canvas) && System.currentTimeMillis() < end)
                Thread.yield();
            while (frameReady.getBoolean(canvas) && System.currentTimeMillis() < end)
                Thread.yield();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static void delete(File f) {
        // null for a plain file or a missing path, so the loop is skipped. Children go first
        // because File.delete fails on a non-empty directory.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }
}
