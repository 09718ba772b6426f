/*
 * Checks that hideNotify pauses play: stateTicks stops advancing, and a later key press resumes it
 * with PlayScreen still in state 0.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HiddenTest {
    @Test
    public void hiddenTheGamePausesAndAKeyResumes() {
        Emulator.mainMenu(true);
        Emulator.newGame(0);
        Game.canvas.hideNotify(); // a call comes in
        // The first sleep lets the pause take hold before the tick count is read.
        Emulator.sleep(200);
        int ticks = PlayScreen.stateTicks;
        Emulator.sleep(500);
        assertEquals("paused", ticks, PlayScreen.stateTicks);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(500);
        assertTrue("resumed", PlayScreen.stateTicks > ticks);
        assertEquals(0, PlayScreen.state);
    }
}
