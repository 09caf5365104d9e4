/*
 * JUnit checks of the game rules, run against one Game that takeOverAGame builds once and that
 * every test then shares: players 0, 1 and 2 are held as human, owner and walker, and map cells,
 * money, cooldowns and card lists carry over from test to test. Each test sets the fields it
 * relies on before it acts, and several put back what they changed (owned lots, season, current
 * player, the random source). Private Game and TextDialog methods are reached by reflection, and
 * Harness.random fixes the next draws so that random outcomes can be asserted exactly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run on a game on map0 that the test thread has taken over. */
public class RulesTest {

   static Game game;
   static NpcCharacter human, owner, walker;

   @BeforeClass
   public static void takeOverAGame() {
      Harness.newGame();
      Harness.takeOver();
      game = Game.instance;
      human = (NpcCharacter)game.players.elementAt(0);
      owner = (NpcCharacter)game.players.elementAt(1);
      walker = (NpcCharacter)game.players.elementAt(2);
      Display2.counters[5] = 0;
   }

   /**
    * The result leaves the anonymous Runnable through a one-element array, because the Runnable
    * cannot assign to a local variable of this method.
    */
   static int[] rent(final Property lot, final NpcCharacter payer) {
      final int[] rent = new int[1];
      Harness.pressing(Harness.FIRE, new Runnable() {
         public void run() {
            rent[0] = lot.computeRent(payer);
         }
      });
      return rent;
   }

   /**
    * Writes state and level straight into the shared map cell and appends it to owner.cells with
    * no duplicate check, so tests clear owner.cells before they build a new layout.
    */
   static Property owned(int x, int y, int state, int level) {
      Property lot = game.map.cellAt(x, y);
      lot.state = (byte)state;
      lot.level = (byte)level;
      owner.cells.addElement(lot);
      return lot;
   }

   @Test
   public void rentByBuildingKindAndSpecialCell() {
      owner.cells.removeAllElements();
      Property house = owned(3, 1, 0, 2);
      // A state-0 lot takes 30 percent of its money; the multiplication comes before the integer
      // division, so money 1000 would give 300.
      assertEquals(house.money * 30 / 100, rent(house, human)[0]);
      owned(4, 1, 0, 1);
      // two houses anywhere: twice
      assertEquals(house.money * 30 / 100 * 2, rent(house, human)[0]);
      Property office = owned(1, 3, 1, 1);
      assertEquals(office.money * 40 / 100, rent(office, human)[0]);
      Property tourism = owned(10, 3, 2, 2);
      // Cooldown starts at zero so that the 2 asserted next comes from this rent alone.
      human.cooldown = 0;
      assertEquals(tourism.money * 40 / 100, rent(tourism, human)[0]);
      assertEquals(2, human.cooldown);
      Property flower = owned(3, 10, 4, 1);
      assertEquals(flower.strengthCost * 2 / 3, rent(flower, human)[0]);
      // A level-0 lot with state -2 takes a tenth of its money: 1000 would give 100.
      Property bare = owned(4, 10, -2, 0);
      assertEquals(bare.money / 10, rent(bare, human)[0]);

      human.cooldown = 0;
      // The special cells at (1,6) and (10,6) charge a flat 500, and the first also sets the
      // payer's cooldown to 1.
      assertEquals(500, rent(owned(1, 6, -2, 0), human)[0]);
      assertEquals(1, human.cooldown);
      assertEquals(500, rent(owned(10, 6, -2, 0), human)[0]);
      Harness.random(2);
      // With the draw fixed at 2, the cell at (10,4) charges six times 500, which is 3000.
      assertEquals(500 * 6, rent(owned(10, 4, -2, 0), human)[0]);
      Property airport = owned(5, 1, -2, 0);
      // The airport charges 2000 in season 1 and 1000 in season 3; season goes back to 0
      // afterwards.
      game.season = 1;
      assertEquals(2000, rent(airport, human)[0]);
      game.season = 3;
      assertEquals(1000, rent(airport, human)[0]);
      game.season = 0;
      owner.cells.removeAllElements();
      human.cooldown = 0;
   }

