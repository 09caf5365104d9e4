/*
 * Static helpers draw dialog panels, wrapped text, digit sprites and full-screen fades onto one
 * shared Graphics. They also run blocking modal loops for messages, yes/no prompts, scrolling text
 * and volume, each of which redraws, flushes through Display2.instance and polls getKeyStates
 * until a key code it handles arrives. setGraphics must run first, because it sets the target and
 * sizes the one-row buffer the fades use.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiPainter {

   public static Graphics graphics;
   public static int[] pixelBuffer;
   public static int textColor = 6754577;
   public static Sprite rectSprite = GameUtil.createSprite("/images/system/rect.png", 3, 1);
   public static Sprite yesNoSprite = GameUtil.createSprite("/images/system/yesno.png", 1, 4);


   public static void setGraphics(Graphics g) {
      graphics = g;
      // The buffer holds a single screen row; drawBufferedRows stamps it once per clip row instead
      // of needing a full-screen array.
      pixelBuffer = new int[Display2.screenWidth];
   }

   public static void drawPanel(int x, int y, int w, int h) {
      fillPanel(graphics, 16640221, x, y, w, h);
   }

   private static void fillPanel(Graphics g, int color, int x, int y, int w, int h) {
      drawPanelDecor(g, color, x, y, w, h, true);
   }

   /**
    * Fills a rounded panel, outlines it, fills a 6-pixel strip along the bottom and adds two inset
    * outlines. When decorated, it tiles rect frame 0 along the top from the right edge leftward,
    * paints corner frame 1 and runs frame 2 down the right side, all starting 5 pixels above y.
    */
   private static void drawPanelDecor(Graphics g, int color, int x, int y, int w, int h, boolean decorated) {
      g.setColor(color);
      g.fillRoundRect(x, y, w, h, 10, 10);
      g.setColor(11415873);
      g.drawRoundRect(x, y, w, h, 10, 10);
      g.fillRect(x, y + h - 6, w, 6);
      g.setColor(14967667);
      g.drawRoundRect(x + 1, y + 1, w - 2, h - 4, 10, 10);
      g.drawRoundRect(x + 2, y + 2, w - 4, h - 6, 10, 10);
      if(decorated) {
         // Only whole sprite widths are tiled; w 100 with 12-pixel frames gives 8 tiles, leaving 4
         // pixels at the left without decoration.
         int columns = w / rectSprite.getWidth();
         rectSprite.setFrame(0);

         for(int i = 0; i < columns; ++i) {
            rectSprite.setPosition(x + w - (i + 1) * rectSprite.getWidth(), y - 5);
            rectSprite.paint(g);
         }

         int rows = h / rectSprite.getHeight();
         rectSprite.setFrame(1);
         // Frame 1 overpaints the rightmost top tile, and the right-edge column starts at row 1 so
         // it does not cover that corner.
         rectSprite.setPosition(x + w - rectSprite.getWidth(), y - 5);
         rectSprite.paint(g);
         rectSprite.setFrame(2);

         for(int i = 1; i < rows; ++i) {
            rectSprite.setPosition(x + w - rectSprite.getWidth(), y - 5 + rectSprite.getHeight() * i);
            rectSprite.paint(g);
         }
      }

   }

   /**
    * Never shorter than 65: with a 14-pixel font, 3 lines give 50, so 65 is returned.
    */
   public static int panelHeight(int lines) {
      return Math.max(65, GameUtil.fontHeight() * lines + 8);
   }

   private static int drawWrappedText(String text, int y, boolean withPanel) {
      int perLine = GameUtil.charsFitting(Display2.screenWidth - 8, '天');
      int lines = text.length() / perLine;
      int rest = text.length() % perLine;
      int lineHeight = GameUtil.fontHeight();
      if(rest > 0) {
         ++lines;
      }

      int panelHeight = lines * lineHeight + 8;
      if(withPanel) {
         drawPanel(0, y, Display2.screenWidth, panelHeight);
      }

      graphics.setColor(68, 52, 50);

      for(int line = 0; line < lines; ++line) {
         if(rest > 0 && line == lines - 1) {
            graphics.drawSubstring(text, line * perLine, rest, 4, y + 4 + line * lineHeight, 0);
         } else {
            graphics.drawSubstring(text, line * perLine, perLine, 4, y + 4 + line * lineHeight, 0);
         }
      }

      return lines;
   }

   public static void showMessage(String text) {
      showMessageUntilKey(text, GameUtil.centerY(GameUtil.fontHeight() * 2));
   }

   /**
    * Blocks until getKeyStates reports -5, redrawing the panel and flushing on every pass.
    */
   private static void showMessageUntilKey(String text, int y) {
      Display2.instance.clearKey();

      while(true) {
         drawWrappedText(text, y, true);
         Display2.instance.flushGraphics();
         switch(Display2.instance.getKeyStates()) {
         case -5:
            return;
         default:
            GameUtil.sleepMillis(30);
         }
      }
   }

   public static void showScrollingText(Vector lines) {
      // Builds 32 colour bands whose red falls by 2 per band, from 154 to 92, while green stays 12
      // and blue stays 156.
      int[] gradient = new int[32];

      for(int i = 0; i < gradient.length; ++i) {
         gradient[i] = (154 - i * 2 & 255) << 16 | 12 << 8 | 156;
      }

      int lineHeight = GameUtil.fontHeight();
      int scroll = 0;
      Display2.instance.clearKey();

      while(true) {
         // Adding 1 to the quotient keeps the bands from leaving a gap at the bottom when the
         // height is not a multiple of 32.
         int bandHeight = Display2.screenHeight / gradient.length + 1;

         for(int i = 0; i < gradient.length; ++i) {
            graphics.setColor(gradient[i]);
            graphics.fillRect(0, i * bandHeight, Display2.screenWidth, bandHeight);
         }

         graphics.setColor(16777215);

         for(int i = 0; i < lines.size(); ++i) {
            String line = (String)lines.elementAt(i);
            // Each line is centred; scroll drops by 2 per frame, so the block moves up until -7 or
            // -5 ends the loop.
            graphics.drawString(line, (Display2.screenWidth - GameUtil.stringWidth(line)) / 2, scroll + 4 + lineHeight * i, 0);
         }

         switch(Display2.instance.getKeyStates()) {
         case -7:
         case -5:
            return;
         default:
            scroll -= 2;
            Display2.instance.flushGraphics();
            GameUtil.sleepMillis(30);
         }
      }
   }

   /**
    * Starts from the given choice, lets -4 select no and -3 select yes, and returns the current
    * choice when -5 is reported.
    */
   public static boolean askYesNo(String text, boolean yes) {
      Display2.instance.clearKey();

      while(true) {
         drawWrappedText(text, Display2.screenHeight / 2, true);
         drawYesNoButtons(Display2.screenHeight / 2 + 50, yes);
         Display2.instance.flushGraphics();
         switch(Display2.instance.getKeyStates()) {
         case -5:
            return yes;
         case -4:
            yes = false;
            break;
         case -3:
            yes = true;
         }

         GameUtil.sleepMillis(30);
      }
   }

   /**
    * Paints frame 0 left of centre and frame 2 right of centre with a 2-pixel gap, then overpaints
    * the selected side with frame 1 or frame 3.
    */
   public static void drawYesNoButtons(int y, boolean yes) {
      int centerX = Display2.screenWidth / 2;
      y -= 10;
      yesNoSprite.setFrame(0);
      yesNoSprite.setPosition(centerX - 1 - yesNoSprite.getWidth(), y);
      yesNoSprite.paint(graphics);
      yesNoSprite.setFrame(2);
      yesNoSprite.setPosition(centerX + 1, y);
      yesNoSprite.paint(graphics);
      if(yes) {
         yesNoSprite.setFrame(1);
         yesNoSprite.setPosition(centerX - 1 - yesNoSprite.getWidth(), y);
      } else {
         yesNoSprite.setFrame(3);
         yesNoSprite.setPosition(centerX + 1, y);
      }

      yesNoSprite.paint(graphics);
   }

   /**
    * Black overlay whose alpha rises by 255/steps per frame from 0; with 5 steps it runs 0, 51,
    * 102, 153, 204.
    */
   public static void fadeIn(int steps) {
      int color = 0;

      for(int step = 0; step < steps; color = 255 / steps + (color >> 24) << 24) {
         drawBufferedRows(graphics, pixelBuffer, color);
         Display2.instance.flushGraphics();
         GameUtil.sleepMillis(30);
         ++step;
      }

   }

   /**
    * Starts opaque and lowers alpha by 255/steps while re-rendering the game underneath. Because
    * the shift of a negative colour sign-extends, 5 steps give 255, 204, 153, 102, 51.
    */
   public static void fadeOut(int steps) {
      int color = -16777216;

      for(int step = 0; step < steps; color = (color >> 24) - 255 / steps << 24) {
         Game.instance.renderFrame();
         drawBufferedRows(graphics, pixelBuffer, color);
         Display2.instance.flushGraphics();
         GameUtil.sleepMillis(30);
         ++step;
      }

   }

   /**
    * Fills the row with the colour and draws it once per clip row with alpha processing, so a
    * translucent colour tints what is already drawn; the row must span the clip width.
    */
   public static void drawBufferedRows(Graphics g, int[] row, int color) {
      fillArray(row, color);

      for(int y = 0; y < g.getClipHeight(); ++y) {
         g.drawRGB(row, 0, row.length, 0, y, g.getClipWidth(), 1, true);
      }

   }

   public static void fillScreen(int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
   }

   private static void fillArray(int[] array, int value) {
      // Skips the refill when the first element already matches, which relies on the array having
      // last been filled with one value.
      if(array[0] != value) {
         for(int i = array.length - 1; i >= 0; --i) {
            array[i] = value;
         }

      }
   }

   /**
    * Paints the last digit at x and each earlier digit one frame width further left; a negative
    * number draws nothing.
    */
   public static void drawNumber(Sprite digits, int number, int x, int y) {
      digits.setPosition(x, y);
      if(number == 0) {
         digits.setFrame(0);
         digits.paint(graphics);
      }

      while(number > 0) {
         int digit = number % 10;
         digits.setFrame(digit);
         digits.paint(graphics);
         digits.move(-digits.getWidth(), 0);
         number = (number - digit) / 10;
      }

   }

   /**
    * Counts digits so the leftmost digit lands at x: for 305, 5 goes at x + 2w, 0 at x + w and 3
    * at x.
    */
   public static void drawNumberRightAligned(Sprite digits, int number, int x, int y) {
      int digitCount = number == 0 ? 1 : 0;

      for(int rest = number; rest > 0; ++digitCount) {
         rest = ((rest - rest % 10) / 10);
      }

      digits.setPosition(x + (digitCount - 1) * digits.getWidth(), y);
      if(number == 0) {
         digits.setFrame(0);
         digits.paint(graphics);
      }

      while(number > 0) {
         int digit = number % 10;
         digits.setFrame(digit);
         digits.paint(graphics);
         digits.move(-digits.getWidth(), 0);
         number = (number - digit) / 10;
      }

   }

   /**
    * Volume moves in steps of 20 within 0 to 100: -4 raises it, -3 lowers it and -5 leaves. The
    * bar count is volume/20 + 1, so 0 shows one bar and 100 shows six.
    */
   public static void showVolumeSettings() {
      Image background = GameUtil.loadImage("/images/system/volume.png");
      Sprite bar = GameUtil.createSprite("/images/system/volume_bar.png", 6, 1);
      int x = GameUtil.centerX(background.getWidth());
      int y = GameUtil.centerY(background.getHeight());

      while(true) {
         graphics.drawImage(background, x, y, 0);

         for(int i = 0; i < GameUtil.volume / 20 + 1; ++i) {
            bar.setPosition(x + i * bar.getWidth() + 40, y + 25);
            bar.setFrame(i);
            bar.paint(graphics);
         }

         Display2.instance.flushGraphics();
         switch(Display2.instance.getKeyStates()) {
         case -5:
            return;
         case -4:
            GameUtil.volume += 20;
            if(GameUtil.volume > 100) {
               GameUtil.volume = 100;
            }

            GameUtil.setVolume(GameUtil.volume);
            break;
         case -3:
            GameUtil.volume -= 20;
            if(GameUtil.volume < 0) {
               GameUtil.volume = 0;
            }

            GameUtil.setVolume(GameUtil.volume);
         }
      }
   }

   /**
    * Slides the sprite past the character twice. The first pass hides the character, then it is
    * moved to the tile and focusTile is called, and the second pass shows it again.
    */
   public static void animateAction(NpcCharacter npc, Sprite sprite, byte x, byte y) {
      sprite.setPosition(Display2.screenWidth, 0);
      animateSprite(sprite, npc, false);
      npc.setTile(x, y);
      Game.instance.focusTile(x, y);
      animateSprite(sprite, npc, true);
   }

   // Slides the sprite across the character, then sets its visibility and slides it off screen.
   private static void animateSprite(Sprite sprite, NpcCharacter npc, boolean visible) {
      // The start point lies on the sprite's path of 8 left per 4 down, so the path meets the
      // character. On a 240-wide screen with the character at x 120, it starts 60 pixels higher
      // and arrives after 15 steps.
      int screenX = MapRenderer.isoX(npc.tileX, npc.tileY) + Game.cameraX;
      int screenY = Game.instance.map.isoY(npc.tileX, npc.tileY) + Game.cameraY;
      sprite.setPosition(Display2.screenWidth, screenY - (Display2.screenWidth - screenX) / 2);

      while(sprite.getX() > npc.sprite.offsetX) {
         Game.instance.renderFrame();
         sprite.paint(Display2.graphics);
         Game.instance.flush();
         sprite.move(-8, 4);
         sprite.nextFrame();
         GameUtil.sleepMillis(30);
      }

      npc.visible = visible;
      Game.instance.renderFrame();
      sprite.paint(Display2.graphics);
      Game.instance.flush();
      // The first pause after the visibility change lasts 700 ms; later steps wait 30 ms until the
      // sprite is fully past the left edge.
      int delay = 700;

      while(true) {
         GameUtil.sleepMillis(delay);
         if(sprite.getX() <= -sprite.getWidth()) {
            return;
         }

         Game.instance.renderFrame();
         sprite.paint(Display2.graphics);
         Game.instance.flush();
         sprite.move(-8, 4);
         sprite.nextFrame();
         delay = 30;
      }
   }

}
