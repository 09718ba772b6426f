/*
 * Starts the game and holds its global settings. init brings up audio, images, fonts and saved
 * settings, applies the language, reads the sprite index and the score table, then reads launcher
 * properties. Settings live in SaveData.data as bytes that init reads and saveState writes back in
 * the same layout. The high score table is six rows of name and score strings, kept in the record
 * store lightupscores as record 1. The remaining methods are drawing and byte helpers working on
 * the shared GameCanvas.currentGraphics.
 */
package app.lightup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game implements Runnable {
    /**
     * Language value meaning none has been chosen yet; resetState stores it.
     */
    public static byte unsetLanguage = -1;
    public static int frameCounter = 0;
    public static GameCanvas canvas;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Size used by restoreClip and as the clip width for wrapped text.
     */
    public static int clipWidth;
    public static int clipHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static int quarterWidth;
    public static int quarterHeight;
    public static int eighthWidth;
    public static int eighthHeight;
    public static int fixedWidth;
    public static int fixedHeight;
    public static int fixedHalfWidth;
    public static int fixedHalfHeight;
    public static String version;
    public static boolean storyMode;
    public static boolean soundEnabled;
    public static boolean musicEnabled = true;
    public static boolean pauseFlag;
    public static boolean storyDone;
    public static int storyLevel = 0;
    public static int levelsOpen = 0;
    public static int playMode = 0;
    public static byte language;
    public static byte defaultLanguage;
    public static int modesFlag;
    public static int typeFlag;
    public static int closeFlag;
    public static String urlProperty = null;
    public static String imagesProperty = null;
    public static Image logoImage = null;
    private static String[] playerNames = {"Marek", "Tobias", "Ingrid", "Selma", "Oskar", "Nadia"};
    /**
     * Six rows of {name, score}, both stored as strings and kept in descending score order by
     * saveScores.
     */
    public static String[][] scoreTable = new String[6][2];
    private static boolean[] optionEnabled;
    /**
     * Size of optionEnabled.
     */
    private static int optionTotal = 5;
    /**
     * Band thickness in pixels for drawGradient.
     */
    private static int gradientStep = 4;

    /**
     * Reads record 1 into scoreTable: per row, a length byte, that many name bytes and one int
     * score. Returns true only when the record was read this way. If getRecord(1) returns null,
     * the defaults are written and read again, but this call still returns false. On an empty
     * store getRecord throws InvalidRecordIDException, which also ends in false.
     */
    private static boolean loadScores() {
        boolean loaded = false;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("lightupscores", true);
            if (rs.getRecord(1) != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                for (int i = 0; i < 6; i++) {
                    byte[] nameBytes = new byte[dis.readByte()];
                    dis.readFully(nameBytes);
                    scoreTable[i][0] = new String(nameBytes);
                    for (int j = 1; j < 2; j++) {
                        scoreTable[i][j] = Integer.toString(dis.readInt());
                    }
                }
                loaded = true;
            } else {
                saveScores(null, null, true);
                loadScores();
            }
        } catch (Exception e) {
            // ignored
        }
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception e2) {}
        return loaded;
    }

    /**
     * Index of the first row with a lower score, which is where score would be inserted, or -1.
     * With the defaults 7000 down to 2000, a score of 6500 gives 1; a score equal to a row does
     * not beat it.
     */
    public static final int findRank(int score) {
        int rank = -1;
        for (int i = 0; i < 6; i++) {
            if (Integer.parseInt(scoreTable[i][1]) < score) {
                rank = i;
                break;
            }
        }
        return rank;
    }

    /**
     * With isNewGame, the table is refilled with default names and scores (6 - i) * 1000 + 1000,
     * from 7000 down to 2000. Otherwise scores[0] is inserted above the first row it beats, lower
     * rows shift down and the last row is dropped; the method returns whether an insert happened.
     * The table is then written as record 1, added when the store is empty and overwritten
     * otherwise.
     */
    public static final boolean saveScores(String playerName, int[] scores, boolean isNewGame) {
        boolean inserted = false;
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos2 = new DataOutputStream(baos);
            if (!isNewGame) {
                for (int i = 0; i < 6; i++) {
                    if (scores[0] > Integer.parseInt(scoreTable[i][1])) {
                        for (int j = 5; j > i; j--) {
                            for (int k = 0; k < 2; k++) {
                                scoreTable[j][k] = scoreTable[j - 1][k];
                            }
                        }
                        scoreTable[i][0] = playerName;
                        // scores[k] fills column k + 1 beside the name.
                        for (int k = 0; k < scores.length; k++) {
                            scoreTable[i][k + 1] = Integer.toString(scores[k]);
                        }
                        inserted = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    scoreTable[i][0] = new String(playerNames[i]);
                    for (int j = 1; j < 2; j++) {
                        scoreTable[i][j] = Integer.toString((6 - i) * 1000 + 1000);
                    }
                }
            }
            for (int i = 0; i < 6; i++) {
                dos2.writeByte(scoreTable[i][0].length());
                dos2.write(scoreTable[i][0].getBytes());
                for (int j = 1; j < 2; j++) {
                    dos2.writeInt(Integer.parseInt(scoreTable[i][j]));
                }
            }
            byte[] data = baos.toByteArray();
            rs = RecordStore.openRecordStore("lightupscores", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // ignored
        }
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception e2) {}
        return inserted;
    }

    /**
     * Runs once at start-up; later steps read state the earlier ones set up, such as the SaveData
     * bytes loaded by sync(true).
     */
    public static final void init(GameCanvas c) {
        canvas = c;
        MusicPlayer.initPlayers();
        Canvas2.init(c);
        FontRenderer.init();
        SaveData.sync(true);
        // Byte layout shared with saveState: 0 language, 1 sound, 2 music, 3 story level, 4 open
        // levels, 5 story done, 6 and 7 total score, 9 play mode.
        language = SaveData.data[0];
        soundEnabled = SaveData.data[1] != 0;
        musicEnabled = SaveData.data[2] != 0;
        storyLevel = SaveData.data[3];
        levelsOpen = SaveData.data[4];
        storyDone = SaveData.data[5] != 0;
        // The total score is a 16-bit little-endian value: bytes 200 and 1 give 200 + 256 = 456.
        PlayScreen.totalScore = (SaveData.data[6] & 0xFF) | ((SaveData.data[7] & 0xFF) << 8);
        playMode = SaveData.data[9];
        canvas.refreshSize();
        Localizer.loadLanguage(language);
        try {
            // Sprite index resource: a count byte, then per sprite a 4-byte name and a signed
            // short stored in Renderer.frames.
            InputStream is = Game.class.getResourceAsStream("/IMGZ");
            DataInputStream dis = new DataInputStream(is);
            Renderer.spriteCount = dis.readUnsignedByte();
            Renderer.frames = new int[Renderer.spriteCount];
            Renderer.names = new String[Renderer.spriteCount];
            byte[] nameBuf = new byte[4];
            for (int i = 0; i < Renderer.spriteCount; i++) {
                dis.readFully(nameBuf);
                String name = new String(nameBuf);
                Renderer.names[i] = name;
                Renderer.frames[i] = dis.readShort();
            }
            dis.close();
        } catch (Exception e) {
            // ignored
        }
        TrailSystem.init();
        MathUtil.reseed();
        scoreTable = new String[6][2];
        // If the scores could not be read, the defaults are written.
        if (!loadScores()) {
            saveScores(null, null, true);
        }
        int totalOptions = optionTotal;
        optionEnabled = new boolean[totalOptions];
        for (int i = 0; i < totalOptions; i++) {
            optionEnabled[i] = false;
        }
        for (int i = 0; i < 5; i++) {
            // Reads the launcher properties GMG-Modes, GMG-Type, GMG-AppState, GMG-URLT and
            // GMG-Images. For a missing property val is null, toLowerCase throws into the empty
            // catch, and the flag keeps its value.
            String key = "GMG-";
            switch (i) {
                case 0: key = key + "Modes"; break;
                case 1: key = key + "Type"; break;
                case 2: key = key + "AppState"; break;
                case 3: key = key + "URLT"; break;
                case 4: key = key + "Images"; break;
            }
            String val = null;
            String lower = null;
            try {
                val = GameCanvas.midlet.getAppProperty(key);
                lower = val.toLowerCase();
            } catch (Throwable e) {}
            if (val != null) {
                // Comparisons use the lower-cased value: on, static and close set their flag to 1
                // and anything else sets 0; URLT and Images keep the raw text.
                switch (i) {
                    case 0:
                        if (lower.compareTo("on") == 0) modesFlag = 1;
                        else modesFlag = 0;
                        break;
                    case 1:
                        if (lower.compareTo("static") == 0) typeFlag = 1;
                        else typeFlag = 0;
                        break;
                    case 2:
                        if (lower.compareTo("close") == 0) closeFlag = 1;
                        else closeFlag = 0;
                        break;
                    case 3:
                        urlProperty = val;
                        break;
                    case 4:
                        imagesProperty = val;
                        break;
                }
            }
        }
    }

    /**
     * Resets the settings in memory; only the language byte goes to SaveData.data here, and the
     * rest reach it on the next saveState.
     */
    public static final void resetState() {
        language = unsetLanguage;
        SaveData.data[0] = language;
        soundEnabled = false;
        musicEnabled = true;
        storyLevel = 0;
        levelsOpen = 0;
        storyDone = false;
        pauseFlag = true;
        playMode = 0;
        frameCounter = 0;
    }

    /**
     * Copies the settings into SaveData.data in the layout init reads, then syncs; the total score
     * is cut to its low 16 bits. Any failure is ignored.
     */
    public static final void saveState() {
        try {
            SaveData.data[0] = language;
            SaveData.data[1] = (byte) (soundEnabled ? 1 : 0);
            SaveData.data[2] = (byte) (musicEnabled ? 1 : 0);
            SaveData.data[3] = (byte) storyLevel;
            SaveData.data[4] = (byte) levelsOpen;
            SaveData.data[5] = (byte) (storyDone ? 1 : 0);
            SaveData.data[6] = (byte) PlayScreen.totalScore;
            SaveData.data[7] = (byte) (PlayScreen.totalScore >> 8);
            SaveData.data[9] = (byte) playMode;
            SaveData.sync(false);
        } catch (Throwable e) {}
    }

    /**
     * Fills a linear gradient in bands gradientStep pixels thick, stacked downward when horizontal
     * is true and rightward otherwise. Each band's channel is c1 - (c1 - c2) * i / segments, with
     * segments = size + 1, so a height of 7 gives bands at 0, 4 and 8, the last in the end colour.
     * The loop always ends with i past segments, so one more band is drawn at offset segments in
     * the last colour set.
     */
    public static final void drawGradient(boolean horizontal, int startX, int startY, int width, int height, int startColor, int endColor) {
        int i = 0;
        int r1 = startColor >> 16;
        int g1 = (startColor >> 8) & 0xFF;
        int b1 = startColor & 0xFF;
        int r2 = endColor >> 16;
        int g2 = (endColor >> 8) & 0xFF;
        int b2 = endColor & 0xFF;
        int r = r1 - r2;
        int g = g1 - g2;
        int b = b1 - b2;
        int segments = 1 + (horizontal ? height : width);
        if (segments <= 0) return;
        while (i <= segments) {
            int rBand = (r1 - r * i / segments) & 0xFF;
            int gBand = (g1 - g * i / segments) & 0xFF;
            int bBand = (b1 - b * i / segments) & 0xFF;
            int bandColor = (rBand << 16) | (gBand << 8) | bBand;
            GameCanvas.currentGraphics.setColor(bandColor);
            if (horizontal) {
                GameCanvas.currentGraphics.fillRect(startX, startY + i, width, gradientStep);
            } else {
                GameCanvas.currentGraphics.fillRect(startX + i, startY, gradientStep, height);
            }
            i += gradientStep;
        }
        if (i > segments) {
            if (horizontal) {
                GameCanvas.currentGraphics.fillRect(startX, startY + segments, width, gradientStep);
            } else {
                GameCanvas.currentGraphics.fillRect(startX + segments, startY, gradientStep, height);
            }
        }
    }

    /**
     * Fills the whole screen black: subtracting the translation puts the rectangle at the device
     * origin whatever translation is active. The clip is left covering the full screen.
     */
    public static final void clearScreen(int unused) {
        int sw = screenWidth;
        int sh = screenHeight;
        GameCanvas.currentGraphics.setColor(0);
        GameCanvas.currentGraphics.setClip(-GameCanvas.currentGraphics.getTranslateX(), -GameCanvas.currentGraphics.getTranslateY(), sw, sh);
        GameCanvas.currentGraphics.fillRect(-GameCanvas.currentGraphics.getTranslateX(), -GameCanvas.currentGraphics.getTranslateY(), sw, sh);
    }

    /**
     * Resets the clip to clipWidth by clipHeight at the device origin, whatever the translation.
     */
    public static final void restoreClip() {
        GameCanvas.currentGraphics.setClip(-GameCanvas.currentGraphics.getTranslateX(), -GameCanvas.currentGraphics.getTranslateY(), clipWidth, clipHeight);
    }

    /**
     * Replaces every non-overlapping occurrence from left to right, so ("aaa", "aa", "b") gives
     * "ba". Returns str itself when search is absent.
     */
    public static String replaceAll(String str, String search, String replace) {
        if (str.indexOf(search, 0) < 0) {
            return str;
        }
        int i = 0;
        int searchLen = search.length();
        int lastEnd = 0;
        String sb = new String();
        int nextIdx;
        while ((nextIdx = str.indexOf(search, i)) >= 0) {
            sb = sb.concat(str.substring(lastEnd, nextIdx));
            sb = sb.concat(replace);
            i = nextIdx + searchLen;
            lastEnd = i;
        }
        sb = sb.concat(str.substring(lastEnd));
        return sb;
    }

    /**
     * Stores value least significant byte first: 0x01020304 becomes 04 03 02 01.
     */
    public static void writeIntLE(byte[] buf, int offset, int value) {
        buf[offset + 0] = (byte) (value);
        buf[offset + 1] = (byte) (value >> 8);
        buf[offset + 2] = (byte) (value >> 16);
        buf[offset + 3] = (byte) (value >>> 24);
    }

    /**
     * Reads up to four bytes, most significant first. Bytes past the end of buf are skipped and
     * their positions stay 0, so {1, 2} at offset 0 gives 0x01020000. Its byte order is the
     * reverse of writeIntLE.
     */
    public static int readIntBE(byte[] buf, int offset) {
        int val = 0;
        for (int i = 0; i < 4; i++) {
            int idx = offset + i;
            if (idx >= buf.length) break;
            val |= (buf[idx] & 0xFF) << (8 * (3 - i));
        }
        return val;
    }

    /**
     * Thread entry: starts track 0 and switches the canvas to screen 2.
     */
    public final void run() {
        MusicPlayer.playTrack(0, 0, 0);
        canvas.setScreen(2);
    }
}
