/*
 * Reads a map object's image name, variant and mirror flag, and draws it as an animated MIDP
 * Sprite created on first draw. The frame index is stored in the Property passed in, so each cell
 * keeps its own animation state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An object placed on the map, drawn as an animated sprite.
 */

public final class MapThing {
    public Sprite sprite;
    public String name;
    public boolean mirrored;
    public byte variant;
    /**
     * Shared across all objects, so two-frame sprites step once every five such draws map-wide.
     */
    public static byte animTick;
    
    private void readFields(DataInputStream dataInputStream) {
        try {
            name = dataInputStream.readUTF();
            variant = dataInputStream.readByte();
            mirrored = dataInputStream.readBoolean();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public MapThing(DataInputStream dataInputStream) {
        readFields(dataInputStream);
    }
    
    public final void draw(Graphics g, int x, int y, Property v) {
        if (sprite == null) {
            sprite = GameUtil.createSprite("/images/mapthing/" + name, variant, 1);
            if (mirrored) {
                sprite.setTransform(Sprite.TRANS_MIRROR);
            }
        }

        // A sprite 16 pixels wider than the tile shifts 8 pixels left.
        final int px = x - (sprite.getWidth() - MapRenderer.TILE_WIDTH) / 2;
        final int py = y - (sprite.getHeight() - MapRenderer.TILE_DEPTH) - 10;

        sprite.setPosition(px, py);
        sprite.paint(g);
        // The frame is set after painting, so any change shows on the next draw.
        sprite.setFrame(v.thingFrame);

        if (sprite.getFrameSequenceLength() == 2) {
            animTick++;
            animTick %= 5;
            if (animTick == 0) {
                v.thingFrame = (byte) (v.thingFrame + 1);
            }
        } else {
            if (GameUtil.randomInt(30) == 0) {
                v.thingFrame = (byte) (v.thingFrame + 1);
            }
        }
        if (v.thingFrame >= sprite.getFrameSequenceLength()) {
            v.thingFrame = 0;
        }
    }
}
