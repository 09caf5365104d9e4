/*
 * Holds a map effect id and a repeat count, read as two bytes. It plays that effect through
 * Display2.mapLoader and does nothing when loading returns null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class WidgetRef {

   public byte effectId;
   public byte repeats;

   public WidgetRef(DataInputStream stream) {
      this.readFrom(stream);
   }

   private void readFrom(DataInputStream stream) {
      try {
         this.effectId = stream.readByte();
         this.repeats = stream.readByte();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void activate(int x, int y) {
      MapEffect effect;
      if((effect = Display2.mapLoader.loadMapEffect(this.effectId)) != null) {
         effect.drawCentered(this.repeats, x, y);
      }

   }

   /**
    * Centres the effect horizontally over the target with its bottom on the target's top edge;
    * waitFrame runs even when the effect is missing.
    */
   public final void draw(AnimatedSprite target) {
      MapEffect effect = Display2.mapLoader.loadMapEffect(this.effectId);
      Game.instance.waitFrame();
      if(effect != null) {
         effect.drawAt(this.repeats, target.offsetX + (target.getDisplayWidth() - effect.sprite.getWidth()) / 2, target.offsetY - effect.sprite.getHeight());
      }

   }
}
