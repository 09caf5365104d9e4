/*
 * Holds one operation on Display2.counters, read from the stream as a kind, a slot index and a
 * byte operand. apply then sets, adds to or subtracts from that slot.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ShortArrayOp {

   public byte opKind;
   public int index;
   public byte operand;

   public ShortArrayOp(DataInputStream stream) {
      this.readFrom(stream);
   }

   private void readFrom(DataInputStream stream) {
      try {
         this.opKind = stream.readByte();
         this.index = stream.readInt();
         this.operand = stream.readByte();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void apply() {
      // Kind 0 stores the operand, 2 adds it and 3 subtracts it, with the sum narrowed back to
      // short. Kind 1 and any other kind change nothing.
      switch(this.opKind) {
      case 0:
         Display2.counters[this.index] = this.operand;
         break;
      case 1:
         break;
      case 2:
         Display2.counters[this.index] = (short)(Display2.counters[this.index] + this.operand);
         break;
      case 3:
         Display2.counters[this.index] = (short)(Display2.counters[this.index] - this.operand);
      }

   }
}
