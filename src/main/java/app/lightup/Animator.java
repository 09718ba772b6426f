/*
 * Builds a name from key presses. Letter keys append as typed, and digit keys 2-9 append the first
 * letter of their group; a repeat press within TAP_TIME ms replaces that letter with the next one.
 * updateTime must set the clock before typeKey, which compares against the stored time, and it
 * commits the pending letter once that time passes.
 */
package app.lightup;

/** Name entry: keyboard letters as they are, phone keys 2-9 by multi-tap. */
public final class Animator {
    private static final String[] LETTERS = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
    private static final int TAP_TIME = 1000;
    private StringBuffer text = new StringBuffer();
    private int pendingKey = -1;
    private int tap;
    private long lastTap;
    private long now;

    public final void setText(String s) {
        text = new StringBuffer(s);
        // Dropping the pending key stops a later tap from overwriting the last character of the
        // new text.
        pendingKey = -1;
    }

    public final String getText() {
        return text.toString();
    }

    public final void typeKey(int keyCode, int keyAction) {
        if (keyCode >= 'A' && keyCode <= 'Z' || keyCode >= 'a' && keyCode <= 'z') {
            text.append((char) keyCode);
            pendingKey = -1;
        } else if (keyCode >= '2' && keyCode <= '9') {
            String letters = LETTERS[keyCode - '2'];
            // Pressing 7 twice within 1000 ms gives P, then Q in the same slot; a fifth press
            // wraps tap to 0 and gives P again.
            if (keyCode == pendingKey && now - lastTap < TAP_TIME) {
                tap = (tap + 1) % letters.length();
                text.setCharAt(text.length() - 1, letters.charAt(tap));
            } else {
                tap = 0;
                text.append(letters.charAt(0));
            }
            pendingKey = keyCode;
            lastTap = now;
        }
    }

    /** Takes the last character away. */
    public final void clear() {
        if (text.length() > 0)
            text.setLength(text.length() - 1);
        pendingKey = -1;
    }

    /** Commits the pending letter once the multi-tap time has passed. */
    public final void updateTime(long ms) {
        now = ms;
        if (pendingKey != -1 && now - lastTap >= TAP_TIME)
            pendingKey = -1;
    }

    /** 1 when no letter is pending. */
    public final int getMode() {
        return pendingKey == -1 ? 1 : 0;
    }
}
