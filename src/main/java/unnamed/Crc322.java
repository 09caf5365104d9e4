/*
 * Computes a table-driven CRC over a byte range. checksum inverts the result of updateCrc, which
 * starts from all ones, builds the shared 256-entry table on first use, and folds in one byte per
 * step.
 */
package unnamed;

public final class Crc322 {
   private static int[] crcTable;

   private static void buildCrcTable() {
      crcTable = new int[256];

      // Each entry is byte n shifted right eight times, with the fixed constant XORed in whenever
      // the bit shifted out is 1.
      for(int n = 0; n < 256; ++n) {
         int c = n;

         for(int k = 0; k < 8; ++k) {
            if ((c & 1) == 1) {
               c = -306674912 ^ c >>> 1;
            } else {
               c >>>= 1;
            }
         }

         crcTable[n] = c;
      }

   }

   private static int updateCrc(byte[] buf, int off, int len) {
      int c = -1;
      if (crcTable == null) {
         buildCrcTable();
      }

      for(int n = off; n < len + off; ++n) {
         // Sign extension of buf[n] does no harm here, because only the low 8 bits of the XOR pick
         // the table entry.
         c = crcTable[(c ^ buf[n]) & 255] ^ c >>> 8;
      }

      return c;
   }

   public static int checksum(byte[] buf, int offset, int length) {
      return ~updateCrc(buf, offset, length);
   }
}
