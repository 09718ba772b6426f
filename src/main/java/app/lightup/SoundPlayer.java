/*
 * Silent base player whose methods all do nothing, so subclasses override them.
 */
package app.lightup;

public class SoundPlayer {
    public void load(String path) {
    }

    public void play(boolean loop) {
    }

    public void stop() {
    }

    public void release() {
    }
}
