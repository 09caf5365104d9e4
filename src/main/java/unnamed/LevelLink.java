/*
 * Reads a link record from a stream, made of a UTF target name followed by two ignored bytes;
 * enter then swaps the game's map for a new MapRenderer of that target and plays its background.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Kindoff a warp-zone point class.
 * 
 */

public final class LevelLink {
    
    public String target;
    
    public LevelLink(DataInputStream dataInputStream) {
        readFields(dataInputStream);
    }
    
    private void readFields(DataInputStream dataInputStream) {
        try {
            target = dataInputStream.readUTF();
            dataInputStream.readByte(); // unused
            dataInputStream.readByte(); // unused
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // transition
    public final void enter() {
        Game.instance.map = new MapRenderer(target, Game.instance, Game.instance.graphics);
        Game.instance.map.playBackground();
    }
}
