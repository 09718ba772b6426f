package app.lightup;

/** The sparks that fly off the head of a growing beam; positions in pixels << 10. */
public final class TrailSystem {
    private static final int COUNT = 256;
    private static final int LIFE = 12;
    private static int[] x, y, vx, vy, life, color;
    private static boolean[] fades;
    private static int next;

    public static final void init() {
        x = new int[COUNT];
        y = new int[COUNT];
        vx = new int[COUNT];
        vy = new int[COUNT];
        life = new int[COUNT];
        color = new int[COUNT];
        fades = new boolean[COUNT];
    }

    public static final void deactivateAll() {
        for (int i = COUNT; --i >= 0;)
            life[i] = 0;
    }

    /** A spark from (x0, y0) toward (tx, ty) in the colour last given to Canvas2.pushColor. */
    public static final void spawn(boolean fade, int x0, int y0, int tx, int ty) {
        int i = next;
        next = (next + 1) % COUNT;
        x[i] = x0 << 10;
        y[i] = y0 << 10;
        vx[i] = (tx - x0 << 10) / LIFE;
        vy[i] = (ty - y0 << 10) / LIFE;
        life[i] = LIFE;
        color[i] = Canvas2.sparkColor & 0xFFFFFF;
        fades[i] = fade;
    }

    public static final void step() {
        for (int i = COUNT; --i >= 0;)
            if (life[i] > 0) {
                x[i] += vx[i];
                y[i] += vy[i];
                life[i]--;
            }
    }

    /** Adds the live sparks to the line list that BoardScreen draws. */
    public static final void renderAll() {
        for (int i = COUNT; --i >= 0;)
            if (life[i] > 0) {
                int c = color[i];
                if (fades[i])
                    c = ((c >> 16 & 0xFF) * life[i] / LIFE) << 16 | ((c >> 8 & 0xFF) * life[i] / LIFE) << 8 | (c & 0xFF) * life[i] / LIFE;
                Canvas2.addLine(x[i] >> 10, y[i] >> 10, x[i] + vx[i] >> 10, y[i] + vy[i] >> 10, c);
            }
    }
}
