/*
 * Loads an animated map effect from a stream (a file name, a one-byte frame count, then one short
 * delay per frame) and plays it as a blocking animation. The sprite sheet is cut into one frame
 * per delay entry. Both playback methods loop over every frame `times` times, each time redrawing
 * the scene, painting the sprite on top, flushing, sleeping the frame's delay and advancing the
 * frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

public final class MapEffect {
    public short[] delays;
    private boolean shifted;
    public Sprite sprite;

    /**
     * Only the sprite is set and delays stays null, so drawAt falls back to its 30 ms default.
     */
    public MapEffect(Sprite sp, int b) {
        this.sprite = sp;
    }

    public MapEffect(DataInputStream dis) {
        load(dis);
    }

    private void load(DataInputStream dis) {
        try {
            String fileName;
            fileName = dis.readUTF();
            // The frame count has to be read before the sprite is built, because createSprite
            // needs it to split the sheet.
            this.delays = new short[dis.readByte()];
            // Load the sprite sheet, one frame per delay entry
            this.sprite = GameUtil.createSprite(new StringBuffer().append("/images/mapeffect/").append(fileName).toString(), this.delays.length, 1);

            // Animation delays for the frames
            for (int i = 0; i < this.delays.length; i++) {
                this.delays[i] = dis.readShort();
            }

            // Only these two sheets are flagged, and drawAt then draws them 10 pixels lower.
            if (fileName.equals("emotion8.png") || fileName.equals("emotion9.png")) {
                this.shifted = true;
            } else {
                this.shifted = false;
            }
        } catch (IOException ex) {
            // Read errors are only printed, so fields read before the failure stay set and the
            // rest stay at their defaults.
            ex.printStackTrace();
        }
    }

    public final void drawCentered(int times, int x, int y) {
        // Centers the sprite over the tile and lines up its bottom with the tile depth; for
        // example, width 48, height 40, tile width 32 and depth 16 give x - 8 and y - 24.
        int startX = x - (this.sprite.getWidth() - MapRenderer.TILE_WIDTH) / 2;
        int startY = y - (this.sprite.getHeight() - MapRenderer.TILE_DEPTH);
        this.sprite.setPosition(startX, startY);

        for (int i = 0; i < times; i++) {
            for (int j = 0; j < this.delays.length; j++) {
                // The scene is repainted before each frame so the previous frame does not show
                // through.
                Game.instance.renderFrame();
                this.sprite.paint(Display2.graphics);
                Game.instance.flush();

                GameUtil.sleepMillis(this.delays[j]);
                // Sprite.nextFrame wraps past the last frame, so each repeat starts again at frame
                // 0.
                this.sprite.nextFrame();
            }
        }
    }

    public final void drawAt(int times, int x, int y) {
        // nudge it a little
        if (this.shifted) {
            this.sprite.setPosition(x, y + 10);
        } else {
            this.sprite.setPosition(x, y);
        }

        Game.instance.moving = true;

        for (int i = 0; i < times; i++) {
            // Counting the frame sequence rather than delays lets this run when delays is null.
            for (int j = 0; j < this.sprite.getFrameSequenceLength(); j++) {
                Game.instance.renderFrame();
                this.sprite.paint(Display2.graphics);
                Game.instance.flush();

                GameUtil.sleepMillis(this.delays == null ? 30 : this.delays[j]);
                this.sprite.nextFrame();
            }
        }

        Game.instance.moving = false;
    }
}
