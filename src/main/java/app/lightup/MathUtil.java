package app.lightup;

import java.util.Random;

/** Integer maths: angles in radians x 1024 (pi = 3217), sines and cosines x 1024. */
public final class MathUtil {
    private static final int HALF_PI = 1609;
    private static final int PI = 3217;
    private static final int TWO_PI = 6434;
    private static Random random = new Random();

    public static final void reseed() {
        random = new Random(System.currentTimeMillis());
    }

    /** A random int from min to max, both ends included. */
    public static final int random(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** Direction of (dx, dy) on screen (y grows down), 0 to 2 pi x 1024. */
    public static final int angle(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax == 0 && ay == 0) return 0;
        int a = ay <= ax ? atan(ay, ax) : HALF_PI - atan(ax, ay);
        if (dx < 0) a = PI - a;
        if (dy < 0) a = TWO_PI - a;
        return a >= TWO_PI ? a - TWO_PI : a;
    }

    /** atan(lo / hi) for lo <= hi, 0 to pi / 4 x 1024. */
    private static int atan(int lo, int hi) {
        int r = (int) (((long) lo << 10) / hi);
        return (805 * r >> 10) + (280 * r * (1024 - r) >> 20);
    }

    public static final int sin(int deg) {
        return (int) (Math.sin(Math.toRadians(deg)) * 1024);
    }

    public static final int cos(int deg) {
        return (int) (Math.cos(Math.toRadians(deg)) * 1024);
    }

    public static final int manhattanDistance(int x1, int y1, int x2, int y2) {
        return Math.abs(x2 - x1) + Math.abs(y2 - y1);
    }

    /** Octagonal estimate of the distance: the longer side plus 3/8 of the shorter. */
    public static final int approxDistance(int x1, int y1, int x2, int y2) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int lo = Math.min(dx, dy);
        return Math.max(dx, dy) + (lo >> 2) + (lo >> 3);
    }
}
