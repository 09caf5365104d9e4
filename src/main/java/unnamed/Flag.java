package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A flag read from game data; applying it sets the matching entry
 * in the global flag table.
 */

public final class Flag {
    public short index;
    public boolean on;

    private void readFields(DataInputStream dataInputStream) {
        try {
            index = dataInputStream.readShort();
            on = dataInputStream.readBoolean();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public Flag(DataInputStream dataInputStream) {
        readFields(dataInputStream);
    }
    
    /**
     * index must lie within Display2.flags. on is stored as 1, off as 0.
     */
    public final void apply() {
        Display2.flags[index] = (on) ? (byte) 1 : (byte) 0;
    }
}
