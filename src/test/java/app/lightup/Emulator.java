package app.lightup;

import java.io.File;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's Headless mode and drives GameCanvas with keys. */
final class Emulator {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, OK = -6, BACK = -7;
    private static final File HOME = new File("target/test-home");

    /** Starts the MIDlet anew; a fresh start wipes the saved RMS first. */
    static void start(boolean fresh) {
        if (Game.canvas != null)
            Game.canvas.setScreen(4);
        if (fresh)
            delete(HOME);
        System.setProperty("user.home", HOME.getAbsolutePath());
        GridMenu.focusState = 0;
        GameScreen.STATE_NAME = 14;
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--propertiesjad",
                "target/lightup.jad", "src.appcore.MainMIDlet" });
        waitFor("the title", new Check() {
            public boolean ok() { return GridMenu.focusState == 2; }
        });
    }

    /** Starts fresh and opens the main menu. */
    static void mainMenu() {
        start(true);
        press(FIRE);
        waitFor("the main menu", new Check() {
            public boolean ok() { return GridMenu.selectedIndex == 0; }
        });
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    /** Holds a key down over a few frames, then lets it go. */
    static void press(int keyCode) {
        Game.canvas.keyPressed(keyCode);
        sleep(100);
        Game.canvas.keyReleased(keyCode);
        sleep(60);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }
}
