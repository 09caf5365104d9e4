/*
 * Reads one int index; trigger loads the data event page with that index through
 * Display2.mapLoader and runs it at once.
 */
package unnamed;

import java.io.DataInputStream;

public final class TriggerLink {

   public int index;

   public TriggerLink(DataInputStream stream) {
      this.readFrom(stream);
   }

   private void readFrom(DataInputStream stream) {
      try {
         this.index = stream.readInt();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void trigger() {
      Display2.mapLoader.loadDataEventPage(this.index).run();
   }
}
