/*
 * Animates coloured wires across a grid of 21-pixel cells, keeping all wires in one static pool of
 * 64 where state 4 marks a free slot. spawn walks from a source tile to the first occupied cell
 * and claims a slot. step grows each live wire's progress toward 128, hands finished wires to
 * their target's onConnect and fades wires in state 5, and updateAll compares live wires with the
 * board and re-emits broken ones. Each wire's next is the wire feeding its source, and the shared
 * timeout delays refreshPaths.
 */
package app.lightup;

public final class Wire implements GameConstants
{
	public static Wire[] pool;

	private boolean paused = false;
	public boolean blocked = false;
	private boolean fast = false;
	public static int timeout = -1;
	public int color;
	private int age;

	public int startX, startY, endX, endY;
	/**
	 * Besides 4 for a free slot, the code uses 0 after spawn, 2 once fully drawn, 3 after
	 * refreshPaths, 5 fading, 6 path blocked and 7 target gone.
	 */
	public int state = 4;
	private Tile source;
	public int posX, posY;
	/**
	 * Drawn fraction in 128ths; the start and end fields carry 10 fraction bits.
	 */
	private int progress;
	public int direction, angle;
	private int timer;
	private int tileX, tileY, tileX2, tileY2;
	Tile target;
	private int[] pathXs;
	private int[] pathYs;

	Wire next;

	public static final void initPool()
	{
		pool = new Wire[64];
		for(int i = 64; --i >= 0;)
			pool[i] = new Wire();
	}

	/**
	 * Emits a wire from the source tile, walking over empty cells until it
	 * hits an occupied tile, which becomes the target, or the board edge.
	 * 
	 * @param board The game board for convenience
	 * @param source The source tile emitting the wire
	 * @param color The color of the wire
	 * @param direction The direction of emission
	 * @return The Wire object, or null if a wire already runs the opposite way or no wire is free
	 */
	public static final Wire spawn(BoardScreen board, Tile source, int color, int direction)
	{
		int si = -1;
		Wire w = null;
		for(int i = 64; --i >= 0;)
			if(pool[i].state == 4)
			{
				si = i;
				break;
			}
		if(si != -1)
		{
			w = new Wire();
			pool[si] = w;
			w.state = 0;
			w.angle = MathUtil.angle(10, 10) * 180 / 3217;
			w.setBounds(0, 0, 10, 10);
			w.timer = 1;
			w.progress = 1;
			w.color = color;
		}
		else
			return null;
		w.direction = direction;
		w.color = color;

		int dx, dy, i;
		// Unit grid step from the direction's rotation: 45 gives dx 1, dy 1, and 90 gives dx 0, dy
		// 1.
		int angle = Tile.rotationOf(direction);
		if(angle > 90 && angle < 270) dx = -1;
		else dx = 1;
		if(angle > 0 && angle < 180) dy = 1;
		else dy = -1;
		if(angle == 180 || angle == 0) dy = 0;
		if(angle == 90 || angle == 270) dx = 0;

		int i2 = source.column;
		int j2 = source.row;
		int ii = source.column;
		int jj = source.row;

		w.source = source;

		boolean success = false;
		int[] xs = new int[BoardScreen.gridCols + BoardScreen.gridRows];
		int[] ys = new int[BoardScreen.gridCols + BoardScreen.gridRows];
		int count = 0;

		// The labelled break keeps success true, so only a walk that reaches the board edge sets
		// it false.
		walk:
		if(i2 + dx >= 0 && i2 + dx < BoardScreen.gridCols && j2 + dy >= 0 && j2 + dy < BoardScreen.gridRows)
		{
			success = true;
			do
			{
				i2 += dx;
				j2 += dy;
				// the first occupied tile ends the walk and becomes the target
				if(board.cells[i2][j2].mode != 0)
					break walk;
				// Only store path empty cells
				if(board.cells[i2][j2].mode == 0)
				{
					xs[count] = i2;
					ys[count] = j2;
					count++;
				}
			}
			while((dx <= 0 || i2 <= BoardScreen.gridCols - 2) && (dx >= 0 || i2 >= 1) && (dy <= 0 || j2 <= BoardScreen.gridRows - 2) && (dy >= 0 || j2 >= 1));
			// reached the board edge without hitting a tile
			success = false;
		}
		if(success == true)
		{
			w.target = board.cells[i2][j2];
			w.target.unconnected = w.source.unconnected;
			if(w.source.timer > 0) w.target.unconnected = false;
		}
		else
		{
			// Off-board walks get a detached type-17 tile as target, which step never connects to.
			w.target = Tile.create(null, 17, 0, 0, 0);
			if(ii != i2) i2 += dx;
			if(jj != j2) j2 += dy;
		}

		if(ii == i2) i2 += dx;
		if(jj == j2) j2 += dy;

		// A wire that exactly reverses a live one between the same two tiles is freed and null is
		// returned.
		for(i = 64; --i >= 0;)
		{
			final Wire w2 = pool[i];
			if(w2 == w || w2.state >= 4) continue;
			if(w2.target == w.source && w2.source == w.target)
			{
				w.state = 4;
				return null;
			}
		}

		if(count > 0)
		{
			w.pathXs = new int[count];
			w.pathYs = new int[count];
			System.arraycopy(xs, 0, w.pathXs, 0, count);
			System.arraycopy(ys, 0, w.pathYs, 0, count);
		}

		if(w.direction == 7 || w.direction == 3)
			w.setBounds(ii * 21 + 10 + 1, jj * 21 + 10, i2 * 21 + 10 + 1, j2 * 21 + 10);
		else
			w.setBounds(ii * 21 + 10, jj * 21 + 10, i2 * 21 + 10, j2 * 21 + 10);

		// An unconnected source makes the wire appear fully drawn at once; a positive source
		// timer, left by updateAll, instead starts progress at the length already drawn and is
		// consumed here.
		if(source.unconnected)
		{
			w.progress = 128;
			w.timer = 10;
			w.fast = true;
		}
		if(source.timer > 0)
		{
			w.progress = source.timer;
			w.timer = 10;
			source.timer = 0;
			source.unconnected = false;
		}

		w.next = source.link;

		i = -1;
		int index = -1;
		while(++index <= source.wires.length - 1)
		{
			if(source.wires[index] == null)
			{
				i = index;
				break;
			}
			else if(source.wires[index].state >= 4)
			{
				i = index;
				break;
			}
		}
		// With no free slot on the source the wire is freed at once but still returned rather than
		// null.
		if(i == -1)
		{
			w.state = 4;
			return w;
		}
		source.wires[i] = w;
		return w;
	}

