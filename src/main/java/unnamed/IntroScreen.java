/*
 * A blocking menu for turning music on or off. The constructor loads a background and a two-frame
 * toggle image and centres them, and then runLoop repeats key handling, toggle update and painting
 * every frameDelay milliseconds until finished is set. Confirming sets musicSetting and the shared
 * volume; the back key ends the loop without changing either.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IntroScreen {
   private long frameDelay;
   private boolean finished;
   public Display2 canvas;
   public Graphics graphics;
   private Sprite background;
   private Sprite toggleSprite;
   private short selectedIndex;
   public short musicSetting;

   public IntroScreen(Display2 canvas, Graphics graphics) {
      this.canvas = canvas;
      this.graphics = graphics;
      canvas.setFullScreenMode(true);
      // 33 ms per pass gives roughly 30 frames per second.
      frameDelay = 33L;
      loadImages();
      layoutSprites();
   }

   private void loadImages() {
      try {
         background = new Sprite(Image.createImage("/images/title/musicbg.png"));
         Image full = Image.createImage("/images/title/onoff.png");
         // The toggle image holds two frames stacked vertically, each half the image height.
         toggleSprite = new Sprite(full, full.getWidth(), full.getHeight() / 2);
         System.gc();
      } catch (IOException e) {
         System.err.println("Failed loading images!");
      }

   }

   private void layoutSprites() {
      background.setPosition((canvas.getWidth() - background.getWidth()) / 2, (canvas.getHeight() - background.getHeight()) / 2);
      toggleSprite.setFrame(0);
      toggleSprite.setPosition(background.getX() + 22, background.getY() + 50);
      selectedIndex = 0;
   }

   public final void runLoop() {
      while(!finished) {
         handleKeys();
         updateToggleFrame();
         paintScreen(graphics);

         try {
            Thread.sleep(frameDelay);
         } catch (InterruptedException e) {
         }
      }
   }

   private void handleKeys() {
      // The value is compared as a whole, so only these exact values act. -7 ends the loop and
      // falls through to break, and -2 and -1 move the selection, wrapping between 0 and 1.
      switch(canvas.getKeyStates()) {
      case -7:
         finished = true;
      case -6:
      default:
         break;
      case -5:
         confirmChoice();
         break;
      case -2:
         ++selectedIndex;
         if (selectedIndex > 1) {
            selectedIndex = 0;
         }
         break;
      case -1:
         --selectedIndex;
         if (selectedIndex < 0) {
            selectedIndex = 1;
         }
      }

   }

   private void confirmChoice() {
      // Option 0 sets musicSetting 2 and volume 40, option 1 sets 0 and mutes; either choice ends
      // the loop.
      if (selectedIndex == 0) {
         musicSetting = 2;
         GameUtil.setVolume(musicSetting * 20);
      } else if (selectedIndex == 1) {
         musicSetting = 0;
         GameUtil.setVolume(musicSetting * 20);
      }

      finished = true;
   }

   private void updateToggleFrame() {
      if (selectedIndex == 0) {
         toggleSprite.setFrame(0);
         toggleSprite.setPosition(background.getX() + 22, background.getY() + 50);
      } else if (selectedIndex == 1) {
         toggleSprite.setFrame(1);
         // The second option's marker sits 14 pixels below the first.
         toggleSprite.setPosition(background.getX() + 22, background.getY() + 64);
      }

   }

   private void paintScreen(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
      background.paint(g);
      toggleSprite.paint(g);
      canvas.flushGraphics();
   }
}
