/*
 * Holds the position, velocity, anchor and colour of one burst point; the constructor ignores its
 * field argument.
 */
package app.lightup;

/** One point of the level-won burst. */
public final class Particle {
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int anchorX;
    public int anchorY;
    public int color;
    public int speed = 1024;
    public int decay = 1000;

    Particle(ParticleField field) {}
}
