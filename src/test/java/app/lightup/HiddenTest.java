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
        Emulator.sleep(200);
        int ticks = GameScreen2.stateTicks;
        Emulator.sleep(500);
        assertEquals("paused", ticks, GameScreen2.stateTicks);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(500);
        assertTrue("resumed", GameScreen2.stateTicks > ticks);
        assertEquals(0, GameScreen2.state);
    }
}
