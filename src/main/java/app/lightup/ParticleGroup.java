package app.lightup;

/** The tiles of one sprite frame in the level-won burst. */
public final class ParticleGroup {
    public int type;
    public int state;
    public int frame;
    public int width;
    public int height;
    public int halfWidth;
    public int halfHeight;
    public int offsetX;
    public Tile[] tiles = new Tile[BoardScreen.gridCols * BoardScreen.gridRows];
    public int tileCount;

    ParticleGroup(ParticleField field) {}
}
