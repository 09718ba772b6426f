/*
 * Screen size and shared lookup tables: eight angles 45 degrees apart and seven opaque ARGB
 * colours.
 */
package app.lightup;

public interface GameConstants
{
  final static int SCREEN_W = Game.clipWidth;
  final static int SCREEN_H = Game.clipHeight;
  
  public static final int[] ANGLES = { 0, 45, 90, 135, 180, 225, 270, 315 };
  public final static int[] COLORS = new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF };
  /**
   * Each entry is its index minus 2, modulo 8: index 0 gives 6.
   */
  public static final byte[] SIDE_SHIFT = { 6, 7, 0, 1, 2, 3, 4, 5 };
  public static final byte[] SEQUENCE = { 2, 3, 10, 9, 6, 7, 11, 4, 8, 5, 13, 1, 0, 12, 14, 15, 16 };
}