	/**
	 * Checks whether this wire's target is the source of a wire further
	 * along the given wire's chain. Where the chain passes a tile of type 4,
	 * each live wire feeding that tile is followed as well.
	 *
	 * @param wire The wire whose chain is searched
	 * @return A reachable evaluation
	 */
	public final boolean reachesFrom(Wire wire)
	{
		// Compares this target with each chain wire's source until next is null or dead, so the
		// last wire's own source is never compared.
		while(wire.next != null)
		{
			if(wire.next.state >= 4) break;
			if(target == wire.source) return true;
			if(wire.source.type == 4)
			{
				int i = 64;
				while(--i >= 0)
				{
					if(pool[i] == null) continue;
					if(pool[i].state < 4 && pool[i].target == wire.source && reachesFrom(pool[i])) // a live wire feeding this tile
						return true;
				}
			}
			wire = wire.next;
		}
		return false;
	}

	/**
	 * Three passes: mark wires whose path or ends changed, expire wires whose feed is gone, then
	 * re-emit wires marked 6 or 7, with refreshPaths in between when a drawn line or an expiry
	 * changed the line list.
	 */
	public static final void updateAll(BoardScreen board)
	{
		boolean recreate = false;
		int i = 64;
		Wire w;
		while(--i >= 0)
		{
			w = pool[i];
			if(w.state < 4)
			{
				int n = 64;
				while(--n >= 0)
				{
					Wire w2 = pool[n];
					if(w2 == w || w2.state >= 4) continue;
					// Only the first of a reversed pair met in the scan dies; the other then sees
					// it as dead and survives.
					if(w2.target == w.source && w2.source == w.target)
					{
						w.state = 4;
						recreate = true;
					}
				}
				if(w.state < 4)
				{
					if(w.pathXs != null)
						for(int ii = 0; ii < w.pathXs.length; ii++)
						{
							if(board.cells[w.pathXs[ii]][w.pathYs[ii]].mode != 0)
							{
								if(w.state == 3) recreate = true;
								w.state = 6;
								break;
							}
						}
					// Runs even after a blocked path was found, so a wire with both faults ends in
					// state 7.
					if(w.target.mode == 0)
					{
						if(w.state == 3) recreate = true;
						w.state = 7;
					}
				}
			}
		}
		// Two passes let a wire expired in the first also expire the wires it feeds in the second,
		// whatever their pool order.
		for(int ii = 2; --ii >= 0;)
		{
			i = 64;
			while(--i >= 0)
			{
				w = pool[i];
				if(w.state < 4)
				{
					boolean b = false;
					// a wire from a type-4 tile expires when a wire feeding that tile is blocked
					if(w.source.type == 4)
					{
						int n = 64;
						while(--n >= 0)
						{
							if(pool[n] == null || pool[n].state == 4) continue;
							if(pool[n].target == w.source && pool[n].blocked) b = true;
						}
					}
					if(w.source == null || w.source.mode == 0)
					{
						w.source.unconnected = true;
						b = true;
					}
					// Except for type-1 sources, a wire needs both its own next and its source's
					// link to be live.
					if(w.source.type != 1)
					{
						if(w.next == null || w.next.state >= 4) b = true;
						if(w.source.link == null || w.source.link.state >= 4) b = true;
					}
					if(b == true)
					{
						w.state = 5;
						recreate = true;
					}
				}
			}
		}
		if(recreate) refreshPaths();
		i = 64;
		while(--i >= 0)
		{
			w = pool[i];
			// the path got blocked: emit the wire again from its source
			if(w.state == 6)
			{
				w.state = 5;
				w.source.unconnected = true;
				w.source.link = w.next;
				Wire w2 = spawn(board, w.source, w.color | 0xFF000000, w.direction);
				w.source.unconnected = false;
				if(w2 != null) w2.target.unconnected = false;
			}
			// the target is gone: emit again, keeping the length already drawn
			if(w.state == 7)
			{
				w.state = 5;
				Tile source = w.source;
				BoardScreen tb = board;
				Wire wire = w;
				Tile source1 = w.source;

				int dx, dy;
				int angle = Tile.rotationOf(wire.direction);
				if(angle > 90 && angle < 270) dx = -1;
				else dx = 1;
				if(angle > 0 && angle < 180) dy = 1;
				else dy = -1;
				if(angle == 180 || angle == 0) dy = 0;
				if(angle == 90 || angle == 270) dx = 0;

				int i2 = source1.column;
				int j2 = source1.row;
				int ii = source1.column;
				int jj = source1.row;

				int maxLength = MathUtil.manhattanDistance(wire.startX >> 10, wire.startY >> 10, wire.endX >> 10, wire.endY >> 10);
				int len = maxLength;

				boolean success = true;
				while(tb.cells[i2 += dx][j2 += dy].mode == 0)
				{
					if((dx > 0 && i2 > BoardScreen.gridCols - 2) || (dx < 0 && i2 < 1) || (dy > 0 && j2 > BoardScreen.gridRows - 2) || (dy < 0 && j2 < 1))
					{
						success = false;
						break;
					}
				}
				if(success == true)
				{
					wire.target = tb.cells[i2][j2];
				}
				else
					wire.target = Tile.create(null, 17, 0, 0, 0);

				// the new wire starts with the drawn length as its progress
				source.timer = (len << 7) / MathUtil.manhattanDistance(ii * 21 + 10, jj * 21 + 10, i2 * 21 + 10, j2 * 21 + 10);
				w.source.unconnected = false;
				w.source.link = w.next;
				spawn(board, w.source, w.color | 0xFF000000, w.direction);
			}
		}
	}

