/*
 * Loads a skill image by numeric id and paints it as a sprite on the stage's layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SkillIcon {

   public MapRenderer stage;
   public Sprite sprite;


   public SkillIcon(MapRenderer stage, byte id) {
      try {
         // If loading fails, the error is printed and sprite stays null.
         this.sprite = new Sprite(Image.createImage("/images/skillthing/" + id + ".png"));
      } catch (Exception e) {
         e.printStackTrace();
      }
      this.stage = stage;
   }

   public final void paint(Graphics g, int x, int y) {
      // Centres the sprite horizontally and sets its bottom at three quarters of the layer height.
      // With a 32 by 32 layer and a 16 by 10 sprite, it lands at x + 8, y + 14.
      this.sprite.setPosition(x + (this.stage.layerWidth - this.sprite.getWidth()) / 2, y + this.stage.layerHeight * 3 / 4 - this.sprite.getHeight());
      this.sprite.paint(g);
   }
}
