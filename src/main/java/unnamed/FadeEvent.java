/*
 * Reads one scripted sprite effect from a binary stream and plays it. The constructor fills the
 * fields in stream order, and draw() loads the named sprite, places it on a map tile (mode 0) or
 * at screen centre (mode 1), then acts on actionType: 0 plays the animation in a blocking loop, 1
 * installs the sprite as the game's particles, and 2 clears them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FadeEvent {
   public byte actionType;
   public String imagePath;
   public byte repeatCount = 1;
   public byte positionMode;
   public int x;
   public int y;

   public FadeEvent(DataInputStream reader) {
      readFields(reader);
   }

   private void readFields(DataInputStream reader) {
      try {
         // The read order must match the stream layout exactly; on an IOException the remaining
         // fields keep their defaults, so repeatCount stays 1.
         this.actionType = reader.readByte();
         this.imagePath = reader.readUTF();
         this.repeatCount = reader.readByte();
         this.positionMode = reader.readByte();
         this.x = reader.readInt();
         this.y = reader.readInt();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void draw() {
      AnimatedSprite sprite = AnimatedSprite.load(this.imagePath, "/images/newsprite/");
      if (this.positionMode == 0) {
         int drawX = MapRenderer.isoX(x, y) + Game.cameraX;
         int drawY = Game.instance.map.isoY(x, y) + Game.cameraY;
         // Centres the sprite across the tile and lifts it so its bottom meets the tile depth,
         // e.g. sprite width 48 and tile width 32 give dx = drawX - 8.
         int dx = drawX - (sprite.getDisplayWidth() - MapRenderer.TILE_WIDTH) / 2;
         int dy = drawY - (sprite.getDisplayHeight() - MapRenderer.TILE_DEPTH);
         sprite.setPosition(dx, dy);
      } else if (this.positionMode == 1) {
         sprite.setPosition((Display2.screenWidth - sprite.getDisplayWidth()) / 2, (Display2.screenHeight - sprite.getDisplayHeight()) / 2);
      }

      if (this.actionType == 0) {
         // Each repetition draws the scene, overlays the sprite and advances a frame until
         // advanceIfDue(30) returns false.
         for(int time = 0; time < this.repeatCount; ++time) {
            do {
               Game.instance.renderFrame();
               sprite.paint(Display2.graphics);
               Game.instance.waitFrame();
               GameUtil.sleepMillis(30);
               sprite.advanceFrame();
            } while(sprite.advanceIfDue(30L));
         }
      } else if (this.actionType == 1) {
         Game.instance.particles = sprite;
      } else if (this.actionType == 2) {
         Game.instance.particles = null;
         return;
      }

   }
}
