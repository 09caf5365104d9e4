/*
 * Holds the cursor's tile coordinates and converts them to screen pixels: x through MapRenderer's
 * static isoX, y through the current game map's isoY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map cursor: the tile the camera follows.
 */
public final class Cursor {

   public Graphics graphics;
   public Game game;
   public byte x;
   public byte y;

   public Cursor(Graphics graphics, Game game) {
      this.graphics = graphics;
      this.game = game;
   }

   public final int pixelX() {
      return MapRenderer.isoX(x, y);
   }

   public final int pixelY() {
      return game.map.isoY(x, y);
   }
}