   /** The player lands on the road cell with no steps to walk, as the end of a walk does. */
   static void land(final NpcCharacter p, int x, int y) throws Exception {
      // movePlayer is private and is called with 0 steps, so only the landing rules run.
      final Method move = Game.class.getDeclaredMethod("movePlayer", int.class);
      move.setAccessible(true);
      // currentPlayer points at p only for this call and goes back to 0 at the end.
      game.currentPlayer = game.players.indexOf(p);
      p.setTile((byte)x, (byte)y);
      Harness.random(50);
      Harness.pressing(Harness.FIRE, new Runnable() {
         public void run() {
            try {
               move.invoke(game, 0);
            } catch (Exception e) {
               // Wraps the checked reflection exceptions, because Runnable.run cannot throw them.
               throw new RuntimeException(e);
            }
         }
      });
      game.currentPlayer = 0;
   }

   @Test
   public void landingPaysWhatThePlayerHasAndComputerPlayersBuildTheMapsKinds() throws Exception {
      owner.cells.removeAllElements();
      owned(3, 1, 0, 2);
      // Rent is above 100, yet the human pays only the 100 held and ends at 0, and the owner gains
      // exactly 100.
      human.money = 100;
      int ownerMoney = owner.money;
      land(human, 3, 2);
      assertEquals(0, human.money);
      assertEquals(ownerMoney + 100, owner.money);
      owner.cells.removeAllElements();

      // on the sea a computer player builds one of its kinds 4-6 on its empty lot: the draw 50 gives 6
      MapRenderer village = game.map;
      // The village map is kept in village and set back at the end of the test.
      game.map = new MapRenderer("map2", game, Display2.graphics);
      Property lot = game.map.cellAt(3, 1);
      // State -1 marks the walker's empty lot; the 5000 lets it pay for the building.
      lot.state = -1;
      walker.cells.addElement(lot);
      walker.money = 5000;
      land(walker, 3, 2);
      assertEquals(6, lot.state);
      walker.cells.removeAllElements();
      game.map = village;
   }

   @Test
   public void buildingAndUpgradeCostsAndLevels() throws Exception {
      // Expected values from the static cost tables: 0, 1200, 1800 and -1 for the arguments given.
      assertEquals(0, Property.costTypeOne(1));
      assertEquals(1200, Property.costTypeOne(2));
      assertEquals(1800, Property.costTypeTwo(3));
      assertEquals(-1, Property.costTypeThree(4));
      Property lot = game.map.cellAt(6, 1);
      lot.state = -2;
      lot.level = 0;
      human.money = 5000;
      Method buy = Game.class.getDeclaredMethod("buyBuilding", NpcCharacter.class, Property.class, byte.class);
      buy.setAccessible(true);
      // buyBuilding is static, hence the null receiver. Kind 1 on this lot costs nothing here, so
      // money stays at 5000.
      buy.invoke(null, human, lot, (byte)1);
      assertEquals(1, lot.state);
      assertEquals(1, lot.level);
      assertEquals(5000, human.money);
      assertTrue(lot.isUsable());
      assertEquals(1800, lot.upgradeCost());
      Method upgrade = Game.class.getDeclaredMethod("upgradeProperty", NpcCharacter.class, Property.class);
      upgrade.setAccessible(true);
      // Upgrading from level 1 to 2 takes upgradeCost: 5000 - 1800 = 3200.
      upgrade.invoke(null, human, lot);
      assertEquals(2, lot.level);
      assertEquals(3200, human.money);
      // addLevel(5) stops at level 3, and at level 3 the lot is no longer usable.
      lot.addLevel(5);
      assertEquals(3, lot.level);
      assertFalse(lot.isUsable());
      // Reducing a level-3 lot by 3 leaves it unowned.
      lot.reduceLevel(3);
      assertTrue(lot.isUnowned());
      // the glass house cannot be upgraded, nothing else has a cost
      lot.state = 3;
      assertEquals(0, lot.upgradeCost());
      lot.state = -2;
      assertEquals(-1, lot.upgradeCost());
   }

