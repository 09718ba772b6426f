package app.lightup;

/** The first screen: loads what the later screens draw, then starts the game. */
public final class StartScreen extends Widget {
    /**
     * The images and fonts 0 to 4 are loaded here, before Game is constructed and run.
     */
    public final int update(int dt) {
        MenuScreen.menuImage = Canvas2.loadImage("BGR0", 0);
        MenuScreen.bannerImage = Canvas2.loadImage("BGR1", 0);
        HudIcons.icons = Canvas2.loadImage("ICON", 0);
        for (int i = 0; i < 5; i++)
            FontRenderer.loadFont(i);
        new Game().run();
        return 2;
    }
}
