/*
 * Reads pools of events from a stream, each filled through EventScript.readEvent, and pick
 * dispatches one pool chosen at random by index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class RandomPool {
  public Vector pools[];
  
  public RandomPool(DataInputStream stream){
    load(stream);
  }
  
  private void load(DataInputStream stream){
    try{
      int i,j,k;
      pools = new Vector[stream.readByte()];
      for(i=0;i<pools.length;i++){
        // Each pool gets a Vector even when its event count is zero, so pick never dispatches
        // null.
        pools[i] = new Vector();
        j = stream.readByte();
        for(k=0;k<j;k++) EventScript.readEvent(pools[i],stream,stream.readByte());
      }
    }catch(IOException e){
      e.printStackTrace();
    }
  }
  
  public final void pick(){
    Vector v=pools[GameUtil.randomInt(pools.length)];
    EventScript.dispatch(v);
  }
  
}
