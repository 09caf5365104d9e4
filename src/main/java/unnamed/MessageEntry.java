package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MessageEntry {
  public String text;

  public MessageEntry(DataInputStream stream) {
    this.text = "";
    this.readEntry(stream);
  }

  private void readEntry(DataInputStream stream) {
    try {
      this.text = stream.readUTF();
      stream.readByte();
      stream.readByte();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    }
  }

  public final void applyMessage() {
    Game.instance.map.musicName = this.text;
    Game.instance.map.playBackground();
  }

}
