/*
 * Holds a single public byte that callers read and write directly.
 */
package unnamed;

public final class ByteHolder {

   public byte value;

   public ByteHolder(byte first, byte second) {
   }
}
