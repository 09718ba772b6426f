/*
 * Loads language string tables from resource text files and keeps the active one in static state.
 * load gathers each language's id-0 entry for the language menu. loadLanguage chooses a table,
 * installs it and records whether any character is above 254. getString indexes the installed
 * table, and read turns one file into an array sized by its largest id.
 */
package app.lightup;

import java.io.InputStreamReader;
import java.util.Vector;

/** The strings of a language, read from /STRn.txt (UTF-8, one "id=text" a line, \n for a line break). */
public final class Localizer {
    public static int count = 2;
    /** The languages' own names, for the language menu. */
    public static String[] lines;
    public static boolean hasWideChars;
    private static String[] strings;

    public static final void load() {
        lines = new String[count];
        for (int i = 0; i < count; i++)
            lines[i] = read(i)[0];
    }

    /** Loads language index; -1 means the JAD's default-lang, and else English. */
    public static final void loadLanguage(int index) {
        // A negative index falls back to Game.defaultLanguage, and if that is also outside 0 to
        // count-1, index 0 is used.
        if (index < 0)
            index = Game.defaultLanguage;
        if (index < 0 || index >= count)
            index = 0;
        strings = read(index);
        hasWideChars = false;
        for (int i = 0; i < strings.length; i++)
            for (int c = strings[i] == null ? 0 : strings[i].length(); --c >= 0;)
                if (strings[i].charAt(c) > 254)
                    hasWideChars = true;
        Game.language = (byte) index;
    }

    public static final String getString(int id) {
        return strings[id];
    }

    private static String[] read(int language) {
        Vector ids = new Vector();
        Vector texts = new Vector();
        int max = 0;
        try {
            InputStreamReader in = new InputStreamReader(
                    Localizer.class.getResourceAsStream("/STR" + language + ".txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            // The loop goes on past end of stream while a line is still buffered, so a last line
            // with no trailing newline is still parsed; the c == -1 test below then ends it.
            for (int c = in.read(); c != -1 || line.length() > 0; c = in.read()) {
                if (c != '\n' && c != -1) {
                    line.append((char) c);
                    continue;
                }
                String s = line.toString();
                line.setLength(0);
                int eq = s.indexOf('=');
                // Lines with no '=' or starting with '=' are skipped. A non-numeric id throws,
                // which ends reading but keeps the entries already collected.
                if (eq <= 0)
                    continue;
                int id = Integer.parseInt(s.substring(0, eq).trim());
                max = Math.max(max, id);
                ids.addElement(new Integer(id));
                texts.addElement(Game.replaceAll(s.substring(eq + 1), "\\n", "\n"));
                if (c == -1)
                    break;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ids absent from the file stay null. If nothing was read, for example when the resource
        // is missing, the result has length 1.
        String[] result = new String[max + 1];
        for (int i = ids.size(); --i >= 0;)
            result[((Integer) ids.elementAt(i)).intValue()] = (String) texts.elementAt(i);
        return result;
    }
}
