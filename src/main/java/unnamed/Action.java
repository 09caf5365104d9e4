package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The human's item-card menu: the four cards with the counts held
 * ({id, count} entries of Game.itemCards).
 */
public final class Action {

   /**
    * The index of a name is the card id, and the cursor wraps over these four.
    */
   public static String[] names = {"路障卡", "雙骰卡", "遙控骰子", "瞬移卡"};
   // the cards the menu shows
   public static Vector cards = new Vector();
   public Display2 canvas;
   public NpcCharacter player;
   // a card with none left keeps the menu open
   public boolean keepOpen = true;
   // an offer: no backing out, the flagged cards are given
   public boolean forced;
   /**
    * A card whose flag is off is drawn without highlight and ignores fire.
    */
   public boolean[] offered = {true, true, true, true};
   /**
    * Null until a card is taken; execute resets it, so backing out leaves it null.
    */
   public byte[] chosen;

   public Action(Display2 canvas, NpcCharacter player) {
      this.canvas = canvas;
      this.player = player;
      setCards(Game.instance.itemCards);
   }

   // a starting card of a new game; an empty record gives nothing
   public static void record(byte[] card) {
      if (card.length == 2) {
         addItem(card);
      }
      setCards(Game.instance.itemCards);
   }

   // adds {id, count} to the human's cards
   public static void addItem(byte[] card) {
      Vector items = Game.instance.itemCards;
      for (int i = 0; i < items.size(); i++) {
         byte[] entry = (byte[])items.elementAt(i);
         if (entry[0] == card[0]) {
            // One entry per id: a repeated id adds to the held count in place, and menus sharing
            // the Vector see it at once.
            entry[1] += card[1];
            return;
         }
      }
      // A new array, so the caller's array is never the stored entry.
      items.addElement(new byte[] {card[0], card[1]});
   }

   // hands the cards on to the menu
   public static void setCards(Vector items) {
      // Shares the Vector rather than copying it, so later addItem calls show in count.
      cards = items;
   }

   /**
    * Gives 0 for an id that has no entry.
    */
   public static int count(int id) {
      for (int i = 0; i < cards.size(); i++) {
         byte[] entry = (byte[])cards.elementAt(i);
         if (entry[0] == id) {
            return entry[1];
         }
      }
      return 0;
   }

   public final void start() {
      Game.instance.dialog.showFormatted(player.name, null, null, "n可以選一張道具卡！", "face02.png");
   }

   // opens the offer of the flagged cards (all when none are given); the chosen one is added
   public final void offer(boolean[] flags) {
      // An empty array leaves the current offered flags as they were.
      if (flags.length > 0) {
         offered = flags;
      }
      execute();
      byte[] card = collect(flags);
      if (card != null) {
         addItem(card);
         setCards(Game.instance.itemCards);
      }
   }

   public final void execute() {
      chosen = null;
      Image arrow = GameUtil.loadImage("/images/system/selectarrow.png");
      int cursor = 0;
      canvas.clearKey();
      while (true) {
         draw(cursor, arrow);
         switch (canvas.getKeyStates()) {
         case -1:
            // Adding length - 1 keeps the value non-negative: from 0 it goes to 3.
            cursor = (cursor + names.length - 1) % names.length;
            break;
         case -2:
            cursor = (cursor + 1) % names.length;
            break;
         case -7:
            // In an offer, back does nothing; the human must take a card.
            if (!forced) {
               return;
            }
            break;
         case -5:
            if (!offered[cursor]) {
               break;
            }
            // An offer gives the card even when none is held.
            if (forced || count(cursor) > 0) {
               chosen = new byte[] {(byte)cursor, 1};
               return;
            }
            Game.instance.dialog.showTextWithFace("沒有" + names[cursor] + "了！", "face02.png");
            if (!keepOpen) {
               return;
            }
            // Clears the fire that closed the message, so it does not pick the card again.
            canvas.clearKey();
         }
         GameUtil.sleepMillis(30);
      }
   }

   // the chosen card as {id, count} if it is one of the flagged (all when none are given), else null
   public final byte[] collect(boolean[] flags) {
      // && binds before ||: null is returned when nothing was chosen, or when flags are given and
      // the chosen id's flag is off.
      if (chosen == null || flags.length > 0 && !flags[chosen[0]]) {
         return null;
      }
      return chosen;
   }

   private void draw(int cursor, Image arrow) {
      Graphics g = Display2.graphics;
      int lineHeight = GameUtil.fontHeight();
      // 4 px of padding above and below the lines, and a 4 px gap left under the panel.
      int height = lineHeight * names.length + 8;
      int y = Display2.screenHeight - height - 4;
      Game.instance.renderFrame();
      UiPainter.drawPanel(0, y, Display2.screenWidth, height);
      g.setColor(181, 107, 48);
      g.fillRect(4, y + 4 + cursor * lineHeight, Display2.screenWidth - 8, lineHeight);
      for (int i = 0; i < names.length; i++) {
         if (i == cursor) {
            g.drawImage(arrow, 4, y + 4 + i * lineHeight, 0);
            g.setColor(0xFFFFFF);
         } else if (offered[i]) {
            g.setColor(181, 107, 48);
         } else {
            g.setColor(UiPainter.textColor);
         }
         // An offer lists names only; the menu also shows the count held, e.g. "x2".
         String text = forced ? names[i] : names[i] + " x" + count(i);
         g.drawString(text, 8 + arrow.getWidth(), y + 4 + i * lineHeight, 0);
      }
      canvas.flushGraphics();
   }
}
