/*
 * Reads a music name followed by two skipped bytes. changeMusic installs that name on the current
 * map and immediately replays its background music.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MessageEntry {
  public String musicName;

  public MessageEntry(DataInputStream stream) {
    // Starts as "" so a failed read leaves a name that makes playBackground stop music.
    this.musicName = "";
    this.readEntry(stream);
  }

  private void readEntry(DataInputStream stream) {
    try {
      this.musicName = stream.readUTF();
      stream.readByte();
      stream.readByte();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    }
  }

  public final void changeMusic() {
    Game.instance.map.musicName = this.musicName;
    Game.instance.map.playBackground();
  }

}
