/*
 * Plays a MIDI resource through the mobile media API: load creates and prefetches one player, play
 * stops then starts it with optional looping, and release closes it.
 */
package app.lightup;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer
  extends SoundPlayer
{
  private Player player;
  
  public final void load(String resource)
  {
    // A name like "a" resolves to /a.mid at the root of the resources.
    InputStream strm = getClass().getResourceAsStream("/" + resource + ".mid");
    try
    {
      this.player = Manager.createPlayer(strm, "audio/midi");
      this.player.prefetch();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final void release()
  {
    stop();
    if (this.player != null)
    {
      this.player.close();
      this.player = null;
    }
  }
  
  public final void play(boolean format)
  {
    stop();
    // A null player, as after release or a failed create, makes play a no-op.
    if (this.player == null) {
      return;
    }
    try
    {
      if (format) {
        // A loop count of -1 makes the player repeat indefinitely.
        this.player.setLoopCount(-1);
      }
      this.player.start();
    }
    catch (Exception e) {}
  }
  
  public final void stop()
  {
    if (this.player != null) {
      try
      {
        this.player.stop();
      }
      catch (Exception e) {}
    }
  }
}
