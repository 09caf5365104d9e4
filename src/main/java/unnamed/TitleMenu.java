/*
 * Shows the title screen: the title image fades in, then a loop draws a six-frame menu sprite
 * between two arrows. Left and right move the choice in a circle. Select on items 0 or 1 returns
 * the index to Display2.run, which starts a new game or continues. Items 2 to 5 open volume
 * settings, credits, help, or quit, after which the menu carries on. In debug mode, '#' cycles the
 * screen size and '*' cycles the key mode.
 */
package unnamed;

import core.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TitleMenu extends Screen{
  public int selected=0;

  public TitleMenu(Display2 d,Graphics g){
    super(d,g);
  }

  /**
   * handleFrame returns only true, from the select case, so this loop body runs once.
   */
  public final int show(){
    while(!handleFrame());
    System.gc();
    return selected;
  }

  private boolean handleFrame(){
    int i,a;
    Image image=loadTitleImage();
    // The mask alpha goes 255, 230, ... 80 over the 8 frames, since each step is (a>>24)-25 moved
    // back into the top byte.
    a=0xFF000000;
    // 黑色遮罩逐步淡出
    for(i=0;i<8;i++){
      graphics.drawImage(image,GameUtil.centerX(image.getWidth()), Display2.screenHeight-image.getHeight(),0);
      UiPainter.drawBufferedRows(graphics, UiPainter.pixelBuffer,a);
      flush();
      GameUtil.sleepMillis(20);
      a=(a>>24)-25;
      a=a<<24;
    }
    GameUtil.playMusic("open_title.mid",-1);
    Sprite menu=GameUtil.createSprite("/images/title/menu.png",1,6);
    Sprite arrow=GameUtil.createSprite("/images/title/arrow.png",2,1);
    boolean arrowToLeft=false,
    arrowToRight=false;
    // Other widths leave the menu at the sprite's default position.
    if(Display2.screenWidth==176){
      menu.setPosition(71,159);
    }else if(Display2.screenWidth==240){
      menu.setPosition(134,232);
    }
    // Drops any key pressed during the fade so that it cannot change the first selection.
    clearKey();
    for(;;){
      graphics.drawImage(image,GameUtil.centerX(image.getWidth()), Display2.screenHeight-image.getHeight(),0);
      menu.setFrame(selected);
      menu.paint(graphics);
              
      arrow.setFrame(0);
      // Each offset flag lasts one frame. Example with arrow width 12: the left arrow is at
      // menuX-8 instead of menuX-12, and the right arrow is at menuX+menuW+4 instead of
      // menuX+menuW.
      if(arrowToLeft){
        arrow.setPosition(menu.getX()-arrow.getWidth()*2/3,menu.getY()+2);
        arrowToLeft=false;
      }else{
        arrow.setPosition(menu.getX()-arrow.getWidth(), menu.getY()+2);
      }
      arrow.paint(graphics);
              
      arrow.setFrame(1);
      if(arrowToRight){
        arrow.setPosition(menu.getX()+menu.getWidth()+arrow.getWidth()/3, menu.getY()+2);
        arrowToRight=false;
      }else{
        arrow.setPosition(menu.getX()+menu.getWidth(), menu.getY()+2);
      }
      arrow.paint(graphics);
              
      // The codes handled here match the common set produced by Display2.getKeyStates: -3 left, -4
      // right, -5 select, and raw 35 and 42.
      switch(getKeyStates()){
      case -3:
        selected--;
        // The selection wraps within the six menu frames, 0..5.
        if(selected<0)  selected=5;
        arrowToLeft=true;
        break;
      case -4:
        selected++;
        if(selected>5)  selected=0;
        arrowToRight=true;
        break;
      case -5:
        if(selected<=1) return true;
        switch(selected){
        case 5:
          GameMIDlet.instance.quit();
          break;  
        case 4:
          GameUtil.showHelp();
          break;
        case 3:
          showCredits();
          break;
        case 2:
          UiPainter.showVolumeSettings();
        }
        break;
      case 35:{
        if(Display2.debugMode){
          // Cycles 128, 176, 240 and back to 128; any other width is left as it is. Example: 128
          // gives offsetX (128-240)/2 = -56.
          if(Display2.screenWidth==128){
            Display2.screenWidth=176;
            Display2.screenHeight=220;
          }else if(Display2.screenWidth==176){
            Display2.screenWidth=240;
            Display2.screenHeight=320;
          }else if(Display2.screenWidth==240){
            Display2.screenWidth=128;
            Display2.screenHeight=128;
          }
          Display2.offsetX=(Display2.screenWidth-240)/2;
        }
        break;
      }case 42:
        if(Display2.debugMode){
          Display2.instance.keyMode++;
          // Cycles modes 0..4; a mode 5 from the startup data goes to 6%5=1.
          Display2.instance.keyMode%=5;
          System.out.println(Display2.instance.keyMode);
        }
        break;
      }
      flush();
      GameUtil.sleepMillis(30);/**
       一帧的时间就是这次繪製和下次繪製之間的时间
       */
    }
  }

  /**
   * Each insert at index 0 pushes the earlier ones down, so the final top order is three blanks,
   * vendor, name, version, the two fixed contact lines, a blank, and then the lines of maker.txt.
   */
  private static void showCredits(){
    Vector text;
    text=GameUtil.readResourceLines("maker.txt");
    text.insertElementAt("",0);
    text.insertElementAt("000-0-0000-0000",0);
    text.insertElementAt("www.gamestudio.example",0);
    text.insertElementAt("版本:"+GameMIDlet.instance.getAppProperty("MIDlet-Version"),0);
    text.insertElementAt("名稱:"+GameMIDlet.instance.getAppProperty("MIDlet-Name"),0);
    text.insertElementAt("廠商:"+GameMIDlet.instance.getAppProperty("MIDlet-Vendor"),0);
    text.insertElementAt("",0);
    text.insertElementAt("",0);
    text.insertElementAt("",0);
    UiPainter.showScrollingText(text);
  }

  private static Image loadTitleImage(){
    // The 176 image is the fallback for unknown widths; for the three known widths it is replaced
    // by a second load.
    Image image=GameUtil.loadImage("/images/title/title176.png");
    String p="";
    switch(Display2.screenWidth){
    case 128:
      p="/images/title/title128.png";
      break;
    case 176:
      p="/images/title/title176.png";
      break;
    case 240:
      p="/images/title/title.png";
      break;
    default:
      return image;
    }
    image=GameUtil.loadImage(p);
    return image;
  }

}
