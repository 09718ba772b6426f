package app.lightup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Name entry: keyboard letters, multi-tap on the phone keys, and taking a letter back. */
public class AnimatorTest {
    @Test
    public void lettersMultiTapAndClear() {
        Animator a = new Animator();
        a.setText("");
        a.updateTime(1000);
        a.typeKey('Q', 0);
        // A keyboard letter goes in at once, so nothing is pending.
        assertEquals(1, a.getMode());
        a.typeKey('2', 1);
        a.updateTime(1300);
        a.typeKey('2', 1); // within the tap time: the next letter of the key
        assertEquals("QB", a.getText());
        assertEquals(0, a.getMode());
        a.updateTime(2400); // the letter is committed
        assertEquals(1, a.getMode());
        // After a commit, the same key starts a new letter.
        a.typeKey('2', 1);
        assertEquals("QBA", a.getText());
        a.typeKey('7', 1);
        a.updateTime(2500);
        a.typeKey('7', 1);
        a.typeKey('7', 1);
        a.typeKey('7', 1);
        a.typeKey('7', 1); // P Q R S and round to P
        assertEquals("QBAP", a.getText());
        // clear takes back the last letter.
        a.clear();
        assertEquals("QBA", a.getText());
        // '#' from the keyboard adds nothing.
        a.typeKey('#', 0);
        assertEquals("QBA", a.getText());
    }
}
