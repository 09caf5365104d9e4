/*
 * Holds four event lists read from a stream and runs the list for the current season. Each list is
 * a count byte followed by that many entries, each an id byte whose payload EventScript.readEvent
 * reads from the same reader.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class TriggerEvent {
   public Vector[] lists;

   public TriggerEvent(DataInputStream reader) {
      readLists(reader);
   }

   private void readLists(DataInputStream reader) {
      try {
         lists = new Vector[4];

         for(int i = 0; i < lists.length; ++i) {
            lists[i] = new Vector();
            byte count = reader.readByte();

            for(int j = 0; j < count; ++j) {
               byte id = reader.readByte();
               EventScript.readEvent(lists[i], reader, id);
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void runForSeason() {
      // Game.instance.season must lie between 0 and 3, or the index is out of bounds.
      EventScript.dispatch(lists[Game.instance.season]);
   }
}
