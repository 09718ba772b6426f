/*
 * Splits an incoming wire into two outputs coloured from its RGB channels. Cyan, magenta and
 * yellow give two different single-channel colours, pure red, green or blue is copied to both, and
 * anything else turns both white. onConnect spawns the outputs when a wire arrives at the matching
 * angle, and update later recolours them if the incoming colour changes.
 */
package app.lightup;

public final class Splitter extends Tile
{
	public Splitter(BoardScreen board, int type, int rotation, int column, int row)
	{
		super(board, type, rotation, column, row);
		this.wires = new Wire[2];
	}

	public Splitter() {}

	public final void update(int delta)
	{
		if(link != null)
		{
			int clr1 = 0, clr2 = 0;
			switch(link.color & 0xFFFFFF)
			{
				case 0x0000FF:
					clr1 = 0xFF0000FF;
					clr2 = 0xFF0000FF;
					break;
				case 0x00FF00:
					clr1 = 0xFF00FF00;
					clr2 = 0xFF00FF00;
					break;
				case 0x00FFFF:
					clr1 = 0xFF0000FF;
					clr2 = 0xFF00FF00;
					break;
				case 0xFF0000:
					clr1 = 0xFFFF0000;
					clr2 = 0xFFFF0000;
					break;
				case 0xFF00FF:
					clr1 = 0xFFFF0000;
					clr2 = 0xFF0000FF;
					break;
				case 0xFFFF00:
					clr1 = 0xFFFF0000;
					clr2 = 0xFF00FF00;
					break;
				default:
					clr1 = 0xFFFFFFFF;
					clr2 = 0xFFFFFFFF;
					break;
			}
			if(wires[0] == null || wires[1] == null) return;
			if(!(wires[0].state < 4 && wires[1].state < 4)) return;
			if(wires[0].color != clr1)
			{
				wires[0].color = clr1;
				Wire.timeout = 600;
			}
			if(wires[1].color != clr2)
			{
				wires[1].color = clr2;
				Wire.timeout = 600;
			}
		}
	}

	public final void onConnect(Wire w1)
	{
		int u = -1, v = -1;
		int clr1 = 0, clr2 = 0;
		switch(w1.color & 0xFFFFFF)
		{
			case 0x0000FF:
				clr1 = 0xFF0000FF;
				clr2 = 0xFF0000FF;
				break;
			case 0x00FF00:
				clr1 = 0xFF00FF00;
				clr2 = 0xFF00FF00;
				break;
			case 0x00FFFF:
				clr1 = 0xFF0000FF;
				clr2 = 0xFF00FF00;
				break;
			case 0xFF0000:
				clr1 = 0xFFFF0000;
				clr2 = 0xFFFF0000;
				break;
			case 0xFF00FF:
				clr1 = 0xFFFF0000;
				clr2 = 0xFF0000FF;
				break;
			case 0xFFFF00:
				clr1 = 0xFFFF0000;
				clr2 = 0xFF00FF00;
				break;
			default:
				clr1 = 0xFFFFFFFF;
				clr2 = 0xFFFFFFFF;
				break;
		}
		// Accepts an angle within 2 of rotation × 45 and outputs one direction index either side
		// of the rotation, wrapping at 8; for example rotation 2 accepts 89 to 91 and spawns along
		// 1 and 3.
		switch(this.rotation)
		{
			case 0:
				if(w1.angle < 2)
				{
					u = 7;
					v = 1;
				}
				break;
			case 1:
				if(Math.abs(45 - w1.angle) < 2)
				{
					u = 0;
					v = 2;
				}
				break;
			case 2:
				if(Math.abs(90 - w1.angle) < 2)
				{
					u = 1;
					v = 3;
				}
				break;
			case 3:
				if(Math.abs(135 - w1.angle) < 2)
				{
					u = 2;
					v = 4;
				}
				break;
			case 4:
				if(Math.abs(180 - w1.angle) < 2)
				{
					u = 3;
					v = 5;
				}
				break;
			case 5:
				if(Math.abs(225 - w1.angle) < 2)
				{
					u = 4;
					v = 6;
				}
				break;
			case 6:
				if(Math.abs(270 - w1.angle) < 2)
				{
					u = 5;
					v = 7;
				}
				break;
			case 7:
				if(Math.abs(315 - w1.angle) < 2)
				{
					u = 6;
					v = 0;
				}
				break;
		}
		// The link is kept even on a mismatch; the blocked flag stops Wire.step from offering this
		// wire again.
		link = w1;
		if(u == -1 && v == -1)
		{
			w1.blocked = true;
			return;
		}
		Wire.spawn(board, this, clr1, u);
		Wire.spawn(board, this, clr2, v);
	}
}
