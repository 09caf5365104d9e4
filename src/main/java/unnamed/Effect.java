/*
 * Base type for drawable effects: draw paints nothing unless a subclass overrides it, and the
 * static transform combines two values from 0 to 7 through a fixed table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Effect{

  /**
   * Paints nothing by default; IndexedElement overrides it to place one sprite against another.
   */
  public void draw(Graphics g,AnimatedSprite sprite,AnimatedSprite npc,int toX,int toY,int w,int h,int tt,int dir){
  }

  /**
   * Looks up i combined with direction in an 8 x 8 table. 0 is the identity on either side:
   * transform(0, d) returns d and transform(i, 0) returns i. The table is not symmetric:
   * transform(4, 5) is 2 but transform(5, 4) is 1. Each of 1, 2, 3, 4 and 7 combined with itself
   * gives 0, while 5 and 6 give 0 only with each other.
   */
  public static int transform(int i,int direction){
    switch(i){
    case 0:
      return direction;
    case 1:
      switch(direction){
      case 0:
        return i;
      case 1:
        return 0;
      case 2:
        return 3;
      case 3:
        return 2;
      case 4:
        return 5;
      case 5:
        return 4;
      case 6:
        return 7;
      case 7:
        return 6;
      }
    case 2:
      switch(direction){
      case 0:
        return i;
      case 1:
        return 3;
      case 2:
        return 0;
      case 3:
        return 1;
      case 4:
        return 6;
      case 5:
        return 7;
      case 6:
        return 4;
      case 7:
        return 5;
      }
    case 3:
      switch(direction){
      case 0:
        return i;
      case 1:
        return 2;
      case 2:
        return 1;
      case 3:
        return 0;
      case 4:
        return 7;
      case 5:
        return 6;
      case 6:
        return 5;
      case 7:
        return 4;
      }
    case 4:
      switch(direction){
      case 0:
        return i;
      case 1:
        return 6;
      case 2:
        return 5;
      case 3:
        return 7;
      case 4:
        return 0;
      case 5:
        return 2;
      case 6:
        return 1;
      case 7:
        return 3;
      }
    case 5:
      switch(direction){
      case 0:
        return i;
      case 1:
        return 7;
      case 2:
        return 4;
      case 3:
        return 6;
      case 4:
        return 1;
      case 5:
        return 3;
      case 6:
        return 0;
      case 7:
        return 2;
      }
    case 6:
      switch(direction){
      case 0:
        return i;
      case 1:
        return 4;
      case 2:
        return 7;
      case 3:
        return 5;
      case 4:
        return 2;
      case 5:
        return 0;
      case 6:
        return 3;
      case 7:
        return 1;
      }
    case 7:
      switch(direction){
      case 0:
        return i;
      case 1:
        return 5;
      case 2:
        return 6;
      case 3:
        return 4;
      case 4:
        return 3;
      case 5:
        return 1;
      case 6:
        return 2;
      case 7:
        return 0;
      }
    }
    // An i outside 0 to 7 skips every case and yields 0.
    return 0;
  }
}
