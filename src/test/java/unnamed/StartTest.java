package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

   @Test
   public void soundChoiceLogoAndTitle() {
      Harness.start();
      Harness.key(Harness.DOWN);
      Harness.press(Harness.FIRE, "TitleMenu.handleFrame");
      assertEquals(false, GameUtil.soundEnabled);
   }
}
