/*
 * Static helpers shared across the game. Font metrics go through the shared graphics set by
 * setGraphics, so that must be called before them. The class also loads images and sprites, drives
 * the single shared music Player, whose volume, loop count and sound flag persist between calls,
 * saves to and opens record stores, and reads text resources line by line. Errors are caught here
 * and either printed or shown through UiPainter, and the method's fallback value is returned
 * instead.
 */
package unnamed;

import core.GameMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameUtil {
   public static Graphics graphics;
   public static Player player;
   public static int loopCount;
   public static boolean soundEnabled = true;
   public static int volume = 60;
   public static Random random = new Random();

   public static void setGraphics(Graphics g) {
      GameUtil.graphics = g;
   }

   /**
    * Integer division rounds down, e.g. width 100 and char width 12 give 8.
    */
   public static int charsFitting(int width, char c) {
      return width / graphics.getFont().charWidth(c);
   }

   public static int stringWidth(String string) {
      return graphics.getFont().stringWidth(string);
   }

   public static int fontHeight() {
      return graphics.getFont().getHeight();
   }

   public static int cjkCharWidth() {
      return graphics.getFont().charWidth('天');
   }

   /**
    * E.g. screen width 240 and image width 100 give 70; the result is negative when the image is
    * wider than the screen.
    */
   public static int centerX(int imageWidth) {
      return (Display2.screenWidth - imageWidth) / 2;
   }

   public static int centerY(int imageHeight) {
      return (Display2.screenHeight - imageHeight) / 2;
   }

   /**
    * Half the width difference between the two sprites; positive when the first is wider.
    */
   public static int horizontalOffset(Sprite x, Sprite y) {
      return (x.getWidth() - y.getWidth()) / 2;
   }

   public static int verticalOffset(Sprite x, Sprite y) {
      return (x.getHeight() - y.getHeight()) / 2;
   }

   /**
    * Returns null after showing a message when the image cannot be loaded.
    */
   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         UiPainter.showMessage(new StringBuffer()
                 .append("path ").append(path).append(" load error").toString());
         return null;
      }
   }

   /**
    * Frames come from splitting the image into a columns × rows grid, e.g. 96×64 with 3 and 2
    * gives 32×32 frames.
    */
   public static Sprite createSprite(String path, int columns, int rows) {
      Image image = loadImage(path);
      return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
   }

   /**
    * The type is chosen from the text after the first dot, e.g. "bgm.mid" gives "audio/midi"; any
    * other extension leaves the type null.
    */
   public static void playMusic(String path, int loopCount) {
      String formatType = null;
      String name = path.substring(path.indexOf(".") + 1, path.length());
      if (name.endsWith("mid")) {
         formatType = "audio/midi";
      } else if (name.endsWith("wav")) {
         formatType = "audio/x-wav";
      } else if (name.endsWith("mp3")) {
         formatType = "audio/mpeg";
      }

      InputStream is = GameMIDlet.class.getResourceAsStream(new StringBuffer().append("/music/").append(path).toString());
      try {
         // The previous player is stopped and closed first, so only one player exists at a time.
         releasePlayer();
         if (is != null) {
            player = Manager.createPlayer(is, formatType);
            GameUtil.loopCount = loopCount;
            // Realizing and prefetching here leaves the player PREFETCHED, the state startPlayer
            // starts from.
            player.realize();
            player.prefetch();
            startPlayer(GameUtil.loopCount);
            is.close();
         } else {
            System.out.println(new StringBuffer().append("no find/music/").append(path).toString());
         }
      } catch (Exception e) {
         e.printStackTrace();
         try {
            is.close();
         } catch (Exception closing) {
         }
      }

   }

   /**
    * Does nothing while sound is disabled. A prefetched player is started and a started one is
    * restarted with the new loop count; players in other states are left alone.
    */
   private static void startPlayer(int loops) {
      try {
         if (!soundEnabled) {
            return;
         }

         setVolume(volume);
         switch(player.getState()) {
         case Player.PREFETCHED:
            player.setLoopCount(loops);
            player.start();
            return;
         case Player.STARTED:
            player.stop();
            player.setLoopCount(loops);
            player.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void setVolume(int v) {
      try {
         // The volume is stored even when it cannot be applied yet, so startPlayer applies it on
         // the next start.
         volume = v;
         if (soundEnabled && player != null && (player.getState() != Player.CLOSED && player.getState() != Player.UNREALIZED)) {
            // A VolumeControl is only available once the player is realized, hence the state
            // check.
            VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
            vc.setLevel(volume);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void stopMusic() {
      try {
         if (player != null && player.getState() == Player.STARTED) {
            player.stop();
         }
      } catch (MediaException e) {
         UiPainter.showMessage(e.toString());
      }

   }

   /**
    * Stops, closes and drops the shared player; any failure is printed and the method returns
    * normally.
    */
   public static void releasePlayer() {
      try {
         if (player != null) {
            if (player.getState() == Player.STARTED) {
               player.stop();
            }

            player.close();
            player = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Never creates a store: returns null when the named store does not exist or cannot be opened.
    */
   public static RecordStore openRecordStore(String name) {
      RecordStore store = null;

      try {
         if (recordStoreExists(name)) {
            store = RecordStore.openRecordStore(name, false);
         }
      } catch (RecordStoreException e) {
         UiPainter.showMessage(e.toString());
      }

      return store;
   }

   public static boolean recordStoreExists(String name) {
      // listRecordStores returns null when the suite owns no stores, which counts as not found.
      String[] s = RecordStore.listRecordStores();
      if (s != null) {
         for(int i = 0; i < s.length; ++i) {
            if (s[i].equals(name)) {
               return true;
            }
         }
      }

      return false;
   }

   private static RecordStore openOrCreateRecordStore(String name) {
      try {
         // Creates the store if needed with authorization mode 1 (AUTHMODE_ANY) and not writable
         // by other suites; returns null on failure.
         return RecordStore.openRecordStore(name, true, 1, false);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static void saveRecord(String name, byte[] data, int recordId) {
      RecordStore store = null;

      try {
         store = openOrCreateRecordStore(name);
         // Record ids start at 1, so an id beyond the current count appends, e.g. with 2 records
         // id 3 adds a new record and id 2 overwrites the second.
         if (recordId > store.getNumRecords()) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(recordId, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         UiPainter.showMessage(e.toString());
         try {
            store.closeRecordStore();
         } catch (Exception closing) {
         }
      }

   }

   public static void sleepMillis(int millis) {
      try {
         // On failure the message is shown and the method returns without the full delay.
         Thread.sleep(millis);
      } catch (Exception e) {
         UiPainter.showMessage(e.toString());
      }

   }

   public static int randomInt(int bound) {
      // The remainder lies strictly between -bound and bound, and abs maps it to 0..bound-1; a
      // bound of 0 throws ArithmeticException.
      return Math.abs(random.nextInt() % bound);
   }

   public static void openWebsite() {
      try {
         GameMIDlet.instance.platformRequest("http://www.portal.example/IDConvert/wap.example/d/wapgame/wml/preview.asp?conno=10363");
         GameMIDlet.instance.destroyApp(true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void setSpriteTransform(Sprite sprite, int transform) {
      // setTransform keeps the reference pixel fixed and can move the top-left corner, so the
      // position is saved and restored.
      int x = sprite.getX();
      int y = sprite.getY();
      sprite.setTransform(transform);
      sprite.setPosition(x, y);
   }

   public static Vector readResourceLines(String fileName) {
      try {
         // Files are read as UTF-8 from /images/system/; any error shows a message and returns
         // null.
         InputStreamReader fReader = new InputStreamReader(Display2.mapLoader.getClass()
                 .getResourceAsStream(new StringBuffer().append("/images/system/")
                         .append(fileName).toString()), "UTF-8");
         StringBuffer sb = new StringBuffer();
         Vector lines = new Vector();

         int c;
         while((c = fReader.read()) != -1) {
            // skip the byte order mark and line breaks
            if ((char)c != '\ufeff' && (char)c != '\n' && (char)c != '\r') {
               sb.append((char)c);
            }

            // Each newline ends a line, so blank lines become empty strings, and a last line
            // without a newline is added after the loop.
            if ((char)c == '\n') {
               lines.addElement(sb.toString());
               sb.delete(0, sb.length());
            }
         }
         if (sb.length() > 0) {
            lines.addElement(sb.toString());
         }

         fReader.close();
         return lines;
      } catch (Exception e) {
         UiPainter.showMessage(new StringBuffer().append(fileName).append(" no find").toString());
         return null;
      }
   }

   // the title's help: the explain and control texts the in-game help shows
   public static void showHelp() {
      // The four texts are looked up and shown in this order, with fillScreen(0) called before
      // each.
      String[] keys = {"Explain1", "Explain2", "Control1", "Control2"};
      for(int i = 0; i < keys.length; ++i) {
         UiPainter.fillScreen(0);
         UiPainter.showMessage(StringPool.lookup(keys[i]));
      }
   }
}
