/*
 * Skips a header of one byte and four shorts (nine bytes) from a stream, discarding the values and
 * printing any read error.
 */
package unnamed;

import java.io.DataInputStream;

public final class HeaderReader {
  public HeaderReader(DataInputStream thestream) {
    this.readHeader(thestream);
  }

  private void readHeader(DataInputStream thestream) {
    try {
      thestream.readByte();
      thestream.readShort();
      thestream.readShort();
      thestream.readShort();
      thestream.readShort();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
