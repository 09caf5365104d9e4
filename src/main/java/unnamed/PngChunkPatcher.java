/*
 * Copies new bytes into a PNG byte array, finds its PLTE chunk, rewrites that chunk's CRC, and
 * decodes the array into an Image. embedBytes must run before toImage, because it sets imageData
 * and the palette offsets that fixChecksum reads. toImage then sets imageData to null, so each
 * further decode needs another embedBytes call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngChunkPatcher {
   private byte[] imageData;
   private int dataOffset;
   private int chunkEnd;
   private int colorCount;

   private void setData(byte[] data) {
      imageData = data;
      locatePaletteChunk();
   }

   /**
    * target is changed in place and kept as the image data, so source must fit inside it from
    * offset onward.
    */
   public final void embedBytes(byte[] target, int offset, byte[] source) {
      for(int i = 0; i < source.length; ++i) {
         target[offset + i] = source[i];
      }

      setData(target);
   }

   public final Image toImage() {
      fixChecksum();
      Image image = Image.createImage(imageData, 0, imageData.length);
      imageData = null;
      return image;
   }

   private void locatePaletteChunk() {
      // Each chunk holds 4 length bytes, 4 type bytes, its data and 4 CRC bytes, so the next chunk
      // starts 12 bytes past the data length. The loop has no bound, so the array must contain a
      // PLTE chunk.
      int currentPos;
      // skip the PNG signature, then walk the chunks until the PLTE chunk
      for(currentPos = 8; imageData[currentPos + 4] != 80 || imageData[currentPos + 5] != 76 || imageData[currentPos + 6] != 84 || imageData[currentPos + 7] != 69; currentPos += 8 + readChunkLength(currentPos) + 4) {
      }

      int paletteSize = readChunkLength(currentPos);
      // For a 768-byte palette whose chunk starts at 33, colorCount is 256, dataOffset is 41 and
      // chunkEnd is 809, where the CRC field begins.
      colorCount = paletteSize / 3;
      dataOffset = currentPos + 8;
      chunkEnd = currentPos + 8 + paletteSize;
   }

   /**
    * Reads 4 bytes big-endian, masking each one so that it is not sign-extended.
    */
   private int readChunkLength(int pos) {
      return (imageData[pos] & 255) << 24 | (imageData[pos + 1] & 255) << 16 | (imageData[pos + 2] & 255) << 8 | imageData[pos + 3] & 255;
   }

   private void fixChecksum() {
      // CRC over the chunk type and palette data
      int calculatedCRC = Crc322.checksum(imageData, dataOffset - 4, colorCount * 3 + 4);
      // With the numbers above, the CRC covers 772 bytes from offset 37 and is stored big-endian
      // at bytes 809 to 812.
      imageData[chunkEnd] = (byte)(calculatedCRC >> 24 & 255);
      imageData[chunkEnd + 1] = (byte)(calculatedCRC >> 16 & 255);
      imageData[chunkEnd + 2] = (byte)(calculatedCRC >> 8 & 255);
      imageData[chunkEnd + 3] = (byte)(calculatedCRC & 255);
   }
}
