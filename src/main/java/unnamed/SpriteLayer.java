/*
 * Decodes a layer record and draws it as a list of cells, each naming one of the owner's actions
 * with an x offset, a y offset and a transform. The stream holds a type code, a solid flag, then
 * one byte and a UTF string that are read and discarded. These are followed by an optional list of
 * parts, then a cell count and the cells. draw walks the cells from last to first and hands each
 * to its action with the owner, an optional child sprite, the base position and the cell's values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteLayer {

   public short typeCode;
   public boolean solid;
   public HeaderReader[] parts;
   public short[] cells;

   public SpriteLayer(DataInputStream stream) {
      this.readFrom(stream);
   }

   private void readFrom(DataInputStream stream) {
      try {
         this.typeCode = stream.readShort();
         this.solid = stream.readBoolean();
         stream.readByte();
         stream.readUTF();
         short partCount;
         // A count of zero or less leaves parts null.
         if((partCount = stream.readShort()) > 0) {
            this.parts = new HeaderReader[partCount];
            for(int i = 0; i < this.parts.length; ++i) {
               this.parts[i] = new HeaderReader(stream);
            }
         }

         // each cell: action index, x offset, y offset, transform
         this.cells = new short[stream.readShort() * 4];

         for(int cell = 0; cell < this.cells.length / 4; ++cell) {
            this.cells[cell * 4] = stream.readShort();
            this.cells[cell * 4 + 1] = stream.readShort();
            this.cells[cell * 4 + 2] = stream.readShort();
            // The transform is stored as a single byte and widened into the short slot.
            this.cells[cell * 4 + 3] = stream.readByte();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void draw(Graphics g, AnimatedSprite owner, int x, int y, int transform) {
      for(int cell = this.cells.length / 4 - 1; cell >= 0; --cell) {
         Effect action;
         AnimatedSprite child = null;
         // A child is chosen only when the action is an IndexedElement and the owner has children;
         // its kind indexes the children array, and in every other case null is passed.
         if((action = owner.actions[this.cells[cell * 4]]) instanceof IndexedElement && owner.children != null) {
            IndexedElement indexed = (IndexedElement)action;
            child = owner.children[indexed.kind];
         }

         action.draw(g, owner, child, x, y, this.cells[cell * 4 + 1], this.cells[cell * 4 + 2], transform, this.cells[cell * 4 + 3]);
      }

   }
}
