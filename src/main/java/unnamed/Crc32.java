package unnamed;

/**
 * Class used in Crc32 calculations.
 */

public final class Crc32 {

    private static int[] table;

    /**
     * Fill the crc32 table.
     */
    private static void buildTable() {
        table = new int[256];
        for(int i = 0; i < 256; i++) {
            int c = i;
            for(int k = 0; k < 8; k++) {
                c = ((c & 1) == 1) ?  (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
            }
            table[i] = c;
        }
    }

    /**
     * Update the Crc32 over len bytes of buf starting at offset.
     */
    private static int updateCrc(final byte[] buf, int offset, int len) {
        int c = 0xFFFFFFFF;

        if (table == null) {
            buildTable();
        }

        for(int n = offset; n < len + offset; n++) {
            c = table[(c ^ buf[n]) & 255] ^ (c >>> 8);
        }
        return c;
    }

    /**
     * Compute the CRC32 value for the sourceData byte[] buffer.
     * @return Crc32.
     */
    public static int compute(byte[] sourceData, final int offset, final int length) {
        return ~updateCrc(sourceData, offset, length);
    }
}
