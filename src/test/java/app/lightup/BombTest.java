package app.lightup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BombTest {
    @Test
    public void aBeamIntoABombFailsTheLevelAndNoLeavesToTheMenu() {
        Emulator.start(true);
        // storyLevel counts from 0, so after continuing, levelNumber reads 10.
        Game.storyLevel = 10; // a game saved at level 11
        Game.saveState();
        Emulator.mainMenu(false);
        Emulator.continueGame();
        Emulator.waitState(1);
        Emulator.waitState(0);
        assertEquals(10, PlayScreen.levelNumber);
        // the red beam turned down runs through its target into the bomb at (2, 8)
        Emulator.place(2, 2, 5, 1, true);
        Emulator.waitState(6);
        Emulator.sleep(3100);
        // DOWN then FIRE picks No, which must lead back to the main menu (menu 0).
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // No
        Emulator.waitMenu(0);
    }
}
