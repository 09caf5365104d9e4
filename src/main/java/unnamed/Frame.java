package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The image set of an animated sprite's frames. Format of DIR + NAME, big-endian:
 * byte count, boolean sheet; a sheet: UTF image, then count x (short x, short y, short w, short h),
 * the regions of that one image; else count x UTF image, one image a frame. Images are DIR + image.
 * A packed set is the entry NAME of DIR + "pack": short entries, each UTF name and int bytes from
 * there to its data (read by ArchiveEntryReader), then the same bytes as above.
 */
public final class Frame {

   public Image[] images;
   public short[][] regions;

   private Frame(DataInputStream stream, String dir) throws IOException {
      int count = stream.readByte();
      if (stream.readBoolean()) {
         images = new Image[] {GameUtil.loadImage(dir + stream.readUTF())};
         regions = new short[count][4];
         for (int i = 0; i < count; i++) {
            for (int j = 0; j < 4; j++) {
               regions[i][j] = stream.readShort();
            }
         }
      } else {
         images = new Image[count];
         for (int i = 0; i < count; i++) {
            images[i] = GameUtil.loadImage(dir + stream.readUTF());
         }
      }
   }

   public static Frame load(String name, String dir) {
      return read(Frame.class.getResourceAsStream(dir + name), null, name, dir);
   }

   public static Frame loadPacked(String name, String dir) {
      return read(Frame.class.getResourceAsStream(dir + "pack"), name, name, dir);
   }

   private static Frame read(InputStream in, String entry, String name, String dir) {
      if (in == null) {
         System.out.println("frame error " + name);
         return null;
      }
      DataInputStream stream = new DataInputStream(in);
      if (entry != null) {
         stream = new ArchiveEntryReader(stream, entry).stream;
      }
      try {
         return new Frame(stream, dir);
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   public final int regionX(int i) {
      return regions[i][0];
   }

   public final int regionY(int i) {
      return regions[i][1];
   }

   public final int regionWidth(int i) {
      return regions[i][2];
   }

   public final int regionHeight(int i) {
      return regions[i][3];
   }

   public final Image image(int i) {
      return regions != null ? images[0] : images[i];
   }
}
