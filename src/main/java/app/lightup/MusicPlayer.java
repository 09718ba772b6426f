package app.lightup;

/**
 * The game's music: track 0 is the title's, 1-3 the levels'. playTrack makes a track the
 * current one; requestTrack starts it on the game loop's thread, at flushPending.
 */
public final class MusicPlayer {
    private static SoundPlayer[] players;
    private static int current = -1;
    private static int pending = -1;
    private static boolean pendingLoop;

    public static final void initPlayers() {
        players = new SoundPlayer[4];
        for (int i = 0; i < 4; i++) {
            players[i] = new MidiPlayer();
            players[i].load("music" + i);
        }
    }

    public static final void playTrack(int track, int unusedA, int unusedB) {
        current = track;
    }

    public static final void requestTrack(int track, boolean loop) {
        current = track;
        pending = track;
        pendingLoop = loop;
    }

    public static final void stopTrack(int track) {
        players[track].stop();
        if (pending == track)
            pending = -1;
    }

    public static final void stop() {
        pending = -1;
        for (int i = 0; i < players.length; i++)
            players[i].stop();
    }

    /** Starts the current track again, when the canvas is shown. */
    public static final void restoreTrack() {
        if (current >= 0)
            requestTrack(current, true);
    }

    public static final void flushPending() {
        if (pending < 0)
            return;
        int track = pending;
        stop();
        if (Game.soundEnabled)
            players[track].play(pendingLoop);
    }

    public static final void release() {
        for (int i = 0; i < players.length; i++)
            players[i].release();
    }
}
