/*
 * Starts the game to check that the menu, banner and HUD images load, then stops it. PlayScreen's
 * private tileNames is read by reflection to build the sprite names. Each three-letter name gets
 * the suffixes 1 to 7, each four-letter name is taken once, and five fixed names are added. Every
 * name must be in Renderer's index, and each of its sets and regions is painted onto an offscreen
 * image.
 */
package app.lightup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Every sprite the game loads is in /IMGZ and draws each of its sets and regions from its sheet. */
public class ResourcesTest {
    @Test
    public void everySpriteTheGameLoadsIsInTheIndexAndDraws() throws Exception {
        Emulator.start(true);
        assertNotNull(MenuScreen.menuImage);
        assertNotNull(MenuScreen.bannerImage);
        assertNotNull(HudIcons.icons);
        Emulator.stop();
        Field f = PlayScreen.class.getDeclaredField("tileNames");
        f.setAccessible(true);
        String[] tiles = (String[]) f.get(new PlayScreen());
        Vector names = new Vector();
        // A three-letter entry expands to seven names, suffixed 1 to 7. An entry of any other
        // length, other than four letters, adds nothing.
        for (int i = 0; i < tiles.length; i++)
            for (int s = 1; s <= 7; s++)
                if (tiles[i].length() == 3)
                    names.addElement(tiles[i] + s);
                else if (tiles[i].length() == 4 && s == 1)
                    names.addElement(tiles[i]);
        // This count assumes the last name added from tileNames is the switch. Every name before
        // it is checked as a piece.
        int pieces = names.size() - 1; // all but the switch, SWTC, are pieces
        String[] others = { "CMD2", "SLCT", "SLC1", "LOGF", "LOGT" };
        for (int i = 0; i < others.length; i++)
            names.addElement(others[i]);
        // The paint calls draw onto an offscreen image's Graphics, so no display is needed.
        Graphics g = Image.createImage(Game.clipWidth, Game.clipHeight).getGraphics();
        for (int n = 0; n < names.size(); n++) {
            String name = (String) names.elementAt(n);
            boolean indexed = false;
            for (int i = 0; i < Renderer.spriteCount; i++)
                indexed |= Renderer.names[i].equals(name);
            assertTrue(name + " is in /IMGZ", indexed);
            Renderer r = Renderer.load(name);
            for (int set = 0; set < r.size; set++)
                r.paint(g, 50, 50, set, 0);
            for (int region = 0; region < r.width; region++)
                r.drawCell(g, 50, 50, region);
            // Only pieces need at least 16 sets. The switch and the five fixed names are just
            // drawn.
            if (n < pieces)
                assertTrue(name + " has a set for each rotation, plain and lit", r.size >= 16);
        }
    }
}
