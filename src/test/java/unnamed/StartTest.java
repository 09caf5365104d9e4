package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** J1: the sound choice, the logo, the title menu. */
public class StartTest {

   @Test
   public void rightSoftKeyLeavesTheSoundChoiceWithSoundOffThenLogoAndTitle() {
      Harness.start();
      Harness.key(Harness.DOWN);
      Harness.key(Harness.UP);
      // DOWN then UP moves the choice away and back; the right soft key then leaves with sound
      // off.
      Harness.press(Harness.SOFT_RIGHT, "TitleMenu.handleFrame");
      assertFalse(GameUtil.soundEnabled);
   }
}
