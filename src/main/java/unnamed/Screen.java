package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps the game canvas and its graphics.
 */

public class Screen {

    /**
     * This is a thin pass-through. Key and flush behaviour come from Display2.
     */
    public Graphics graphics;
    public Display2 canvas;

    public Screen(Display2 canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public final void flush() {
        canvas.flushGraphics();
    }

    public final int getKeyStates() {
        return canvas.getKeyStates();
    }

    public final void clearKey() {
        canvas.clearKey();
    }
}
