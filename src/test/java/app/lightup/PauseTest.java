package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void helpScrollsSoundTogglesAndQuitLeavesToTheMenu() {
        Emulator.mainMenu(true);
        Emulator.newGame(0);
        Emulator.press(Emulator.BACK);
        Emulator.waitState(3);
        Emulator.press(Emulator.FIRE); // Help
        Emulator.waitState(4);
        assertEquals(Localizer.getString(59), FontRenderer.label);
        int scroll = FontRenderer.frameTimer;
        Emulator.sleep(500);
        assertTrue("the help text scrolls", FontRenderer.frameTimer > scroll);
        Emulator.press(Emulator.BACK);
        Emulator.waitState(3);
        boolean sound = Game.soundEnabled;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // Sound
        assertEquals(!sound, Game.soundEnabled);
        assertEquals(sound ? 0 : 1, SaveData.data[1]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // Quit
        Emulator.waitState(11);
        Emulator.press(Emulator.FIRE); // Yes
        Emulator.waitMenu(0);
    }
}
