/*
 * Visits Help, About and More games from the main menu. Help shows string 20 and scrolls, and More
 * games shows string 69 with the URL property. OK there returns to the menu, but with
 * Game.closeFlag at 1 it ends the MIDlet.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PagesTest {
    @Test
    public void helpAboutAndMoreGames() {
        Emulator.mainMenu(true);
        Emulator.choose(4); // Help
        Emulator.waitMenu(7);
        Emulator.assertScrolls(20);
        Emulator.press(Emulator.BACK);
        Emulator.waitMenu(0);
        Emulator.choose(5); // About
        Emulator.waitMenu(6);
        // About's label has to contain the release string after its first character.
        assertTrue(FontRenderer.label.indexOf("1.0.0") > 0);
        Emulator.press(Emulator.BACK);
        Emulator.waitMenu(0);
        Emulator.choose(3); // More games
        Emulator.waitMenu(12);
        assertEquals(Localizer.getString(69), FontRenderer.label);
        assertEquals("http://localhost/", Game.urlProperty);
        Emulator.press(Emulator.OK); // opens the page, then back
        Emulator.waitMenu(0);
        Game.closeFlag = 1; // as GMG-AppState: close sets it
        Emulator.choose(3);
        Emulator.waitMenu(12);
        Emulator.press(Emulator.OK); // opens the page and closes the game
        Emulator.waitFor("the end of the MIDlet", new Emulator.Check() {
            public boolean ok() { return Game.canvas == null; }
        });
    }
}
