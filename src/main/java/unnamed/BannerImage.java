/*
 * Reads a banner record (image name, y position, mode byte) from a stream, then on showImage
 * either sets a horizontally centered sprite of that image as the game's overlay or clears the
 * overlay.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BannerImage {
  public String imageName;
  public int posY;
  public byte imageMode;

  public BannerImage(DataInputStream thestream) {
    // Stays the name if readUTF fails, since the exception is only printed.
    this.imageName = "";
    this.readFields(thestream);
  }

  private void readFields(DataInputStream thestream) {
    try {
      this.imageName = thestream.readUTF();
      this.posY = thestream.readInt();
      this.imageMode = thestream.readByte();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    }
  }

  public final void showImage() {
    // Mode 0 becomes case 1 and shows the banner, mode 1 becomes case 2 and clears it; other modes
    // leave the overlay unchanged.
    switch (this.imageMode+1) {
      case 1:
        //image 크기만큼의 sprite를 만들고 image를 set
        final Image image = GameUtil
            .loadImage((Display2.screenWidth == 176?"/images/showimage/176":"/images/showimage/")+this.imageName);
        Sprite bannerSprite = new Sprite(image);

        final int sx = GameUtil.centerX(image.getWidth());// x축 가운데로 정렬한다.
        bannerSprite.setPosition(sx, this.posY);

        Game.instance.overlaySprite = bannerSprite;
        return;
      case 2:
        Game.instance.overlaySprite = null;
        return;
    }
  }
}
