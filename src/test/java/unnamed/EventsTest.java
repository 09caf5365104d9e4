/*
 * Checks the event scripts against the shipped event pages and against event bytes built in the
 * test itself. One game is started and taken over once, so the test thread runs every page and
 * reads the keys. The tests then run in name order on that shared game, and some reset fields they
 * changed so later ones start from known values. Pages run through run, which keeps FIRE pressed
 * from a second thread so dialogs and menus advance, while Harness.random fixes the draws a page
 * makes. Conditions are read from hand-written bytes whose lists each set one of flags 20 to 23,
 * so branch can tell which list ran.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J14: the shipped pages hold every event kind and effect; conditions, pages and effects run with their results. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {

   /**
    * The game and its human player, shared by every test; each test starts from what the earlier
    * ones in name order left.
    */
   static Game game;
   static NpcCharacter human;

   /**
    * Runs once before all tests: after takeOver the game thread has ended, so nothing but the test
    * thread moves the game while a page runs.
    */
   @BeforeClass
   public static void takeOverAGame() {
      Harness.newGame();
      Harness.takeOver();
      game = Game.instance;
      human = (NpcCharacter)game.players.elementAt(0);
   }

   static NpcCharacter player(int i) {
      return (NpcCharacter)game.players.elementAt(i);
   }

   /**
    * Makes the lot at (x, y) the owner's only lot, with the given state and level, and returns it;
    * lots the owner held before are dropped from its list, not given to anyone else.
    */
   static Property ownLot(NpcCharacter owner, int x, int y, int state, int level) {
      Property lot = game.map.cellAt(x, y);
      lot.state = (byte)state;
      lot.level = (byte)level;
      owner.cells.removeAllElements();
      owner.cells.addElement(lot);
      return lot;
   }

   /**
    * Runs the page on the test thread while FIRE is pressed every 40 ms, so each dialog or menu
    * the page opens is answered with FIRE; a null page fails at once.
    */
   static void run(final EventScript page) {
      assertNotNull(page);
      Harness.pressing(Harness.FIRE, new Runnable() {
         public void run() {
            page.run();
         }
      });
   }

   static void runPage(int n) {
      run(Display2.mapLoader.loadEventPage(n));
   }

   static void runTrigger(int n) {
      run(Display2.mapLoader.loadDataEventPage(n));
   }

   // ---- the kinds the shipped pages hold

   static void collect(Vector events, TreeSet kinds) {
      if (events == null) {
         return;
      }
      // Walks the events depth first: a String event is kept as it stands, any other by its class
      // name without the leading "unnamed.", which is 8 characters.
      for (int i = 0; i < events.size(); i++) {
         Object e = events.elementAt(i);
         kinds.add(e instanceof String ? e : e.getClass().getName().substring(8));
         // Each container kind keeps its nested lists in its own field; those lists are walked the
         // same way, and any other kind gives none.
         Vector[] lists = e instanceof ConditionalGroup ? ((ConditionalGroup)e).branches
               : e instanceof OptionMenu ? ((OptionMenu)e).itemLists
               : e instanceof RandomPool ? ((RandomPool)e).pools
               : e instanceof EventBranch ? ((EventBranch)e).branches
               : e instanceof MapEvent ? ((MapEvent)e).lists
               : e instanceof TriggerEvent ? ((TriggerEvent)e).lists
               : e instanceof EventCondition ? ((EventCondition)e).actionLists : new Vector[0];
         for (int j = 0; j < lists.length; j++) {
            collect(lists[j], kinds);
         }
         // Effects of a ScriptEvent or MusicEvent are recorded too: an effect object by its class
         // name, a String effect as the owning event's class name, a colon and the string.
         Vector inner = e instanceof ScriptEvent ? ((ScriptEvent)e).effects : e instanceof MusicEvent ? ((MusicEvent)e).actions : null;
         if (inner != null) {
            for (int j = 0; j < inner.size(); j++) {
               Object effect = inner.elementAt(j);
               kinds.add(effect instanceof String ? e.getClass().getName().substring(8) + ":" + effect : effect.getClass().getName().substring(8));
            }
         }
      }
   }

   @Test
   public void a_shippedPagesHoldEveryEventKindAndEffect() {
      TreeSet kinds = new TreeSet();
      // Pages 0 to 29 of both kinds are searched; a number with no page gives null and is skipped,
      // so the set is the union of what exists.
      for (int n = 0; n < 30; n++) {
         EventScript page = Display2.mapLoader.loadEventPage(n);
         if (page != null) {
            collect(page.events, kinds);
         }
         page = Display2.mapLoader.loadDataEventPage(n);
         if (page != null) {
            collect(page.events, kinds);
         }
      }
      String[] expected = {"TextDialog", "TimedCommand", "ScriptEvent", "Flag", "ShortArrayOp", "OptionMenu", "MessageEntry",
         "RandomPool", "ConditionalGroup", "EffectSpawn", "FadeEvent", "BannerImage", "MusicEvent", "TriggerLink", "LevelLink",
         "GameOver", "ActionFlags", "EventBranch", "MapEvent", "TriggerEvent", "EventCondition",
         "ScriptEvent$VehicleEffect", "ScriptEvent$DirectionEffect", "ScriptEvent$MoneyEffect", "ScriptEvent$ForceMoveEffect",
         "ScriptEvent:閃爍", "ScriptEvent:移動焦點", "WidgetRef", "ScriptEvent$StateEffect", "ScriptEvent$LevelEffect",
         "ScriptEvent$CostEffect", "ScriptEvent:天使特效", "ScriptEvent:惡魔特效", "ScriptEvent$RandomWalkEffect",
         "ScriptEvent$StrengthEffect", "ScriptEvent$ItemEffect",
         "SwitchOperation", "IntAction", "MusicEvent:強制拍賣", "MusicEvent:閃爍", "MusicEvent:移動焦點"};
      // Only presence is checked, so the set may hold more kinds than these.
      for (int i = 0; i < expected.length; i++) {
         assertTrue(expected[i] + " in " + kinds, kinds.contains(expected[i]));
      }
   }

   // ---- conditions, read from their bytes: each list sets its own flag

   static DataOutputStream out;
   /**
    * The bytes begin starts and the flagList calls and writes fill; read parses them as one event.
    */
   static ByteArrayOutputStream bytes;

   /** A list of one Flag event (kind 4) setting the flag on. */
   static void flagList(int flag) throws IOException {
      // Layout: list length 1, event kind 4, short flag number, boolean value.
      out.writeByte(1);
      out.writeByte(4);
      out.writeShort(flag);
      out.writeBoolean(true);
   }

   /**
    * readEvent appends what it parses to v, so v is then a one-event list ready to dispatch.
    */
   static Vector read(int kind) {
      Vector v = new Vector();
      EventScript.readEvent(v, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), (byte)kind);
      return v;
   }

   static void begin() {
      bytes = new ByteArrayOutputStream();
      out = new DataOutputStream(bytes);
   }

   /** Dispatches the event and returns the flag 20-23 its branch set, -1 for none. */
   static int branch(Vector event) {
      // Flags 20 to 23 are cleared first, so a flag left on by an earlier call is not taken for
      // this branch; the lowest flag found on wins, for example flag 21 gives 1.
      for (int i = 20; i < 24; i++) {
         Display2.flags[i] = 0;
      }
      EventScript.dispatch(event);
      for (int i = 20; i < 24; i++) {
         if (Display2.flags[i] == 1) {
            return i - 20;
         }
      }
      return -1;
   }

   @Test
   public void b_conditionsChooseTheirBranch() throws IOException {
      // 9: flag 5 set or not, counter 7 at least 3 or not
      begin();
      // Kind 9: byte 0 for the flag test, int 5 for the flag, a byte 0, then the list for true and
      // the list for false; flag 5 off runs the second list (1), on runs the first (0).
      out.writeByte(0);
      out.writeInt(5);
      out.writeByte(0);
      flagList(20);
      flagList(21);
      Vector byFlag = read(9);
      Display2.flags[5] = 0;
      assertEquals(1, branch(byFlag));
      Display2.flags[5] = 1;
      assertEquals(0, branch(byFlag));
      begin();
      // Byte 1 compares counter 7 with 3: a value of 2 runs the second list and 3 the first, so
      // the test is "at least", not "above".
      out.writeByte(1);
      out.writeInt(7);
      out.writeByte(3);
      flagList(20);
      flagList(21);
      Vector byCounter = read(9);
      Display2.counters[7] = 2;
      assertEquals(1, branch(byCounter));
      Display2.counters[7] = 3;
      assertEquals(0, branch(byCounter));

      // 20: by the current player, by who shares the tile
      NpcCharacter p1 = (NpcCharacter)game.players.elementAt(1), p2 = (NpcCharacter)game.players.elementAt(2);
      // Mode 0 branches on the current player, so player 2 runs list 2; mode 1 branches on who
      // shares the human's tile (2,2): nobody gives -1, player 2 alone 1, players 1 and 2 together
      // 2.
      for (int mode = 0; mode < 2; mode++) {
         begin();
         out.writeByte(mode);
         out.writeByte(3);
         flagList(20);
         flagList(21);
         flagList(22);
         Vector byPlayer = read(20);
         p1.setTile((byte)2, (byte)3);
         p2.setTile((byte)2, (byte)4);
         human.setTile((byte)2, (byte)2);
         game.currentPlayer = mode == 0 ? 2 : 0;
         assertEquals(mode == 0 ? 2 : -1, branch(byPlayer));
         if (mode == 1) {
            p2.setTile((byte)2, (byte)2);
            assertEquals(1, branch(byPlayer));
            p1.setTile((byte)2, (byte)2);
            assertEquals(2, branch(byPlayer));
         }
      }
      // Put back to the human for the tests that follow.
      game.currentPlayer = 0;

      // 21: on day 9 or not; 22: by season; 23: the first player's money above, at or below 5000
      begin();
      // Kind 21 takes a short day: day 9 runs the first list, day 10 the second.
      out.writeShort(9);
      flagList(20);
      flagList(21);
      Vector byDay = read(21);
      game.day = 9;
      assertEquals(0, branch(byDay));
      game.day = 10;
      assertEquals(1, branch(byDay));
      begin();
      // Kind 22 reads one list per season 0 to 3, so season 2 runs the third list; season goes
      // back to 0 afterwards.
      for (int season = 0; season < 4; season++) {
         flagList(20 + season);
      }
      Vector bySeason = read(22);
      game.season = 2;
      assertEquals(2, branch(bySeason));
      game.season = 0;
      begin();
      // Kind 23: int 5000, then lists for above, equal and below, traced by 5001, 5000 and 4999.
      out.writeInt(5000);
      flagList(20);
      flagList(21);
      flagList(22);
      Vector byMoney = read(23);
      human.money = 5001;
      assertEquals(0, branch(byMoney));
      human.money = 5000;
      assertEquals(1, branch(byMoney));
      human.money = 4999;
      assertEquals(2, branch(byMoney));
   }

   @Test
   public void c_villagePagesPayCountRememberAndTravel() {
      // Page 0 adds 200 money, one to counter 5 and five to counter 0.
      int money = human.money, passes = Display2.counters[5], stat = Display2.counters[0];
      runPage(0);
      assertEquals(money + 200, human.money);
      assertEquals(passes + 1, Display2.counters[5]);
      assertEquals(stat + 5, Display2.counters[0]);

      // Page 2 sets flag 1 and counts one visit; a second run, with flag 1 now on, changes
      // neither.
      Display2.flags[1] = 0;
      int visits = Display2.counters[6];
      runPage(2);
      assertEquals(1, Display2.flags[1]);
      assertEquals(visits + 1, Display2.counters[6]);
      runPage(2);
      assertEquals(1, Display2.flags[1]);
      assertEquals(visits + 1, Display2.counters[6]);

      // the option menu: with these draws the first line is the choice that does nothing, then the boat
      Harness.random(0, 0, 0);
      money = human.money;
      runPage(1);
      assertEquals(money, human.money);
      // these draws move the choice that does nothing to the end and the lottery to the first line: -500, then +2000
      Harness.random(2, 1, 0);
      runPage(1);
      assertEquals(money + 1500, human.money);
      // The draws 1, 1, 1 make page 3 move the game to map2.
      Harness.random(1, 1, 1);
      runPage(3);
      assertEquals("map2", game.map.mapName);
   }

   @Test
   public void d_seaPagesShowABannerChangeLandStrengthAndCards() {
      // Dispatching only the page's first event shows the banner; running the whole page removes
      // it again.
      EventScript banner = Display2.mapLoader.loadEventPage(20);
      Vector show = new Vector();
      show.addElement(banner.events.elementAt(0));
      EventScript.dispatch(show);
      assertNotNull(game.overlaySprite);
      run(banner);
      assertNull(game.overlaySprite);

      // With draw 0, page 21 raises the human's only lot from level 1 to 3.
      human.setTile((byte)2, (byte)2);
      Property lot = ownLot(human, 3, 1, 0, 1);
      Harness.random(0);
      runPage(21);
      assertEquals(3, lot.level);

      // Page 22 sets turnState to 2, strength from 0 to 40 and adds a card 3; turnState goes back
      // to 0 at the end for the later tests that share this human.
      human.strength = 0;
      human.turnState = 0;
      int cards3 = Action.count(3), cards0 = Action.count(0);
      Harness.random(0);
      runPage(22);
      assertEquals(2, human.turnState);
      assertEquals(40, human.strength);
      assertEquals(cards3 + 1, Action.count(3));
      // one card 0 taken by the script, one given by the offer
      assertEquals(cards0, Action.count(0));
      human.turnState = 0;
   }

   @Test
   public void e_cityPagesOperateOnLandAndOnEveryTarget() throws Exception {
      // Draws 1, 1, 1 make page 23 take the game back to map1.
      Harness.random(1, 1, 1);
      runPage(23);
      assertEquals("map1", game.map.mapName);

      // Page 11, with the human on (4,2) beside its own lot at (4,1), keeps level 1 and raises the
      // lot's money by 200.
      human.setTile((byte)4, (byte)2);
      Property lot = ownLot(human, 4, 1, 0, 1);
      int price = lot.money;
      runPage(11);
      assertEquals(1, lot.level);
      assertEquals(price + 200, lot.money);
      // land operations on the road of the lots of area 5
      begin();
      // selectTargets is private, so it is called by reflection on the parsed kind 13 event; every
      // lot it returns must link to area 5.
      out.write(new byte[] {2, 0, 0, 5, 0});
      Method select = MusicEvent.class.getDeclaredMethod("selectTargets");
      select.setAccessible(true);
      Vector road = (Vector)select.invoke(read(13).elementAt(0));
      assertFalse(road.isEmpty());
      for (int i = 0; i < road.size(); i++) {
         assertEquals(5, ((Property)road.elementAt(i)).linkedProperty.area);
      }

      // Player 1 holds the lot, the human and player 2 hold none, all strengths are 0; page 13
      // then gives the human and player 2 300 each, player 1 500 less 300, and player 2 strength
      // 10.
      NpcCharacter p1 = player(1), p2 = player(2);
      ownLot(p1, 4, 1, 0, 1);
      human.cells.removeAllElements();
      p2.cells.removeAllElements();
      int[] money = {human.money, p1.money, p2.money};
      human.strength = p1.strength = p2.strength = 0;
      runPage(13);
      assertEquals(money[0] + 300, human.money);
      assertEquals(money[1] + 500 - 300, p1.money);
      assertEquals(money[2] + 300, p2.money);
      assertEquals(10, p2.strength);
   }

   @Test
   public void f_scriptsCarryWalkAndHoldThePlayer() {
      // End tile for draws 0 to 3 from (2,5); draws 2 and 3 also give holdKind 1 or 2 and a
      // cooldown of 2, while for draws 0 and 1 holdKind is not checked and cooldown stays 0.
      int[][] ends = {{9, 9}, {2, 9}, {2, 2}, {9, 2}};
      for (int k = 0; k < 4; k++) {
         human.setTile((byte)2, (byte)5);
         human.cooldown = 0;
         Harness.random(k);
         runPage(12);
         assertEquals("draw " + k, ends[k][0], human.tileX);
         assertEquals("draw " + k, ends[k][1], human.tileY);
         assertEquals(k == 2 ? 1 : k == 3 ? 2 : human.holdKind, human.holdKind);
         assertEquals(k >= 2 ? 2 : 0, human.cooldown);
      }
      // Clears the cooldown of 2 that draw 3 left before the next run.
      human.cooldown = 0;
      // turned round, then two steps along the road
      human.setTile((byte)5, (byte)2);
      // Facing 0 on (5,2), draw 4 turns the human to direction 3 and walks it to (7,2).
      human.setDirection((byte)0);
      Harness.random(4);
      runPage(12);
      assertEquals(3, human.direction);
      assertEquals(7, human.tileX);
      assertEquals(2, human.tileY);
   }

   @Test
   public void g_triggersPayChainCountAndOffer() {
      // Trigger 0 is a random choice: draw 0 pays 300, draw 4 changes the music, draw 3 ends the
      // fireworks and draw 5 pays every player 100.
      int money = human.money;
      Harness.random(0);
      runTrigger(0);
      assertEquals(money + 300, human.money);

      Harness.random(4);
      runTrigger(0);
      assertEquals("map0b.mid", game.map.musicName);

      EventScript fireworks = Display2.mapLoader.loadDataEventPage(0);
      // Pool 3 is copied before being cut to its first event, so the page keeps its full pool for
      // the run that follows; that first event alone starts the particles.
      Vector keep = (Vector)((RandomPool)fireworks.events.elementAt(0)).pools[3].clone();
      keep.setSize(1);
      EventScript.dispatch(keep);
      assertNotNull(game.particles);
      Harness.random(3);
      run(fireworks);
      assertNull(game.particles);

      int[] all = {human.money, player(1).money, player(2).money};
      Harness.random(5);
      runTrigger(0);
      for (int i = 0; i < 3; i++) {
         assertEquals(all[i] + 100, player(i).money);
      }

      // With counter 5 at 3, trigger 1 clears the counter and gives the human 20 strength.
      Display2.counters[5] = 3;
      human.strength = 0;
      runTrigger(1);
      assertEquals(0, Display2.counters[5]);
      assertEquals(20, human.strength);

      // On day 1, trigger 2 adds one card 0.
      game.day = 1;
      int cards = Action.count(0);
      runTrigger(2);
      assertEquals(cards + 1, Action.count(0));
   }

   @Test
   public void h_effectsForEveryOpponentKeepTheirAmountWhenRunAgain() throws IOException {
      // the sea's trigger 6, first list: strength less 5 for each opponent, run twice as a map's trigger is
      EventScript trigger = Display2.mapLoader.loadDataEventPage(6);
      // Strength 50 loses 5 for each of the two opponents per run: 50 - 10 - 10 = 30, so the
      // second run takes the same amount as the first.
      game.currentPlayer = 0;
      human.strength = 50;
      Harness.random(0);
      run(trigger);
      run(trigger);
      assertEquals(30, human.strength);
      // money plus 100 for each opponent, without a dialog
      begin();
      // A kind 3 event: 100 for each of the two opponents per dispatch, twice, gives 400.
      out.write(new byte[] {0, 0, 0, 0, 0, 0, 1, 2, 1, 1, 0, 0, 0, 100, 0});
      Vector money = read(3);
      int before = human.money;
      EventScript.dispatch(money);
      EventScript.dispatch(money);
      assertEquals(before + 400, human.money);
   }

   @Test
   public void z_dayFortyEightEndsTheGame() {
      // Named z_ so it runs last: the game quits on day 48 but not on day 47.
      game.day = 47;
      runTrigger(3);
      assertFalse(game.quitting);
      game.day = 48;
      runTrigger(3);
      assertTrue(game.quitting);
   }
}
