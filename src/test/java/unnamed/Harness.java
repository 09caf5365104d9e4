package unnamed;

import static org.junit.Assert.fail;

import java.util.Iterator;
import java.util.Map;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode (in-memory record stores, the system class
 * loader so that the test sees the game's statics) and plays it with keys.
 */
public final class Harness {

   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   private static boolean started;

   /** Starts the MIDlet once per test JVM and waits for the sound choice. */
   public static void start() {
      if (!started) {
         started = true;
         Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "richman.jad", "core.GameMIDlet"});
      }
      waitIn("IntroScreen.runLoop");
   }

   /** Starts and goes through the sound choice and the logo to the title menu. */
   public static void toTitle() {
      start();
      press(FIRE, "TitleMenu.handleFrame");
   }

   /** The frames of the game thread, innermost first, as "Class.method". */
   public static String where() {
      for (Iterator it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
         Map.Entry e = (Map.Entry)it.next();
         StackTraceElement[] stack = (StackTraceElement[])e.getValue();
         StringBuffer sb = new StringBuffer();
         boolean game = false;
         for (int i = 0; i < stack.length; i++) {
            String c = stack[i].getClassName();
            if (c.startsWith("unnamed.") || c.startsWith("core.")) {
               game |= c.equals("unnamed.Display2");
               sb.append(c.substring(c.indexOf('.') + 1)).append('.').append(stack[i].getMethodName()).append(' ');
            }
         }
         if (game) {
            return sb.toString();
         }
      }
      return "";
   }

   public static boolean in(String frame) {
      return (" " + where()).indexOf(" " + frame + " ") >= 0;
   }

   /** Waits until the game thread runs through the frame. */
   public static void waitIn(String frame) {
      long end = System.currentTimeMillis() + 20000;
      while (!in(frame)) {
         if (System.currentTimeMillis() > end) {
            fail("not in " + frame + ": " + where());
         }
         GameUtil.sleepMillis(20);
      }
   }

   /** Presses the key until the game thread runs through the frame. */
   public static void press(int key, String frame) {
      long end = System.currentTimeMillis() + 20000;
      while (!in(frame)) {
         if (System.currentTimeMillis() > end) {
            fail("key " + key + " did not reach " + frame + ": " + where());
         }
         key(key);
      }
   }

   /** One key press, as MicroEmulator hands it to the canvas; waits until the game has read it. */
   public static void key(int key) {
      Display2.instance.keyPressed(key);
      for (int i = 0; i < 50 && Display2.instance.pendingKey != 0; i++) {
         GameUtil.sleepMillis(10);
      }
      GameUtil.sleepMillis(60);
   }
}
