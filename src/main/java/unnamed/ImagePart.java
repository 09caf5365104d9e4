/*
 * Draws one frame of an owner sprite's image set as a part placed at an offset inside the owner's
 * width by height box. The offset is reflected or swapped to follow the owner's transform, and the
 * image is drawn with that transform combined with the part's own. Drawing is skipped when the
 * result lies wholly outside the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ImagePart extends Effect {

   public byte imageIndex;
   public short frame;

   public ImagePart(DataInputStream stream) {
      this.readFrom(stream);
   }

   private void readFrom(DataInputStream stream) {
      try {
         this.imageIndex = stream.readByte();
         this.frame = stream.readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void draw(Graphics g, AnimatedSprite owner, AnimatedSprite child, int x, int y, int offsetX, int offsetY, int transform, int partTransform) {
      Frame frameSet = owner.frames[this.imageIndex];
      short width = owner.width;
      short height = owner.height;
      int srcX = 0;
      int srcY = 0;
      int regionW;
      int regionH;
      // With a region table the frame is a sub-rectangle of a shared image; without one the whole
      // frame image is drawn.
      if(frameSet.regions != null) {
         srcX = frameSet.regionX(this.frame);
         srcY = frameSet.regionY(this.frame);
         regionW = frameSet.regionWidth(this.frame);
         regionH = frameSet.regionHeight(this.frame);
      } else {
         regionW = frameSet.image(this.frame).getWidth();
         regionH = frameSet.image(this.frame).getHeight();
      }

      int combined = transform(partTransform, transform);
      // rotating transforms swap the drawn width and height
      int drawnW = regionW;
      int drawnH = regionH;
      if(isSwapped(combined)) {
         drawnW = regionH;
         drawnH = regionW;
      }

      int drawX = x + offsetX;
      int drawY = y + offsetY;
      // The cases follow the MIDP Sprite transform values: 2 mirrors horizontally, 1 flips
      // vertically, 3 does both, and 4 to 7 swap axes. Taking case 2 with width 40, offsetX 5 and
      // drawnW 10 gives drawX = x + 25, so the part keeps its distance from the mirrored edge.
      switch(transform) {
      case 1:
         drawX = x + offsetX;
         drawY = y + height - offsetY - drawnH;
         break;
      case 2:
         drawX = x + width - offsetX - drawnW;
         break;
      case 3:
         drawX = x + width - offsetX - drawnW;
         drawY = y + height - offsetY - drawnH;
         break;
      case 4:
         // Axis-swapping transforms exchange the offsets, and cases 5 to 7 measure them against
         // height for x and width for y.
         drawX = x + offsetY;
         drawY = y + offsetX;
         break;
      case 5:
         drawX = x + height - offsetY - drawnW;
         drawY = y + offsetX;
         break;
      case 6:
         drawX = x + offsetY;
         drawY = y + width - offsetX - drawnH;
         break;
      case 7:
         drawX = x + height - offsetY - drawnW;
         drawY = y + width - offsetX - drawnH;
         break;
      default:
         break;
      }

      // Width and height are passed in swapped order for rotated parts so the tested box matches
      // the drawn box.
      if(isSwapped(combined) ? isVisible(g, drawX, drawY, regionH, regionW) : isVisible(g, drawX, drawY, regionW, regionH)) {
         g.drawRegion(frameSet.image(this.frame), srcX, srcY, regionW, regionH, combined, drawX, drawY, 0);
      }
   }

   /**
    * Values 4 to 7 are the MIDP transforms that rotate by 90 or 270 degrees.
    */
   private static boolean isSwapped(int transform) {
      if(transform != 4 && transform != 7 && transform != 6 && transform != 5) {
         return false;
      }
      return true;
   }

   /**
    * Returns true when the box overlaps the clip, including a box that only touches the clip's
    * left or top edge. For example, clipX 0 and w 10 accept any x from -10 up to, but not
    * including, the clip width.
    */
   private static boolean isVisible(Graphics g, int x, int y, int w, int h) {
      if(x >= g.getClipX() - w && x < g.getClipX() + g.getClipWidth()
            && y >= g.getClipY() - h && y < g.getClipY() + g.getClipHeight()) {
         return true;
      }
      return false;
   }
}