	/**
	 * Rebuilds Canvas2's line list from the fully drawn wires (state 2 or 3), promoting them to 3;
	 * a 63-pixel span at progress 128 gives 64512 >> 7 = 504, times 128, then >> 10 = 63 pixels.
	 */
	public static final void refreshPaths()
	{
		Canvas2.elements.removeAllElements();
		int i = 64;
		while(--i >= 0)
		{
			Wire w = pool[i];
			if(w.state != 3 && w.state != 2) continue;
			w.state = 3;
			Canvas2.addLine(w.tileX, w.tileY, w.tileX + ((((w.endX - w.startX) >> 7) * w.progress) >> 10), w.tileY + ((((w.endY - w.startY) >> 7) * w.progress) >> 10), w.color & 0x00FFFFFF);
		}
		System.gc();
	}

	/**
	 * @param delta Delta time
	 */
	public static final void step(int delta)
	{
		TrailSystem.step();
		int i = 64;
		while(--i >= 0)
		{
			Wire w = pool[i];
			if(w.state >= 4) continue;

			if(w.source.type == 4 || w.source.type == 5 || w.source.type == 11)
				w.source.update(delta);
			else
			{
				if(w.next != null && w.next.color != w.color)
					if(w.next.state < 4)
					{
						w.color = w.next.color;
						timeout = 600;
					}
			}

			w.timer += 2;

			// Frame travel of delta × 20 / 32 pixels in 128ths of the wire: delta 16 on a 63-pixel
			// wire gives 10 pixels, 1280 / 63 = 20 units.
			int speed = (delta * 20 >> 5 << 7) / MathUtil.manhattanDistance(w.tileX, w.tileY, w.tileX2, w.tileY2);
			w.progress += speed;
			w.posX = w.startX + (((w.endX - w.startX) >> 7) * w.progress);
			w.posY = w.startY + (((w.endY - w.startY) >> 7) * w.progress);

			final int u = w.posX >> 10;
			final int v = w.posY >> 10;
			w.posX -= MathUtil.cos(GameConstants.ANGLES[w.direction]) * 24;
			w.posY -= MathUtil.sin(GameConstants.ANGLES[w.direction]) * 24;

			w.age += delta;

			// light the path cell under the head of the wire
			if((w.fast == false || w.source.timer > 0 && w.progress < 128) && w.pathXs != null)
				if(w.pathXs.length > 0)
				{
					// The bound check is needed because progress can exceed 128 until it is
					// clamped below.
					int j = (w.progress * w.pathXs.length) >> 7;
					if(j < w.pathXs.length) BoardScreen.backdrop.applyForce(w.pathXs[j], w.pathYs[j], 0x500);
				}

			if(w.progress < 128)
			{
				Canvas2.pushColor(w.color + 0x7F7F7F7F);
				int j = 14;
				while(--j > 0)
				{
					int sparkleType = MathUtil.random(0, 3);
					if(sparkleType == 0) Canvas2.pushColor(w.color);
					if(sparkleType == 1) Canvas2.pushColor(w.color + 0x222222);
					if(sparkleType == 2) Canvas2.pushColor(w.color + 0x555555);
					if(sparkleType == 3) Canvas2.pushColor(w.color + 0x7f7f7f);

					TrailSystem.spawn(true,
									  u + MathUtil.random(-5, 5), v + MathUtil.random(-5, 5),
									  u + MathUtil.random(-40, 40), v + MathUtil.random(-40, 40)
					);
				}
			}
			else if(w.target != null && w.target.type != 17 && !w.blocked && w.target.wires != null)
			{
				// A finished wire connects only while its target has no live wire, or for
				// multi-input targets none already fed by this one, so the outputs that onConnect
				// spawns stop repeat calls.
				boolean b = true;
				int ii = -1;
				while(++ii <= w.target.wires.length - 1)
				{
					if(w.target.multiInput)
					{
						// only a live wire already fed by this one holds the connection back
						if(w.target.wires[ii] != null && w.target.wires[ii].state < 4 && w.target.wires[ii].next == w)
							b = false;
					}
					else if((w.target.wires[ii] != null && w.target.wires[ii].state < 4)) b = false;
				}
				if(b == true)
					w.target.onConnect(w);
			}
			// Clamped after the connect test so that the finished check below sees exactly 128.
			if(w.progress > 128) w.progress = 128;
			if(w.timer > 10) w.timer = 10;
		}

		Canvas2.elements.removeAllElements();
		i = 64;
		while(--i >= 0)
		{
			Wire w = pool[i];
			if(w.state != 5)
			{
				if(w.state < 4 && w.source.visible)
				{
					if(w.progress == 128)
					{
						if(w.state != 2)
						{
							w.state = 2;
							timeout = 600;
						}
					}
					Canvas2.addLine(w.tileX, w.tileY, w.tileX + ((((w.endX - w.startX) >> 7) * w.progress) >> 10), w.tileY + ((((w.endY - w.startY) >> 7) * w.progress) >> 10), w.color & 0x00FFFFFF);
				}
				continue;
			}
			// Fading drops 25 alpha and 2 timer a frame; from timer 10 the wire is freed after
			// five frames.
			int alph = (w.color >>> 24) - 25;
			if(alph < 0) alph = 0;
			w.color = (w.color & 0x00FFFFFF) | (alph << 24);
			w.timer -= 2;
			if(w.timer <= 1 || alph == 0) w.state = 4;
		}

		TrailSystem.renderAll();

		// Fires refreshPaths once when the countdown ends, then disarms it with -1.
		if(timeout > 0) timeout -= delta;
		if(timeout <= 0 && timeout != -1)
		{
			timeout = -1;
			refreshPaths();
		}
	}

	/**
	 * The angle is scaled by 180 / 3217 into the units that onConnect compares against multiples
	 * of 45.
	 */
	private void setBounds(int x0, int y0, int x1, int y1)
	{
		tileX = x0;
		tileY = y0;
		tileX2 = x1;
		tileY2 = y1;
		startX = tileX << 10;
		startY = tileY << 10;
		endX = tileX2 << 10;
		endY = tileY2 << 10;
		angle = MathUtil.angle(endX - startX, endY - startY) * 180 / 3217;
	}
}
