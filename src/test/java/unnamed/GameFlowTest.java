/*
 * Plays one new game through the human's menus with key presses; each test continues from where
 * the one before left the game, so the tests pass only in name order. The game thread keeps
 * running: Harness.press sends a key whenever the game waits on a screen, until it waits in the
 * named method, and state is read between those steps. fixDraws makes the start tiles and later
 * draws fixed, so moves and dice can be checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J6-J12 and J15 in one game, played with the keys from the human's first turn. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {

   /**
    * The game started in a_, read by every later test.
    */
   static Game game;

   static NpcCharacter player(int i) {
      return (NpcCharacter)game.players.elementAt(i);
   }

   /** Plays on with fire until the human's next turn. */
   static void nextTurn() {
      Harness.key(Harness.FIRE);
      Harness.press(Harness.FIRE, "Game.playerMove");
   }

   @Test
   public void a_newGameStartsOnMap0WithThreePlayersOnTheRoad() {
      // The draws are fixed before the new game, so the start tiles and every later draw are
      // known.
      Harness.fixDraws();
      Harness.newGame();
      game = Game.instance;
      assertEquals("map0", game.map.mapName);
      assertEquals(3, game.players.size());
      for (int i = 0; i < 3; i++) {
         NpcCharacter p = player(i);
         assertTrue(game.map.isWalkable(p.tileX, p.tileY));
         assertEquals(game.map.startMoney, p.money);
         // Only player 0 is not a computer player.
         assertEquals(i != 0, p.computer);
      }
      // the human's turn began with the autosave
      assertTrue(GameUtil.recordStoreExists(Display2.saveName));
   }

   @Test
   public void b_statusShowsAndAnyKeyReturns() {
      // the zero key is one of the debug keys, which a normal game ignores
      int money = player(0).money;
      Harness.key('0');
      assertEquals(money, player(0).money);
      // UP then FIRE opens the status, and LEFT returns to the turn.
      Harness.key(Harness.UP);
      Harness.press(Harness.FIRE, "Game.showStatus");
      Harness.press(Harness.LEFT, "Game.playerMove");
      assertFalse(Harness.in("Game.showStatus"));
   }

   @Test
   public void c_lookAroundMovesTheCursorAndReturns() {
      Harness.press(Harness.SOFT_RIGHT, "Game.moveCursor");
      int x = game.cursor.x, y = game.cursor.y;
      // Keys are chosen by which side of 5 the cursor is on; as the asserts show, DOWN and UP
      // change cursor.x while LEFT and RIGHT change cursor.y.
      Harness.key(x > 5 ? Harness.DOWN : Harness.UP);
      Harness.key(y > 5 ? Harness.LEFT : Harness.RIGHT);
      assertEquals(x > 5 ? x - 1 : x + 1, game.cursor.x);
      assertEquals(y > 5 ? y - 1 : y + 1, game.cursor.y);
      Harness.press(Harness.FIRE, "Game.playerMove");
   }

   @Test
   public void d_itemMenuBacksOutAndRefusesACardWithNoneLeft() {
      // Two DOWNs and FIRE open the item menu; SOFT_RIGHT backs out with no card used, so
      // lastAction stays null.
      Harness.key(Harness.DOWN);
      Harness.key(Harness.DOWN);
      Harness.press(Harness.FIRE, "Action.execute");
      Harness.press(Harness.SOFT_RIGHT, "Game.playerMove");
      assertEquals(null, game.lastAction);
      // card 2 is not held: the menu says so and closes
      Harness.press(Harness.FIRE, "Action.execute");
      Harness.key(Harness.DOWN);
      Harness.key(Harness.DOWN);
      Harness.press(Harness.FIRE, "Game.playerMove");
      assertEquals(null, game.lastAction);
   }

   @Test
   public void e_roadblockCardIsPlacedAndUsedUp() {
      Harness.press(Harness.FIRE, "Action.execute");
      Harness.press(Harness.FIRE, "Game.selectMapTile");
      NpcCharacter human = player(0);
      // Tries UP, DOWN, LEFT and RIGHT in turn until the cursor leaves the human's tile, so the
      // roadblock goes on another tile.
      for (int k = Harness.UP; k >= Harness.RIGHT && game.cursor.x == human.tileX && game.cursor.y == human.tileY; k--) {
         Harness.key(k);
      }
      int x = game.cursor.x, y = game.cursor.y;
      Harness.press(Harness.FIRE, "Game.playerMove");
      // Card 0 was used and placed on the chosen tile, and none is left.
      assertEquals(0, game.lastAction[0]);
      assertEquals(0, game.map.cellAt(x, y).placedCard);
      assertEquals(0, Action.count(0));
   }

   @Test
   public void f_systemMenuResumesAndShowsHelp() {
      // Resumes from the system menu once, then goes into help and one explanation and back out by
      // the same keys.
      Harness.key(Harness.DOWN);
      Harness.press(Harness.FIRE, "Game.showSystemMenu");
      Harness.press(Harness.FIRE, "Game.playerMove");
      Harness.press(Harness.FIRE, "Game.showSystemMenu");
      Harness.key(Harness.DOWN);
      Harness.press(Harness.FIRE, "Game.showHelpMenu");
      Harness.key(Harness.DOWN);
      Harness.press(Harness.FIRE, "Game.showExplain");
      Harness.key(Harness.RIGHT);
      Harness.press(Harness.FIRE, "Game.showHelpMenu");
      Harness.key(Harness.UP);
      Harness.key(Harness.UP);
      Harness.press(Harness.FIRE, "Game.showSystemMenu");
      Harness.key(Harness.UP);
      Harness.press(Harness.FIRE, "Game.playerMove");
   }

   @Test
   public void g_heldAndRandomWalkingPlayersAndTheRoundGoRound() {
      NpcCharacter jailed = player(1), wanderer = player(2);
      // Player 1 is held with cooldown 2 and player 2 set to walk at random; day 3 turning to 4
      // also moves season to 1.
      jailed.cooldown = 2;
      jailed.holdKind = 2;
      wanderer.turnState = 1;
      int jx = jailed.tileX, jy = jailed.tileY, wx = wanderer.tileX, wy = wanderer.tileY;
      game.day = 3;
      Harness.key(Harness.UP);
      Harness.key(Harness.UP);
      nextTurn();
      assertEquals(4, game.day);
      assertEquals(1, game.season);
      // The held player stays put with its cooldown one lower, and the walker takes exactly one
      // step and has turnState cleared.
      assertEquals(jx, jailed.tileX);
      assertEquals(jy, jailed.tileY);
      assertEquals(1, jailed.cooldown);
      assertEquals(0, wanderer.turnState);
      assertEquals(1, Math.abs(wanderer.tileX - wx) + Math.abs(wanderer.tileY - wy));
   }

   @Test
   public void h_quitFromTheSystemMenuReturnsToTheTitle() {
      // Quitting marks this game as quitting, and the title starts a new Game.instance.
      Harness.quitToTitle();
      assertTrue(game.quitting);
      assertNotSame(game, Game.instance);
   }
}
