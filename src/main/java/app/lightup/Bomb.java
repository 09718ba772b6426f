/*
 * A board tile that ends play when a wire reaches it: onConnect blocks the wire, pushes the
 * backdrop at the tile, centres it there and sets the play screen to state 6. Meanwhile update
 * advances the sprite clock and up to 12 particles, which draw paints as fading grey dots
 * spiralling inward.
 */
package app.lightup;

import javax.microedition.lcdui.Graphics;

public final class Bomb extends Tile {

	private int elapsed;
	private int spawnTimer;
	/**
	 * Parallel per-particle slots; angles and lives carry 10 fractional bits.
	 */
	private int[] angles = new int[12];
	private int[] lives = new int[12];
	private int[] speeds = new int[12];
	private int[] decays = new int[12];
	
	public Bomb(final BoardScreen bs, final int type, final int rotation, final int column, final int row) {
		super(bs, type, rotation, column, row);
		this.wires = new Wire[1];
	}
	
	public Bomb() {	}
	
	public final void onConnect(final Wire p) {
		p.blocked = true;
		BoardScreen.backdrop.applyForce(this.column, this.row, 327680);
		BoardScreen.backdrop.scale = 1;
		BoardScreen.backdrop.targetX = this.column * 21 + 10;
		BoardScreen.backdrop.targetY = this.row * 21 + 10;
		PlayScreen.setState(6);
	}
	
	public final void update(int delta) {
		this.spawnTimer -= delta;
		int i = 12;
		this.elapsed += delta;
		
		while (--i >= 0)
			if (this.lives[i] > 0) {
				// Speed grows by 1030/1024 each update, so particles spin faster as they fade.
				this.speeds[i] = (this.speeds[i] * 1030) >> 10;
				this.angles[i] -= this.speeds[i];
				this.lives[i] -= this.decays[i];
			} else if (this.spawnTimer < 0) {
				this.spawnTimer += MathUtil.random(250, 750);
				this.speeds[i] = MathUtil.random(1500, 3000);
				this.decays[i] = MathUtil.random(50, 75);
				this.angles[i] = MathUtil.random(0, 360) << 10;
				// Life 15<<10 doubles as the radius, 15 pixels, shrinking by 50 to 75 per update.
				this.lives[i] = 15 << 10;
			}
		
	}

	public final void draw(final Graphics g) {
		final int x = this.column * 21 + 10;
		final int y = this.row * 21 + 10;	
	
		BoardScreen.sprites[this.type].paint(g, x, y, 0, BoardScreen.sprites[this.type].valueAt(0, this.elapsed));
		Game.restoreClip();
		
		int i = 12;
		while (--i >= 0)
			if (this.lives[i] > 0) {
				// Brightness falls from 200 to 0 with life; half life gives 100, grey 0x646464.
				final int c = 200 * this.lives[i] / (15 << 10);
				g.setColor((c << 16) | (c << 8) | c);
				g.fillRect(x + ((MathUtil.sin(this.angles[i] >> 10) * (this.lives[i] >> 10)) >> 10), y + ((MathUtil.cos(this.angles[i] >> 10) * (this.lives[i] >> 10)) >> 10), 1, 1);
			}
	}
	
}
