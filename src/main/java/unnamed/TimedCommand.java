/*
 * Reads a kind byte and an int tick value, and execute runs the matching screen fade with the
 * value divided by 30.
 */
package unnamed;

import java.io.DataInputStream;

public final class TimedCommand {
    // 0: Outward fade, 1: Inward fade
    public byte kind;

    // Tick number * 30
    public int ticks;

    public TimedCommand(DataInputStream dis) {
        load(dis);
    }

    private void load(DataInputStream dis) {
        try {
            this.kind = dis.readByte();
            this.ticks = dis.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void execute() {
        switch (this.kind) {
            case 0: // Outward (fade out)
                // For example, 90 ticks passes 3; kinds other than 0 and 1 do nothing.
                UiPainter.fadeOut(this.ticks / 30);
                break;

            case 1: // Inward (fade in)
                UiPainter.fadeIn(this.ticks / 30);
                break;
        }
    }
}
