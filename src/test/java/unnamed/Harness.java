package unnamed;

import static org.junit.Assert.fail;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode (in-memory record stores, the system class
 * loader so that the test sees the game's statics) and plays it with keys.
 */
public final class Harness {

   /**
    * Key codes as handed to Display2.keyPressed, negative like a handset's arrow, fire and soft
    * keys.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   /**
    * Headless.main runs once per JVM, so later tests reuse the running MIDlet and start where the
    * previous test left the game.
    */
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
      title();
   }

   /** Waits for the title menu past its fade, where it reads keys. */
   public static void title() {
      waitIn("TitleMenu.handleFrame");
      GameUtil.sleepMillis(800);
   }

   /** Starts, goes to the title and starts a new game; waits for the human's first turn. */
   public static void newGame() {
      toTitle();
      press(FIRE, "Game.playerMove");
   }

   /**
    * Ends the game thread where it waits, so that the test thread alone runs the game's code and
    * reads the keys: with no canvas to show it, the game thread's next message throws.
    */
   public static void takeOver() {
      Thread game = gameThread();
      Display2 canvas = Display2.instance;
      // With no canvas, the game thread's next message throws and ends it, as the comment above
      // says.
      Display2.instance = null;
      // Wakes the game thread from its sleep or wait so that it reaches that throw.
      game.interrupt();
      try {
         // Waits at most 10 s; if the thread has not ended by then, the test goes on anyway.
         game.join(10000);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
      // Restored so that the game code the test thread runs can draw and read keys.
      Display2.instance = canvas;
      // Drops a key the ended thread may have left unread.
      canvas.clearKey();
   }

   /** From the human's turn (dice icon chosen): the system menu's quit, yes, and the title. */
   public static void quitToTitle() {
      key(DOWN);
      key(DOWN);
      press(FIRE, "Game.showSystemMenu");
      key(UP);
      press(FIRE, "UiPainter.askYesNo");
      key(LEFT);
      key(FIRE);
      title();
   }

   /** The random numbers the game draws next: these, then the last one again. */
   public static void random(final int... values) {
      // Only nextInt() is pinned; other Random methods still draw from the seed. random(5, 2)
      // gives 5, 2, 2, 2, ...
      GameUtil.random = new Random() {
         int next;

         public int nextInt() {
            return values[Math.min(next++, values.length - 1)];
         }
      };
   }

   /**
    * The draws of a new game: the human on (5,2), the computer players on (9,7) and (2,7), then 50 for every
    * later draw: dice of 3, no random map event, the first open way at a crossroad.
    */
   public static void fixDraws() {
      random(5, 2, 9, 7, 2, 7, 50);
   }

   /** Runs the job on the test thread while a second thread keeps pressing the key. */
   public static void pressing(final int key, Runnable job) {
      final boolean[] done = {false};
      Thread feeder = new Thread() {
         public void run() {
            // The key is pressed every 40 ms until the job ends, so any screen the job opens gets
            // its key and returns.
            while (!done[0]) {
               Display2.instance.keyPressed(key);
               GameUtil.sleepMillis(40);
            }
         }
      };
      feeder.start();
      try {
         job.run();
      } finally {
         done[0] = true;
      }
   }

   private static Thread gameThread() {
      for (Iterator it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
         Map.Entry e = (Map.Entry)it.next();
         StackTraceElement[] stack = (StackTraceElement[])e.getValue();
         for (int i = 0; i < stack.length; i++) {
            // The game thread is the one with Display2.run on its stack.
            if (stack[i].getClassName().equals("unnamed.Display2") && stack[i].getMethodName().equals("run")) {
               return (Thread)e.getKey();
            }
         }
      }
      return null;
   }

   // the methods that wait for keys, as "Class.method"
   private static final String SCREENS = " IntroScreen.runLoop TitleMenu.handleFrame UiPainter.showVolumeSettings"
         + " UiPainter.showScrollingText UiPainter.showMessageUntilKey UiPainter.askYesNo Game.playerMove Game.showStatus"
         + " Game.moveCursor Action.execute Game.selectMapTile Game.showSystemMenu Game.showHelpMenu Game.showExplain"
         + " Game.selectDiceRoll Game.pickBuildType TextDialog.runTextLoop TextDialog.waitForInput OptionMenu.runMenu"
         + " NpcCharacter.patrol ";

   // what a waiting screen calls while it waits
   private static final String WAITING = " GameUtil.sleepMillis Display2.getKeyStates Display2.pollReady Screen.getKeyStates ";

   /** The screen the game thread waits for a key in, or "" while it is busy elsewhere. */
   public static String where() {
      for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
         StackTraceElement[] stack = (StackTraceElement[])it.next();
         String first = null;
         for (int i = 0; i < stack.length; i++) {
            String c = stack[i].getClassName();
            // Names are padded with spaces before indexOf so that only whole names match:
            // "Game.move" does not match " Game.moveCursor ".
            String frame = c.substring(c.lastIndexOf('.') + 1) + "." + stack[i].getMethodName();
            // Stacks are innermost first. Helpers in WAITING are skipped, so sleepMillis,
            // askYesNo, showSystemMenu, Display2.run gives "UiPainter.askYesNo".
            if (first == null && (c.startsWith("unnamed.") || c.startsWith("core.")) && WAITING.indexOf(" " + frame + " ") < 0) {
               first = frame;
            }
            if (frame.equals("Display2.run")) {
               // The innermost game frame must itself be a screen; otherwise the game is busy and
               // "" is returned.
               return first != null && SCREENS.indexOf(" " + first + " ") >= 0 ? first : "";
            }
         }
      }
      return "";
   }

   /** The game thread's own frames, innermost first, for the failure messages. */
   static String stack() {
      for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
         StackTraceElement[] stack = (StackTraceElement[])it.next();
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < stack.length; i++) {
            sb.append(stack[i].getClassName()).append('.').append(stack[i].getMethodName()).append(' ');
            if (stack[i].getMethodName().equals("run") && stack[i].getClassName().equals("unnamed.Display2")) {
               return sb.toString();
            }
         }
      }
      return "no game thread";
   }

   public static boolean in(String frame) {
      return where().equals(frame);
   }

   /** Waits until the game waits in the frame. */
   public static void waitIn(String frame) {
      long end = System.currentTimeMillis() + 20000;
      while (!in(frame)) {
         if (System.currentTimeMillis() > end) {
            // Fails after 20 s with the game thread's stack.
            fail("not in " + frame + ": " + stack());
         }
         GameUtil.sleepMillis(20);
      }
   }

   /** Presses the key, each time the game waits in a screen, until it waits in the frame. */
   public static void press(int key, String frame) {
      long end = System.currentTimeMillis() + 20000;
      for (String at = where(); !at.equals(frame); at = where()) {
         if (System.currentTimeMillis() > end) {
            fail("key " + key + " did not reach " + frame + ": " + stack());
         }
         // A key is pressed only while a screen waits, so no key queues up while the game is busy.
         if (at.length() > 0) {
            key(key);
         } else {
            GameUtil.sleepMillis(5);
         }
      }
   }

   /** One key press, as MicroEmulator hands it to the canvas; withdrawn if the game does not read it in time. */
   public static void key(int key) {
      Display2.instance.keyPressed(key);
      // Waits up to 300 × 10 ms = 3 s for the game to read the key.
      for (int i = 0; i < 300 && Display2.instance.pendingKey != 0; i++) {
         GameUtil.sleepMillis(10);
      }
      // An unread key is withdrawn so that a later screen does not read it.
      Display2.instance.clearKey();
      GameUtil.sleepMillis(60);
   }
}
