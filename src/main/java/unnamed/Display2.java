/*
 * Acts as the game's full-screen canvas and its main control thread. It reads screen size, key
 * mode, tile sizes and state-array sizes from a startup resource, makes itself the current display
 * and gives its Graphics to the painters. It then starts a thread that runs the intro, then the
 * logo, then an endless title-menu loop that starts or continues a game. Key and pointer events
 * store one pending code in pendingKey, and getKeyStates takes it and turns it into a common code
 * set. initDisplay must finish before the thread starts, because run uses graphics.
 */
package unnamed;

import core.GameMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class Display2 extends GameCanvas implements Runnable{

  public byte keyMode;
  public static short screenWidth=176,
  screenHeight=220;
  /**
   * Starts at (176-240)/2 = -32 and is recalculated once the startup data has been read.
   */
  public static int offsetX=(screenWidth-240)/2;
  /**
   * Sizes for flags and counters come from the startup data, and loadLevel zeroes both arrays
   * before each new game.
   */
  public static byte flags[];
  public static short counters[];
  public static boolean debugMode;
  public static Graphics graphics;
  public static Display2 instance;
  public Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
  public static PngImage pngImage=new PngImage();
  public static MapDataLoader mapLoader=new MapDataLoader();
  public static String saveName="richman";
  public int pendingKey;
  public int keyCounter=0;
  /**
   * Each row is {left, top, right, bottom} with inclusive bounds; pointerReleased tests only rows
   * 0 and 1.
   */
  public short touchZones[][]={
    {
      0,300,33,320    }
    ,
    {
      216,309,240,320    }
    ,
    {
      0,0,33,20    }
    ,
    {
      216,0,240,11
    }
  };

  /**
   * Fullscreen, sharing and key setup happen before the game thread can draw anything.
   */
  public Display2(){
    super(false);
    initDisplay();
    (new Thread(this)).start();
  }
  
  private void initDisplay(){
    readInitData();
    setFullScreenMode(true);
    Display.getDisplay(GameMIDlet.instance).setCurrent(this);
    graphics=getGraphics();
    instance=this;
    UiPainter.setGraphics(graphics);
    GameUtil.setGraphics(graphics);
    graphics.setClip(0,0,screenWidth,screenHeight);
    graphics.setFont(font);
  }
  
  /**
   * Reports the configured size, not the physical canvas, so layout code follows the startup data.
   */
  public final int getWidth(){
    return screenWidth;
  }
  
  public final int getHeight(){
    return screenHeight;
  }
  
  /**
   * Record order: width short, height short, key mode, four tile bytes, one skipped byte, two int
   * array sizes, a boolean, then a UTF string that is read and ignored. If reading fails, the
   * fields read so far keep their new values and the rest keep their old ones.
   */
  private void readInitData(){
    try{
      DataInputStream datainputstream=new DataInputStream(getClass().getResourceAsStream("/file/initdata"));
      screenWidth=datainputstream.readShort();
      screenHeight=datainputstream.readShort();
      offsetX=(screenWidth-240)/2;
      keyMode=datainputstream.readByte();
      MapRenderer.TILE_WIDTH=datainputstream.readByte();
      MapRenderer.TILE_HEIGHT=datainputstream.readByte();
      MapRenderer.LAYER_GAP=datainputstream.readByte();
      MapRenderer.TILE_DEPTH=datainputstream.readByte();
      datainputstream.readByte();
      flags=new byte[datainputstream.readInt()];
      counters=new short[datainputstream.readInt()];
      debugMode=datainputstream.readBoolean();
      // The stored flag is still read so the stream stays aligned, but the debug keys in TitleMenu
      // stay off.
      debugMode=false;
      datainputstream.readUTF();
      datainputstream.close();
    }catch(Exception exception){
      exception.printStackTrace();
    }
  }

  public final void run(){
    IntroScreen  intro;
    (intro=new IntroScreen(this,graphics)).runLoop();
    if(intro.musicSetting==0){
      GameUtil.soundEnabled=false;
    }
    (new LogoScreen(this,graphics)).show();
    // TitleMenu.show returns only 0 (new game) or 1 (continue); the loop goes back to the title
    // after each game ends.
    for(;;){
      switch((new TitleMenu(this,graphics)).show()){
      case 0:
        loadLevel(0);
        break;
      case 1:
        continueGame();
      }
    }
  }

  /**
   * Runs the map named "map" plus the number, so level 0 loads "map0"; runGame blocks until the
   * game ends.
   */
  private static void loadLevel(int levelNumber){
    for(int i = 0;i < flags.length;i++)
      flags[i] = 0;
    for(int j = 0;j < counters.length;j++)
      counters[j] = 0;
    (new Game("map" + levelNumber,instance,graphics,false)).runGame();
    System.gc();
  }
  
  private static void continueGame(){
    // With no saved record a message is shown and control goes back to the title menu.
    if(!GameUtil.recordStoreExists(saveName))     {
      UiPainter.showMessage("沒有存檔");
      return;
    }
    (new Game(instance, graphics)).runGame();
    System.gc();
  }
  
  public final void clearKey(){
    pendingKey=0;
  }
  
  /**
   * Lets a key through only one call after it is seen. Example: keyCounter=5 and a key is pending,
   * so this returns true with keyCounter reset to 0 and getKeyStates returns 0. On the next call
   * 0>0 fails, so the key is read.
   */
  private boolean pollReady(){
    if(keyCounter++>0){
      if(pendingKey!=0)
        keyCounter=0;
      return true;
    }else{
      return false;
    }
  }
  
  // 依機型按鍵模式把原始鍵值換成統一的鍵值
  public final int getKeyStates(){
    GameUtil.sleepMillis(1);
    if(pollReady())
      return 0;
    else{
      int k;
      // Uses the same lock as keyPressed so that no key is lost between the read and the clear.
      synchronized(this){
        k=pendingKey;
        pendingKey=0;
      }
      
      // Modes 0 and 2 pass -1..-7 through unchanged; any other code drops to the digit mapping
      // below.
      if((keyMode==0)||(keyMode==2))
        switch (k) {
        default:
          break;

        case -1:
          return -1;
        case -2:
          return -2;
        case -3:
          return -3;
        case -4:
          return -4;
        case -5:
          return -5;
        case -6:
          return -6;
        case -7:
          return -7;
        }
      else if(keyMode==1){
        switch (k) {
        default:
          break;

        case -1:
          return -1;
        case -2:
          return -3;
        case -5:
          return -4;
        case -6:
          return -2;
        case -20:
          return -5;
        case -21:
          return -6;
        case -22:
          return -7;
        }
      }else if(keyMode==3){
        // At a height of 204 the two codes -6 and -7 are swapped before the direct mapping is
        // used.
        if(screenHeight==204)
          switch (k) {
          default:
            break;

          case -7:
            return -6;
          case -6:
            return -7;
          }
        switch (k) {
        default:
          break;

        case -1:
          return -1;
        case -2:
          return -2;
        case -3:
          return -3;
        case -4:
          return -4;
        case -5:
          return -5;
        case -6:
          return -6;
        case -7:
          return -7;
        }
      }else if(keyMode==5){
        // Mode 5 uses -21/-22 for -6/-7 on 320-high screens and the mode-1 table on other heights.
        // Mode 4 uses only the digit mapping.
        if(screenHeight==320)
          switch (k) {
          default:
            break;

          case -1:
            return -1;
          case -2:
            return -2;
          case -3:
            return -3;
          case -4:
            return -4;
          case -5:
            return -5;
          case -21:
            return -6;
          case -22:
            return -7;
          }
        else
          switch (k) {
          default:
            break;

          case -1:
            return -1;
          case -2:
            return -3;
          case -5:
            return -4;
          case -6:
            return -2;
          case -20:
            return -5;
          case -21:
            return -6;
          case -22:
            return -7;
          }

      }
      // The MIDP number-key codes for 2, 8, 4, 6 and 5 act as up, down, left, right and select
      // (-1, -2, -3, -4, -5). Other codes, such as 35 and 42, are returned unchanged.
      switch (k) {
      case 50:
        return -1;
      case 52:
        return -3;
      case 53:
        return -5;
      case 54:
        return -4;
      case 56:
        return -2;
      default:
        return k;
      }
    }
  }

  /**
   * A newer key replaces one that has not yet been delivered, so only the last one is kept.
   */
  public final synchronized void keyPressed(int i){
    pendingKey=i;
  }

  public final synchronized void keyRepeated(int i){
    pendingKey=i;
  }

  /**
   * Example: a release at (10,310) falls inside zone 0 and gives -6. This writes pendingKey
   * without the lock.
   */
  public final void pointerReleased(int x, int y){
    if((x >= touchZones[0][0]) && (x <= touchZones[0][2]) && (y >= touchZones[0][1]) && (y <= touchZones[0][3])){
      pendingKey=-6;
    }
    if((x >= touchZones[1][0]) && (x <= touchZones[1][2]) && (y >= touchZones[1][1]) && (y <= touchZones[1][3])){
      pendingKey=-7;
    }
  }
  
}
