package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import core.GameMIDlet;

/** J2-J5: the title menu's volume, credits, help and quit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

   @Test
   public void a_volumeStepsByTwentyWithinZeroToHundred() {
      Harness.toTitle();
      Harness.key(Harness.RIGHT);
      Harness.key(Harness.RIGHT);
      Harness.press(Harness.FIRE, "UiPainter.showVolumeSettings");
      int start = GameUtil.volume;
      Harness.key(Harness.RIGHT);
      // Math.min covers a starting volume that is already at 100.
      assertEquals(Math.min(100, start + 20), GameUtil.volume);
      // Six presses exceed the five steps of 20 from 0 to 100, so the final value shows the upper
      // clamp; the six LEFT presses below show the lower clamp at 0.
      for (int i = 0; i < 6; i++) {
         Harness.key(Harness.RIGHT);
      }
      assertEquals(100, GameUtil.volume);
      for (int i = 0; i < 6; i++) {
         Harness.key(Harness.LEFT);
      }
      assertEquals(0, GameUtil.volume);
      Harness.press(Harness.FIRE, "TitleMenu.handleFrame");
   }

   @Test
   public void b_creditsScrollWithTheJadsNameVendorAndVersionAndReturn() {
      Harness.key(Harness.RIGHT);
      Harness.press(Harness.FIRE, "UiPainter.showScrollingText");
      // The vendor, name and version shown in the credits are read from the application
      // properties.
      assertEquals("Game Studio", GameMIDlet.instance.getAppProperty("MIDlet-Vendor"));
      assertEquals("大富翁 1.0.0", GameMIDlet.instance.getAppProperty("MIDlet-Name") + " " + GameMIDlet.instance.getAppProperty("MIDlet-Version"));
      Harness.press(Harness.SOFT_RIGHT, "TitleMenu.handleFrame");
   }

   @Test
   public void c_helpShowsTheFourTextsAndReturns() {
      Harness.key(Harness.RIGHT);
      Harness.press(Harness.FIRE, "UiPainter.showMessageUntilKey");
      for (int i = 0; i < 4; i++) {
         assertEquals("UiPainter.showMessageUntilKey", Harness.where());
         Harness.key(Harness.FIRE);
         GameUtil.sleepMillis(100);
      }
      Harness.waitIn("TitleMenu.handleFrame");
   }

   @Test
   public void d_quitReleasesTheMusicAndEndsTheMidlet() {
      MIDletContext game = MIDletBridge.getMIDletContext();
      Harness.key(Harness.RIGHT);
      Harness.key(Harness.FIRE);
      // Polls every 20 ms, at most 100 times (about two seconds), until the MIDlet context
      // changes.
      for (int i = 0; i < 100 && MIDletBridge.getMIDletContext() == game; i++) {
         GameUtil.sleepMillis(20);
      }
      // After quitting, the music player is null and the launcher holds the context.
      assertNull(GameUtil.player);
      assertTrue(MIDletBridge.getMIDletContext().isLauncher());
   }
}
