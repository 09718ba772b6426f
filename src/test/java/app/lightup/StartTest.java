/*
 * Loading ends on the title page (selected index 14), and a FIRE press moves the menu to index 0,
 * which is polled until reached.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingHandsOnToTheTitleAndAKeyOpensTheMainMenu() {
        Emulator.start(true);
        assertEquals("the title page", 14, GridMenu.selectedIndex);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the main menu", new Emulator.Check() {
            public boolean ok() { return GridMenu.selectedIndex == 0; }
        });
    }
}
