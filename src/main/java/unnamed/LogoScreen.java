/*
 * Draws a centred logo sprite with a white layer over it that fades out over fadeSteps frames
 * while a logo tune plays, then stops and releases the music player. show repeats drawLogo until
 * finished is set, which happens at the end of the first drawLogo pass, so the fade runs once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class LogoScreen {
  private Sprite logoSprite;

  public Graphics graphics;

  public byte fadeSteps;

  private long delay;

  private boolean finished;

  public LogoScreen(Display2 e,Graphics g){
    fadeSteps=30;
    graphics=g;
    delay=33L;
    loadLogo();
  }

  private void loadLogo(){
    try{
      logoSprite=GameUtil.createSprite("/images/title/auerlogo.png",1,1);
      logoSprite.setPosition(GameUtil.centerX(logoSprite.getWidth()),GameUtil.centerY(logoSprite.getHeight()));
      System.gc();
    }catch(Exception exception){
      System.err.println("Failed loading images!");
    }
  }

  public final void show()    {
    while(!finished){       
      drawLogo(graphics);
      try{
        Thread.sleep(delay);
      }catch(InterruptedException ie){
      }
    }
  }

  private void drawLogo(Graphics graphics){
    // Opaque white; the top byte is the alpha value that drawRGB uses when processAlpha is true.
    int alpha = 0xffffffff;
    int rgbbuffer[] = new int[Display2.screenWidth];
    GameUtil.playMusic("/logo.mid", 1);
    for (int loops = 0; loops < fadeSteps; loops++) {         
      logoSprite.paint(graphics);

      // Refills the row buffer only when alpha has changed since the last frame.
      if (rgbbuffer[0] != alpha) {
        for (int i = rgbbuffer.length - 1; i >= 0; i--) {
          rgbbuffer[i] = alpha; 
        }
      }

      // One buffer row is drawn for every clip line, covering the logo with the current tint.
      for (int i = 0; i < graphics.getClipHeight(); i++) {
        graphics.drawRGB(rgbbuffer, 0, rgbbuffer.length, 0, i, graphics.getClipWidth(), 1, true); 
      }

      Display2.instance.flushGraphics();
      GameUtil.sleepMillis(30);
      // The arithmetic shift keeps the sign, so with 30 steps 0xFFFFFFFF gives -1-8=-9, which is
      // 0xF7FFFFFF. Alpha drops by 8 each frame and reaches 23 (0x17) on the last frame.
      alpha = ((alpha >> 24) - 255 / fadeSteps) << 24 | 0xffffff;
    }

    finished = true;
    GameUtil.sleepMillis(500);
    GameUtil.stopMusic();
    GameUtil.releasePlayer();
  }
}