   @Test
   public void rollChanceBandsAndDice() throws Exception {
      Method chance = Game.class.getDeclaredMethod("rollChance", int.class, NpcCharacter.class);
      chance.setAccessible(true);
      NpcCharacter p = walker;
      p.money = 1000;
      // Each row is {cost, draw, expected}. With money 1000, cost 950 fails even on draw 0; cost
      // 800 passes up to draw 39, cost 500 up to 69 and cost 100 up to 89.
      int[][] bands = {{950, 0, 0}, {800, 39, 1}, {800, 40, 0}, {500, 69, 1}, {500, 70, 0}, {100, 89, 1}, {100, 90, 0}};
      for (int i = 0; i < bands.length; i++) {
         Harness.random(bands[i][1]);
         assertEquals("cost " + bands[i][0] + " draw " + bands[i][1], bands[i][2] == 1, chance.invoke(null, bands[i][0], p));
      }
      // With no money, even cost 0 on draw 0 fails.
      p.money = 0;
      Harness.random(0);
      assertEquals(false, chance.invoke(null, 0, p));

      Harness.random(5);
      // One die on draw 5 shows 6, so a face is the draw plus one; the two draws 0 and 3 give 1 +
      // 4, and zero dice give 0.
      assertEquals(6, game.rollDice(1, false));
      Harness.random(0, 3);
      assertEquals(1 + 4, game.rollDice(2, false));
      assertEquals(0, game.rollDice(0, false));
   }

   static void walk(final NpcCharacter p, final int steps) {
      Harness.pressing(Harness.FIRE, new Runnable() {
         public void run() {
            p.walk(steps, false);
         }
      });
   }

   static void at(NpcCharacter p, int x, int y) {
      // Comparing "x,y" strings puts both coordinates in the failure message.
      assertEquals(x + "," + y, p.tileX + "," + p.tileY);
   }

   @Test
   public void walkFollowsTheRoadTurnsAtCrossroadsAndStopsAtARoadblock() {
      // Index 2 is walker, so the walk runs as that player's turn.
      game.currentPlayer = 2;
      walker.setTile((byte)2, (byte)2);
      walker.setDirection((byte)3);
      // Facing direction 3, three steps from (2,2) end at (5,2) along the row.
      walk(walker, 3);
      at(walker, 5, 2);
      // round the corner: west along the top row, then south down the left side
      walker.setDirection((byte)0);
      walk(walker, 4);
      at(walker, 2, 3);
      // mid-walk at a crossroad, the first open way but the way back whose draw is 0: on at (2,5), west at (9,5)
      Harness.random(0);
      walk(walker, 3);
      at(walker, 2, 6);
      walker.setTile((byte)9, (byte)3);
      walker.setDirection((byte)1);
      walk(walker, 3);
      at(walker, 8, 5);
      // Restores an unseeded Random so the fixed draw does not reach later tests.
      GameUtil.random = new Random();
      // a roadblock on the way stops the walker on it and is used up
      game.map.cellAt(6, 5).placedCard = 0;
      walk(walker, 4);
      at(walker, 6, 5);
      assertEquals(-1, game.map.cellAt(6, 5).placedCard);
      // Puts the turn back on player 0, which other tests expect.
      game.currentPlayer = 0;
   }

   @Test
   public void pathFinderGoesRoundTheWallOrFindsNone() {
      Vector path = new PathFinder().findPath(game.map.cellAt(3, 5), game.map.cellAt(3, 9));
      // The path leaves out the start cell and ends on the target. It takes 6 steps for a
      // straight-line gap of 4, because it has to go round the wall.
      assertEquals(6, path.size());
      Property last = game.map.cellAt(3, 5);
      for (int i = 0; i < path.size(); i++) {
         Property step = (Property)path.elementAt(i);
         assertEquals(1, step.distanceTo(last));
         assertTrue(game.map.isWalkable(step.x, step.y));
         last = step;
      }
      assertEquals(game.map.cellAt(3, 9), last);
      // (5,4) cannot be reached from (3,5), so the search gives null.
      assertNull(new PathFinder().findPath(game.map.cellAt(3, 5), game.map.cellAt(5, 4)));
      // the searches leave each cell with its own open ways only
      assertEquals(2, game.map.cellAt(3, 5).getNeighbors().size());
   }

