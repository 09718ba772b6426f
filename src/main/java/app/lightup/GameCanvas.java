/*
 * Runs the game on its own thread, and each loop measures the time since the last update and lets
 * the current screen update and name the next screen. It then repaints and waits for paint to
 * finish. The frameReady flag hands each frame between run and paint, so the screen updates once
 * per drawn frame. Key events become action bits in the static keyState mask, which screens read
 * through isKeyHeld and consumeKey. hideNotify and pause put the game in a suspended state that
 * shows a message until a key is pressed.
 */
package app.lightup;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import src.appcore.MainMIDlet;

/** Main canvas: runs the game loop, drives the current screen and maps keys to action bits. */
public final class GameCanvas extends Canvas
                                implements GameConstants, Runnable,
                                           CommandListener {

    public static Graphics currentGraphics = null;
    public static int lastKey = 0;
    public static int pointerX = -200; public static int pointerY = -200;
    public static int selectedX = -1; public static int selectedY = -1;
    public static Vector messages;
    public static boolean paused;
    public static HudIcons[] entities = new HudIcons[18];
    public static MainMIDlet midlet;

    private static Widget currentScreen;
    private static int currentScreenId;
    private long lastFrameTime;
    public static int frameDelta = 1;
    private static int elapsedTime = 0;
    private boolean suspended;
    private boolean stopped;
    /**
     * Set by run once a frame has been updated and cleared by paint after drawing it; while it is
     * true, run does not update again.
     */
    private boolean frameReady;
    private Thread gameThread = null;
    static {
        messages = new Vector(); paused = false; }

    public GameCanvas(MainMIDlet midlet) {
        setFullScreenMode(true);
        GameCanvas.midlet = midlet;
        currentScreen = null;
        // A missing or non-numeric default-lang, or any other exception while reading the
        // properties, leaves defaultLanguage at -1.
        try {
            if (midlet.getAppProperty("MIDlet-Version") != null)
                Game.version = midlet.getAppProperty("MIDlet-Version");
            if (midlet.getAppProperty("default-lang") != null)
                Game.defaultLanguage = (byte) Integer.parseInt(midlet.getAppProperty("default-lang"));
            else
                Game.defaultLanguage = -1; }
        catch (Exception e) {
            Game.defaultLanguage = -1; }
        // Screen dimensions must be known before Game.init and the first screen run.
        sizeChanged(getWidth(), getHeight());
        Game.init(this);
        setScreen(1); }

    public final void commandAction(Command cmd, Displayable d) {}
    public final void refreshSize() {
        sizeChanged(getWidth(), getHeight()); }

    protected final void sizeChanged(int w, int h) {
        // The arguments are replaced by the canvas's own size. The derived sizes are halves,
        // quarters and eighths by shift, and the fixed-point copies are shifted up 10 bits.
        // Example: a width of 240 gives 120, 60, 30 and 245760.
        Game.screenWidth = w = getWidth();
        Game.screenHeight = h = getHeight();
        Game.clipWidth = Game.screenWidth; Game.clipHeight = Game.screenHeight;
        Game.halfWidth = Game.clipWidth >> 1; Game.halfHeight = Game.clipHeight >> 1;
        Game.quarterWidth = Game.clipWidth >> 2; Game.quarterHeight = Game.clipHeight >> 2;
        Game.eighthWidth = Game.clipWidth >> 3; Game.eighthHeight = Game.clipHeight >> 3;
        Game.fixedWidth = Game.clipWidth << 10; Game.fixedHeight = Game.clipHeight << 10;
        Game.fixedHalfWidth = Game.halfWidth << 10; Game.fixedHalfHeight = Game.halfHeight << 10; }

    protected final void showNotify() {
        // While suspended, the game stays paused with music stopped even when shown again; only a
        // key press resumes it.
        if (suspended)
            MusicPlayer.stop();
        else {
            // The thread is started on the first show only; later shows just repaint.
            if (gameThread == null) {
                gameThread = new Thread(this);
                gameThread.start(); } else
                repaint();
            // Restarting the frame clock keeps the time spent hidden out of the next frameDelta.
            lastFrameTime = System.currentTimeMillis();
            MusicPlayer.restoreTrack();
            frameReady = false;
            System.gc(); } }

    protected final void hideNotify() {
        // pause sets suspended before calling back into hideNotify, so the nested call skips this
        // branch and only clears keys. The repaint then draws the paused message.
        if (!suspended) {
            pause();
            repaint();
            serviceRepaints(); }
        // Clearing the mask means no action stays held once the game is hidden.
        keyState = 0; }

    public final void pause() {
        suspended = true;
        MusicPlayer.stop();
        hideNotify(); }
    public final void run() {
        try {
            while (!stopped) {
                long now = System.currentTimeMillis();
                if (!frameReady) {
                    // frameDelta is the time in milliseconds since the previous update.
                    frameDelta = (int)(now - lastFrameTime);
                    lastFrameTime = now;
                    frameReady = true;
                    if (!suspended && currentScreen != null) {
                        elapsedTime += frameDelta;
                        int next;
                        // update returns the id of the screen to show; a different id switches
                        // screens before this frame is drawn.
                        if ((next = currentScreen.update(frameDelta)) != currentScreenId)
                            setScreen(next); }
                    MusicPlayer.flushPending();
                    repaint();
                    serviceRepaints(); }
                Thread.yield();
                try {
                    // Pads each frame toward 30 ms. A 12 ms frame sleeps 18 ms, and a frame of 30
                    // ms or more still sleeps 5 ms.
                    if (frameDelta < 30) Thread.sleep(30 - frameDelta);
                    else Thread.sleep(5L); }
                catch (InterruptedException ignored) {} }
        } catch (Exception e) {} }
    public final synchronized void paint(Graphics g) {
        currentGraphics = g;
        try {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight() + 10);
            Game.restoreClip();

            if (suspended) {
                FontRenderer.selectFont(1);
                Game.clearScreen(0);
                FontRenderer.drawWrappedText(Localizer.getString(5),
                    10, 0, Game.clipWidth - 20, Game.clipHeight, 5);
                currentGraphics = null; }
            else if (frameReady) {
                if (currentScreen == null) {
                    FontRenderer.selectFont(0);
                    FontRenderer.drawString(Localizer.getString(19),
                        Game.halfWidth, Game.halfHeight, 5);
                    FontRenderer.selectFont(0); }
                else
                    currentScreen.paint(g);
                frameReady = false; } }
        catch (Exception ignored) {}
        currentGraphics = null; }
    public final void setScreen(int screenId) {
        if (currentScreen != null) {
            // The old screen is reset and dropped before the new one is built, so the two are
            // never held at once.
            currentScreen.reset();
            currentScreen = null;
            System.gc(); }
        // Ids other than 1 to 4 leave no screen, and paint then shows localized string 19.
        if (screenId == 1)
            currentScreen = new StartScreen();
        else if (screenId == 2)
            currentScreen = new MenuScreen();
        else if (screenId == 3)
            currentScreen = new PlayScreen();
        else if (screenId == 4) {
            // Id 4 ends the game: music is released and state saved before the MIDlet is
            // destroyed. Setting stopped makes run's loop exit.
            currentScreen = null;
            if (currentScreen != null)
                currentScreen.reset();
            MusicPlayer.release();
            Game.saveState();
            Game.canvas = null;
            stopped = true;
            midlet.destroyApp(false); }
        if (currentScreen != null)
            currentScreen.enter(this);
        lastFrameTime = (int) System.currentTimeMillis();
        currentScreenId = screenId;
        // Clearing frameReady makes run update the new screen before it is first drawn.
        frameReady = false; }

    protected final void keyPressed(int keyCode) {
        int keyAction = 0;
        lastKey = 0;

        // lastKey keeps only the letters A to Z and a to z and the codes whose absolute value is 8
        // or 127; any other key leaves it 0.
        if (keyCode >= 65 && keyCode <= 90 || (keyCode >= 97 && keyCode <= 122)
                || Math.abs(keyCode) == 8 || Math.abs(keyCode) == 127 || keyCode == -8)
            lastKey = keyCode;
        // A key press while suspended only resumes the game and is not turned into an action.
        if (suspended) {
            suspended = false;
            showNotify();
            return; }
        if (suspended) return;
        // Mapping runs in steps: explicit codes first, then the device game action, then codes -6,
        // -7 and -11, then FIRE. Each later step runs only if nothing has matched yet.
        if (Math.abs(keyCode) == 21) keyAction = 32;
        else if (Math.abs(keyCode) == 22) keyAction = 128;
        else if (Math.abs(keyCode) == 10) keyAction = 32;
        else if (Math.abs(keyCode) == 11) keyAction = 128;

        // ASCII digits, '*' and '#'. '2', '8', '4', '6' and '5' give 1, 2, 8, 4 and 16, the same
        // bits that the UP, DOWN, LEFT, RIGHT and FIRE game actions give below.
        switch (keyCode) {
            case 54: keyAction = 4; break;
            case 51: keyAction = 2048; break;
            case 56: keyAction = 2; break;
            case 49: keyAction = 512; break;
            case 48: keyAction = 256; break;
            case 52: keyAction = 8; break;
            case 55: keyAction = 32768; break;
            case 50: keyAction = 1; break;
            case 53: keyAction = 16; break;
            case 57: keyAction = 131072; break;
            case 42: keyAction = 262144; break;
            case 35: keyAction = 524288; }

        if (keyAction == 0) {
            try {
                // getGameAction throws IllegalArgumentException for a code that is not a valid
                // key, so failures are caught and leave the action at 0.
                switch (getGameAction(keyCode)) {
                    case 1: keyAction = 1; break;
                    case 5: keyAction = 4; break;
                    case 6: keyAction = 2; break;
                    case 2: keyAction = 8; } }
            catch (Throwable ignored) {} }

        if (keyAction == 0) {
            switch (keyCode) {
                case -11:
                case -7: keyAction = 128; break;
                case -6: keyAction = 32; } }

        try {
            if (keyAction == 0 && getGameAction(keyCode) == 8)
                keyAction = 16; }
        catch (Throwable ignored) {}

        // Actions 32, 64 and 128 replace the whole mask and drop every other held action; all
        // other actions are added to the bits already held.
        if (keyAction != 32 && keyAction != 64 && keyAction != 128)
            keyState |= keyAction;
        else keyState = keyAction;
        lastKeyCode = keyCode;
        lastKeyAction = keyAction; }
    public static int lastKeyCode;
    public static int lastKeyAction;
    public static int keyState;
    /**
     * Uses the same mapping as keyPressed so that the same bit is cleared. It does not capture
     * lastKey and does nothing while suspended.
     */
    protected final void keyReleased(int keyCode) {
        int keyAction = 0;
        lastKey = 0;
        if (suspended) return;

        if (Math.abs(keyCode) == 21) keyAction = 32;
        else if (Math.abs(keyCode) == 22) keyAction = 128;
        else if (Math.abs(keyCode) == 10) keyAction = 32;
        else if (Math.abs(keyCode) == 11) keyAction = 128;

        switch (keyCode) {
            case 54: keyAction = 4; break;
            case 51: keyAction = 2048; break;
            case 56: keyAction = 2; break;
            case 49: keyAction = 512; break;
            case 48: keyAction = 256; break;
            case 52: keyAction = 8; break;
            case 55: keyAction = 32768; break;
            case 50: keyAction = 1; break;
            case 53: keyAction = 16; break;
            case 57: keyAction = 131072; break;
            case 42: keyAction = 262144; break;
            case 35: keyAction = 524288; }

        if (keyAction == 0) {
            try {
                switch (getGameAction(keyCode)) {
                    case 1: keyAction = 1; break;
                    case 5: keyAction = 4; break;
                    case 6: keyAction = 2; break;
                    case 2: keyAction = 8; } }
            catch (Throwable ignored) {} }

        if (keyAction == 0) {
            switch (keyCode) {
                case -11:
                case -7: keyAction = 128; break;
                case -6: keyAction = 32; } }

        try {
            if (keyAction == 0 && getGameAction(keyCode) == 8)
                keyAction = 16; }
        catch (Throwable ignored) {}
        // 1048575 is 0xFFFFF, the low 20 bits, so the XOR leaves a mask with only this action's
        // bit clear. Example: releasing '2' (action 1) ANDs with 0xFFFFE. An unmapped key has
        // action 0 and clears nothing.
        keyState &= 1048575 ^ keyAction; }

    public static void resetState() {
        pointerX = -200; pointerY = -200; selectedX = -1; selectedY = -1;
        // Returns input and overlay state to its starting values, with a fresh 18-slot entity
        // array and an empty message list.
        paused = false; entities = new HudIcons[18]; messages.removeAllElements(); }

    public final void pointerPressed(int x, int y) {}
    public final void pointerReleased(int x, int y) {}
    public final void pointerDragged(int x, int y) {}
    public static final boolean isKeyHeld(int key) {
        if ((keyState & key) != 0) return true;
        return false; }
    /**
     * Tests and clears in one step, so each press is reported once, while isKeyHeld leaves the bit
     * set.
     */
    public static final boolean consumeKey(int key) {
        boolean pressed;
        if (pressed = (keyState & key) != 0)
            keyState &= 1048575 ^ key;
        return pressed; }
}
