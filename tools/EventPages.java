import java.io.IOException;

/**
 * The event pages: /file/eventpage/N (tile events) and /file/dataeventpage/N (map triggers and
 * chained scripts), each a byte count and the events, every event its kind byte and then the
 * fields its reader reads (EventScript.readEvent).
 */
public class EventPages extends GameData {

    // per map: {dataeventpage, mode}; modes 0 random after landing, 1 every step, 2 human's turn, 3 round end
    static final int[][][] TRIGGERS = {
        {{0, 0}},
        {{0, 0}},
        {{0, 0}},
    };

    static void write() throws IOException {
        for (int m = 0; m < 3; m++) {
            for (int e = 0; e <= 3; e++) {
                save("file/eventpage/" + (10 * m + e), page(dialog("事件" + m + "-" + e, "face02.png")));
            }
        }
        save("file/dataeventpage/0", page(dialog("隨機事件", "face01.png")));
    }

    static byte[] page(byte[]... events) {
        return list(events);
    }

    static byte[] list(byte[]... events) {
        return bytes(b(events.length), bytes((Object[]) events));
    }

    // 1: text dialog; ranges {colour, from, to}
    static byte[] dialog(String text, String face, int[]... ranges) {
        byte[] r = new byte[0];
        for (int[] range : ranges) r = bytes(r, range[0], range[1], range[2]);
        return bytes(b(1), b(ranges.length), r, text, face, b(2), true, b(1));
    }
}
