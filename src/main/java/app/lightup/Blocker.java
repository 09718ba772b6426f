/*
 * Board tile that blocks any wire connecting to it, while adding up elapsed time to animate its
 * sprite.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;

public final class Blocker extends Tile
{
    private int charge;

    public Blocker(BoardScreen board, int type, int rotation, int column, int row)
    {
        super(board, type, rotation, column, row);
        this.wires = new Wire[1];
    }
  
    public Blocker() {}
  
    public final void update(int dt)
    {
        this.charge += dt;
    }
  
    public final void onConnect(Wire p)
    {
        p.blocked = true;
    }
  

    public final void draw(Graphics g)
    {
        // Cells are 21 pixels apart, so adding 10 centres the sprite; column 2 draws at x 52.
        BoardScreen.sprites[type].paint(g, column * 21 + 10, row * 21 + 10, type, BoardScreen.sprites[type].valueAt(0, this.charge));
    }
}
