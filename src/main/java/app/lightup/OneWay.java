/*
 * Tile that lets a wire through only when it arrives along the tile's rotation, and then spawns a
 * same-coloured wire onward; any other wire is blocked.
 */
package app.lightup;

public final class OneWay  extends Tile
{
  public OneWay(BoardScreen board, int type, int rotation, int column, int row)
  {
    super(board, type, rotation, column, row);
    wires = new Wire[1];
  }
  
  public OneWay() {}
  
  public final void onConnect(Wire p)
  {
    int idx = -1;
    // Each case compares only its own angle and needs a difference under 2: rotation 2 accepts
    // angle 90 and sets idx 2, and a rotation outside 0 to 7 leaves idx at -1.
    switch (rotation)
    {
    case 0: 
      if (Math.abs(GameConstants.ANGLES[0] - p.angle) < 2) {
        idx = 0;
      }
      break;
    case 1: 
      if (Math.abs(GameConstants.ANGLES[1] - p.angle) < 2) {
        idx = 1;
      }
      break;
    case 2: 
      if (Math.abs(GameConstants.ANGLES[2] - p.angle) < 2) {
        idx = 2;
      }
      break;
    case 3: 
      if (Math.abs(GameConstants.ANGLES[3] - p.angle) < 2) {
        idx = 3;
      }
      break;
    case 4: 
      if (Math.abs(GameConstants.ANGLES[4] - p.angle) < 2) {
        idx = 4;
      }
      break;
    case 5: 
      if (Math.abs(GameConstants.ANGLES[5] - p.angle) < 2) {
        idx = 5;
      }
      break;
    case 6: 
      if (Math.abs(GameConstants.ANGLES[6] - p.angle) < 2) {
        idx = 6;
      }
      break;
    case 7: 
      if (Math.abs(GameConstants.ANGLES[7] - p.angle) < 2) {
        idx = 7;
      }
      break;
    }
    if (idx != -1)
    {
      // Keeps the incoming wire as this tile's link before spawning the continuation.
      this.link = p;
      
      Wire.spawn(board, this, p.color, idx);
    }
    else
    {
      p.blocked = true;
    }
  }
}
