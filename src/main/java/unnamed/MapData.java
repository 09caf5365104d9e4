package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One tile kind of a map style, read from /file/mapcontent/ID:
 * UTF image (under /images/map/), UTF xml data, short frame width, short frame height,
 * byte type, int event page (-1 none), int background colour, short char width, short char height.
 */
public final class MapData {

   public String imageName;
   public String xmlData;
   public short frameWidth;
   public short frameHeight;
   public byte type;
   public int eventIndex;
   public int bgColor;
   public short charWidth;
   public short charHeight;

   public MapData(DataInputStream stream) {
      try {
         imageName = stream.readUTF();
         xmlData = stream.readUTF();
         frameWidth = stream.readShort();
         frameHeight = stream.readShort();
         type = stream.readByte();
         eventIndex = stream.readInt();
         bgColor = stream.readInt();
         charWidth = stream.readShort();
         charHeight = stream.readShort();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final EventSprite createSprite() {
      return new EventSprite(GameUtil.loadImage("/images/map/" + imageName), xmlData, frameWidth, frameHeight, type, eventIndex, bgColor, charWidth, charHeight);
   }
}
