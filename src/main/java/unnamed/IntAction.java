/*
 * Reads a mode and an amount. Mode 0 adds the amount to a property's money, and any other mode
 * makes the property pay it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IntAction {

   public byte mode;
   public int amount;

   public IntAction(DataInputStream stream) {
      this.readFrom(stream);
   }

   private void readFrom(DataInputStream stream) {
      try {
         this.mode = stream.readByte();
         this.amount = stream.readInt();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void apply(Property property) {
      if(this.mode == 0) {
         property.addMoney(this.amount);
      } else {
         property.payMoney(this.amount);
      }
   }
}
