/*
 * Reads a two-way conditional from a data stream and, when run, dispatches one of two event lists
 * depending on a test made through EventScript. The stream gives the condition kind, its key and a
 * mode byte, then two branches, each a count byte followed by that many events. Each event is read
 * with its own leading type byte. Branch 0 runs when the test holds and branch 1 when it fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ConditionalGroup {

   public Vector[] branches = new Vector[2];
   public byte kind;
   public int key;
   public byte mode;

   public ConditionalGroup(DataInputStream stream) {
      this.readFrom(stream);
   }

   /**
    * A read failure is printed and swallowed, so fields not yet reached keep their defaults and
    * later branches stay null.
    */
   private void readFrom(DataInputStream stream) {
      try {
         this.kind = stream.readByte();
         this.key = stream.readInt();
         this.mode = stream.readByte();

         for(int i = 0; i < this.branches.length; ++i) {
            this.branches[i] = new Vector();
            byte count = stream.readByte();

            for(int j = 0; j < count; ++j) {
               EventScript.readEvent(this.branches[i], stream, stream.readByte());
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void run() {
      int branch;
      // Kind 0 tests a flag by key, while kind 1 compares a counter against mode. Any other kind
      // returns without dispatching anything.
      switch(this.kind) {
      case 0:
         if(EventScript.isFlagSet(this.key)) {
            branch = 0;
         } else {
            branch = 1;
         }
         break;
      case 1:
         if(EventScript.isCounterAtLeast(this.key, this.mode)) {
            branch = 0;
         } else {
            branch = 1;
         }
         break;
      default:
         return;
      }

      EventScript.dispatch(this.branches[branch]);
   }
}
