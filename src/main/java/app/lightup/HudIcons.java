/*
 * Draws status icons from a shared sheet at the screen's bottom corners.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudIcons {
    public static Image icons;

    public static final void drawStatus(Graphics g, int leftIcon, int rightIcon) {
        // A negative index leaves that corner empty.
        if (leftIcon >= 0) {
            drawIcon(g, leftIcon, 12, Game.clipHeight - 10 - 1);
        }

        if (rightIcon >= 0) {
            drawIcon(g, rightIcon, Game.clipWidth - 10 - 2, Game.clipHeight - 10 - 1);
        }
    }

    // The icon sheet is a grid of 10x10 cells, two per row.
    public static final void drawIcon(Graphics g, int idx, int x, int y) {
        g.setClip(x, y, 10, 10);

        // Shifts the sheet under the clip; index 3 is column 1, row 1, so the sheet moves 10 left
        // and 10 up.
        g.drawImage(
            icons,
            x - ((idx & 1) * 10),
            y - ((idx >> 1) * 10),
            0
        );
    }
}
