package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Wraps the game canvas and its graphics.
 */

public class Screen {

    public Graphics graphics;
    public Display2 canvas;

    public Screen(Display2 canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public final void flush() {
        ((GameCanvas) canvas).flushGraphics();
    }

    public final int getKeyStates() {
        return canvas.getKeyStates();
    }

    public final void update() {
        canvas.clearKey();
    }
}
