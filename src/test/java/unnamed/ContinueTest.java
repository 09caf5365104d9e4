package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** J13: with no save, or one that cannot be read, the title says so; the autosave of a played game is continued as it was. */
public class ContinueTest {

   /** The state the save keeps, as text. */
   static String state(Game game) {
      // The fields the save must carry, as one string compared before and after loading.
      StringBuffer sb = new StringBuffer(game.map.mapName + " day " + game.day + " season " + game.season);
      for (int i = 0; i < game.players.size(); i++) {
         NpcCharacter p = (NpcCharacter)game.players.elementAt(i);
         sb.append(" | ").append(p.tileX).append(',').append(p.tileY).append(" $").append(p.money).append(" held ").append(p.cooldown);
         for (int j = 0; j < p.cells.size(); j++) {
            Property c = (Property)p.cells.elementAt(j);
            sb.append(" lot ").append(c.x).append(',').append(c.y).append(" state ").append(c.state).append(" level ").append(c.level);
         }
      }
      for (int i = 0; i < Display2.counters.length; i++) {
         sb.append(' ').append(Display2.counters[i]);
      }
      for (int i = 0; i < game.itemCards.size(); i++) {
         byte[] card = (byte[])game.itemCards.elementAt(i);
         sb.append(" card ").append(card[0]).append('x').append(card[1]);
      }
      return sb.toString();
   }

   @Test
   public void noSaveSaysSoThenTheAutosaveIsContinued() {
      Harness.toTitle();
      Harness.key(Harness.RIGHT);
      Harness.press(Harness.FIRE, "UiPainter.showMessageUntilKey");
      Harness.press(Harness.FIRE, "TitleMenu.handleFrame");
      // a save that cannot be read: the message, then the title again
      GameUtil.saveRecord(Display2.saveName, new byte[] {0, 9, 'm'}, 1);
      Harness.title();
      Harness.key(Harness.RIGHT);
      Harness.press(Harness.FIRE, "UiPainter.showMessageUntilKey");
      Harness.press(Harness.FIRE, "TitleMenu.handleFrame");

      Harness.title();
      Harness.fixDraws();
      Harness.press(Harness.FIRE, "Game.playerMove");
      // Kept so the loaded game can be checked to be a new instance.
      Game first = Game.instance;
      // a lot bought and built, a stat and a card, saved at the human's next turn
      NpcCharacter ai = (NpcCharacter)first.players.elementAt(1);
      Property lot = first.map.cellAt(3, 1);
      lot.state = 1;
      lot.level = 2;
      ai.cells.addElement(lot);
      Display2.counters[3] = 7;
      Action.addItem(new byte[] {3, 2});
      first.day = 5;
      // Playing on to the human's next turn writes the autosave with these changes.
      Harness.key(Harness.FIRE);
      Harness.press(Harness.FIRE, "Game.playerMove");
      String saved = state(first);

      Harness.quitToTitle();
      // Counters are static; zeroing them makes the load, not leftover state, bring back the 7.
      Display2.counters[3] = 0;

      Harness.key(Harness.RIGHT);
      Harness.press(Harness.FIRE, "Game.playerMove");
      // A loaded game is a new instance holding the same state.
      assertNotSame(first, Game.instance);
      assertEquals(saved, state(Game.instance));
   }
}
