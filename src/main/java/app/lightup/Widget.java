/*
 * No-op base for screens: enter, paint, update and reset do nothing, and each construction resets
 * defaultIndex to 0.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;

public class Widget {
    public static int defaultIndex;

    public void enter(GameCanvas canvas) {}

    public void paint(Graphics g) {}

    public int update(int dt) {
        return 0;
    }

    public void reset() {}

    public Widget() {
        defaultIndex = 0;
    }
}
