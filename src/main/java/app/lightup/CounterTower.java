package app.lightup;

import javax.microedition.lcdui.Graphics;

public final class CounterTower extends Tile
{
    private int charge;

    public CounterTower(BoardScreen board, int col, int row, int type, int rot)
    {
        super(board, col, row, type, rot);
        this.wires = new Wire[1];
    }
  
    public CounterTower() {}
  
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
        BoardScreen.sprites[type].paint(g, column * 21 + 10, row * 21 + 10, type, BoardScreen.sprites[type].valueAt(0, this.charge));
    }
}
