/*
 * Forks an incoming wire into two outgoing wires, or three when type is 8, all in the incoming
 * colour. onConnect picks the output directions from the rotation, and update does nothing.
 */
package app.lightup;

public final class YFork extends Tile
{
	public YFork(BoardScreen board, int type, int rotation, int column, int row)
	{
		super(board, type, rotation, column, row);
		if(type == 8)
			wires = new Wire[3];
		else
			wires = new Wire[2];
	}

	public YFork() {}

	/**
	 * @param delta Delta Time
	 */
	public final void update(int delta)
	{
	}

	public final void onConnect(Wire incomingWire)
	{
		int u = -1, v = -1, v2 = -1;
		// The incoming angle must be within 2 of ANGLES[(rotation + 4) % 8]; v is that same index
		// and u and v2 lie one index either side, so rotation 0 gives 4 with 3 and 5.
		switch(rotation)
		{
			case 0:
				if(Math.abs(GameConstants.ANGLES[4] - incomingWire.angle) < 2)
				{
					u = 3;
					v2 = 5;
					v = 4;
				}
				break;
			case 1:
				if(Math.abs(GameConstants.ANGLES[5] - incomingWire.angle) < 2)
				{
					u = 4;
					v2 = 6;
					v = 5;
				}
				break;
			case 2:
				if(Math.abs(GameConstants.ANGLES[6] - incomingWire.angle) < 2)
				{
					u = 7;
					v2 = 5;
					v = 6;
				}
				break;
			case 3:
				if(Math.abs(GameConstants.ANGLES[7] - incomingWire.angle) < 2)
				{
					u = 0;
					v2 = 6;
					v = 7;
				}
				break;
			case 4:
				if(Math.abs(GameConstants.ANGLES[0] - incomingWire.angle) < 2)
				{
					u = 7;
					v2 = 1;
					v = 0;
				}
				break;
			case 5:
				if(Math.abs(GameConstants.ANGLES[1] - incomingWire.angle) < 2)
				{
					u = 2;
					v2 = 0;
					v = 1;
				}
				break;
			case 6:
				if(Math.abs(GameConstants.ANGLES[2] - incomingWire.angle) < 2)
				{
					u = 3;
					v2 = 1;
					v = 2;
				}
				break;
			case 7:
				if(Math.abs(GameConstants.ANGLES[3] - incomingWire.angle) < 2)
				{
					u = 4;
					v2 = 2;
					v = 3;
				}
				break;
		}
		// On a mismatch the incoming wire is blocked so that Wire.step stops offering it; the link
		// is kept either way.
		link = incomingWire;
		if(u == -1 && v2 == -1 && v == -1)
		{
			incomingWire.blocked = true;
			return;
		}
		Wire.spawn(board, this, incomingWire.color, u);
		Wire.spawn(board, this, incomingWire.color, v2);
		if(type == 8)
			Wire.spawn(board, this, incomingWire.color, v);
	}
}