   @Test
   public void cardsAreGivenMergedUsedAndRunOut() {
      game.itemCards.removeAllElements();
      // A record of {id, count} adds cards; the empty record adds none.
      Action.record(new byte[] {0, 1});
      Action.record(new byte[0]);
      Action.addItem(new byte[] {0, 2});
      Action.addItem(new byte[] {3, 1});
      assertEquals(2, game.itemCards.size());
      // Cards with the same id merge: 1 + 2 of id 0 give count 3 and a single list entry.
      assertEquals(3, Action.count(0));
      // Consuming all of id 3 removes its entry, and consuming an id that is not held returns
      // false.
      assertTrue(Game.consumeItem(new byte[] {3, 1}));
      assertEquals(0, Action.count(3));
      assertEquals(1, game.itemCards.size());
      assertFalse(Game.consumeItem(new byte[] {2, 1}));
      Action action = new Action(Display2.instance, human);
      action.chosen = new byte[] {0, 1};
      // With no flags, collect returns the chosen id, 0; when only the first flag is false, it
      // returns null.
      assertEquals(0, action.collect(new boolean[0])[0]);
      assertNull(action.collect(new boolean[] {false, true, true, true}));
      // an offer that flags no card offers them all
      final Action offer = new Action(Display2.instance, human);
      // A forced offer with an empty flag array puts one more card of id 0 in the list.
      offer.forced = true;
      int cards = Action.count(0);
      Harness.pressing(Harness.FIRE, new Runnable() {
         public void run() {
            offer.offer(new boolean[0]);
         }
      });
      assertEquals(cards + 1, Action.count(0));
   }

   @Test
   public void stringPoolAndResourceLinesReadTheirFiles() {
      assertEquals("到了路口，選一個方向吧！", StringPool.lookup("Turn"));
      assertEquals("金幣", StringPool.lookup("Dollar"));
      Vector lines = GameUtil.readResourceLines("maker.txt");
      // maker.txt has six lines, and the last line of nonewline.txt is read even though no line
      // break follows it.
      assertEquals(6, lines.size());
      assertEquals("製作團隊", lines.elementAt(0));
      lines = GameUtil.readResourceLines("nonewline.txt");
      assertEquals(2, lines.size());
      assertEquals("last", lines.elementAt(1));
   }

   @Test
   public void dialogTemplatesInsertEachNameAndAmountOnce() throws Exception {
      Method format = TextDialog.class.getDeclaredMethod("formatTemplate", String.class, String.class, String.class, String.class, String.class);
      format.setAccessible(true);
      // The template's n takes the first argument and m the amount; the null arguments leave
      // nothing in the text.
      assertEquals("Am付5", format.invoke(game.dialog, "Am", null, "5", null, "n付m"));
   }

   @Test
   public void aSpriteWithNoSequencesShowsAllItsFrames() {
      AnimatedSprite face = AnimatedSprite.load("face", "/images/newsprite/");
      face.setSequence(0);
      // currentFrame holds four values per frame, so a length of 12 means all three frames are in
      // the sequence.
      assertEquals(3, face.currentFrame.length / 4);
   }

   @Test
   public void missingFilesAreReported() {
      // Id 99 has no file, so each loader returns null.
      assertNull(Display2.mapLoader.loadEventPage(99));
      assertNull(Display2.mapLoader.loadDataEventPage(99));
      assertNull(Display2.mapLoader.loadMapEffect(99));
      final Object[] got = new Object[3];
      Harness.pressing(Harness.FIRE, new Runnable() {
         public void run() {
            got[0] = Display2.mapLoader.loadMapContent(99);
            got[1] = GameUtil.loadImage("/images/none.png");
            got[2] = GameUtil.readResourceLines("none.txt");
         }
      });
      assertNull(got[0]);
      assertNull(got[1]);
      assertNull(got[2]);
      assertFalse(GameUtil.recordStoreExists("none"));
   }
}
