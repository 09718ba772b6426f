/*
 * Creates the game canvas on the first start, reuses it on later starts, and makes it current each
 * time; pausing does nothing.
 */
package src.appcore;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.lightup.GameCanvas;

public final class MainMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected final void startApp() {
        if (canvas == null)
            canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
