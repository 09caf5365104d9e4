/*
 * Reads a day number and two event lists from a stream, then on trigger dispatches the first list
 * when the game's current day equals the stored day and the second otherwise. A list whose count
 * is not positive stays null and is skipped.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class MapEvent {
  
  public short day;
  public Vector[] lists;
  
  public MapEvent(DataInputStream datainputstream){
    load(datainputstream);
  }
  
  private void load(DataInputStream stream){
    try{
      int i = 0;
      int j = 0;
      this.day = stream.readShort();
      this.lists = new Vector[2];
      for(i = 0;i < this.lists.length;i++){
        // The count is a signed byte, so a negative value also leaves the list null.
        j = stream.readByte();
        if(j > 0)
          this.lists[i] = new Vector();
        for(int k = 0;k < j;k++)
          EventScript.readEvent(this.lists[i],stream,stream.readByte());
      }
    }catch(Exception exception){
      exception.printStackTrace();
    }
  }

  public final void trigger(){
    if(this.day == Game.instance.day){
      if(this.lists[0] == null)
        return;
      
      EventScript.dispatch(this.lists[0]);
    }else{
      if(this.lists[1] == null)
        return;
      EventScript.dispatch(this.lists[1]);
    }
  }
  
}
