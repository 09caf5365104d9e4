/*
 * Loads one map event from a stream: a target mode, a cell position, an area id and a list of
 * tagged actions. Tags 0, 1 and 5 build objects that read their own data; tags 2 to 4 store marker
 * strings. apply picks the target cells by mode and then runs every action, in order, on each
 * target.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MusicEvent{
  public byte mode,
  x,
  y,
  area;
  public Vector actions;

  public MusicEvent(DataInputStream dis){
    actions=new Vector();
    load(dis);
  }

  private void load(DataInputStream  dis){
    try{
      mode=dis.readByte();
      x =dis.readByte();
      y =dis.readByte();
      area =dis.readByte();
      // The count is a signed byte, so a negative value reads no actions. An unknown tag adds
      // nothing and reads no data for itself.
      byte len= dis.readByte();
      for(int a= 0;a<len;a++)   {
        switch(dis.readByte()){
        case 0:this.actions.addElement(new SwitchOperation(dis));
          break;
        case 1:this.actions.addElement(new IntAction(dis));
          break;
        case 2:this.actions.addElement("強制拍賣");
          break;
        case 3:this.actions.addElement("閃爍");
          break;
        case 4:this.actions.addElement("移動焦點");
          break;
        case 5: this.actions.addElement(new WidgetRef(dis));
        }
      }
    }catch(IOException ioe){
      // Any actions parsed before the error stay in the list.
      ioe.printStackTrace();
    }
  }

  public final void apply(){
    Vector v=selectTargets();
    for(int i=0;i<v.size();i++){
      Property p=(Property)v.elementAt(i);
      for(int j=0;j<actions.size();j++){  
        if(actions.elementAt(j) instanceof SwitchOperation){
          ((SwitchOperation)actions.elementAt(j)).applyTo(p);
        }else if(actions.elementAt(j) instanceof IntAction){
          ((IntAction)actions.elementAt(j)).apply(p);
        }else if(actions.elementAt(j) instanceof WidgetRef){
          // The widget position comes from this event's own x,y plus the camera offset, not from
          // the target, so each target activates it at the same point.
          int x1=MapRenderer.isoX(x,y)+Game.cameraX;
          int y1=Game.instance.map.isoY(x,y)+Game.cameraY;
          ((WidgetRef)actions.elementAt(j)).activate(x1,y1);
        }else if((actions.elementAt(j) instanceof String)
        &&!(((String)actions.elementAt(j)).equals("強制拍賣"))){
          // Marker strings are skipped by apply only when they are the tag-2 marker; the other two
          // markers either flash the target cell or move the view to it.
          if(actions.elementAt(j).equals("閃爍"))
            Game.instance.map.flashCell(p.x,p.y);
          else if(actions.elementAt(j).equals("移動焦點"))
            Game.instance.renderAndWait(p.x,p.y);
        }
      }
    }
  }

  /**
   * Mode 0 gives the current player's cell's linked property, if there is one. Mode 1 gives the
   * cell at x,y. Mode 2 gives every cell whose linked property has this area. Mode 3 gives every
   * cell whose own area matches. Any other mode gives an empty list, so apply does nothing.
   */
  private Vector selectTargets(){
    Vector v=new Vector();
    if(mode==0){
      NpcCharacter p=Game.instance.getCurrentPlayer();
      int cellIndex=Game.instance.map.cellIndex(p.tileX,p.tileY);
      if(Game.instance.map.cells[cellIndex].linkedProperty!=null)
        v.addElement(Game.instance.map.cells[cellIndex].linkedProperty);
    }else if(mode==1){
      v.addElement(Game.instance.map.cells[Game.instance.map.cellIndex(x,y)]);
    }else if(mode==2){
      for(int i=0;i<Game.instance.map.cells.length;i++){
        Property p=Game.instance.map.cells[i];
        if((Game.instance.map.cells[i].linkedProperty!=null)
        &&(Game.instance.map.cells[i].linkedProperty.area==area))
          v.addElement(p);
      }
    }else if(mode==3){
      for(int i=0;i<Game.instance.map.cells.length;i++){
        Property p=Game.instance.map.cells[i];
        if(area !=p.area)  continue;
        v.addElement(p);
      }
    }
    return v;
  } 
  
}
