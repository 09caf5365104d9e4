/*
 * An effect read from a stream as a byte kind and a short frame. It draws the second sprite at
 * that frame, placed against the first sprite's box and turned by the combined transform.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class IndexedElement extends Effect {
  public byte kind;
  public short frame;
  
  public IndexedElement(DataInputStream datainputstream){
    load(datainputstream);
  }
  
  /**
   * A read failure is only printed and leaves unread fields at 0, so frame 0 still draws.
   */
  private void load(DataInputStream datainputstream){
    try{
      kind = datainputstream.readByte();
      frame = datainputstream.readShort();
    }catch(Exception exception){
      exception.printStackTrace();
    }
  }
  
  public final void draw(Graphics g,AnimatedSprite sprite1,AnimatedSprite sprite2,int toX,int toY,int w,int h,int tt,int tr){
    if((sprite1==null)||(sprite2==null)||(frame<0)){
      return;
    }
    short sourceW=sprite1.width;
    short sourceH=sprite1.height;
    short targetW=sprite2.width;
    short targetH=sprite2.height;
    int x=toX+w;
    int y=toY+h;
    // Cases 1 to 3 take the offsets from sprite1's far edge minus sprite2's size; cases 4 to 7
    // swap w with h. Example, case 3, sprite1 40x30, sprite2 10x8, toX 100, toY 50, w 5, h 3: x =
    // 125, y = 69.
    switch(tt){
    case 1:x=toX+w;
      y=(toY+sourceH-h)-targetH;
      break;
    case 2:x=(toX+sourceW-w)-targetW;
      y=toY+h;
      break;
    
    case 3:x=(toX+sourceW-w)-targetW;
      y=(toY+sourceH-h)-targetH;
      break;
    case 4:x=toX+h;
      y=toY+w;
      break;
    case 5:x=(toX+sourceH-h)-targetW;
      y=toY+w;
      break;
    case 6:x=toX+h;
      y=toY+sourceW-w-targetH;
      break;
    case 7:x=(toX+sourceH-h)-targetW;
      y=(toY+sourceW-w)-targetH;
      break;
    }
    sprite2.frameIndex=frame;
    sprite2.transform=Effect.transform(tr,tt);
    sprite2.paintAt(g,x,y);
  }
}
