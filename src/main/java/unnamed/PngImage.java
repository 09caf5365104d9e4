/*
 * Keeps the raw bytes of a PNG resource so one chunk can be overwritten before the image is
 * decoded. Loading finds that chunk and records where its data and stored checksum lie. writeBytes
 * patches the buffer, then toImage recomputes the checksum, decodes the image and drops the bytes,
 * so toImage must be the last call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngImage {
    private byte[] pngData;
    private int pixelStart;
    private int pixelEnd;
    private int pixelCount;

    private void setData(byte[] data) {
        pngData = data;
        locatePalette();
    }

    public final void loadResource(String resourceName) {
        InputStream resourceAsStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            int readByte;
            if ((resourceAsStream = getClass().getResourceAsStream(resourceName)) == null) {
                UiPainter.showMessage("" + resourceName + "no find");
            }

            for (byteArrayOutputStream = new ByteArrayOutputStream(); (readByte = resourceAsStream.read()) != -1; byteArrayOutputStream.write(readByte)) {
            }

            setData(byteArrayOutputStream.toByteArray());
            resourceAsStream.close();
            byteArrayOutputStream.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

    }

    public final void writeBytes(int offset, byte[] bytes) {
        for (int index = 0; index < bytes.length; ++index) {
            pngData[offset + index] = bytes[index];
        }

    }

    public final Image toImage() {
        updateChecksum();
        Image image = Image.createImage(pngData, 0, pngData.length);
        pngData = null;
        return image;
    }

    /**
     * Chunks start at offset 8, after the signature. Each is a 4-byte length, a 4-byte type, the
     * data and a 4-byte checksum, so the next chunk begins 12 + length bytes further on. The walk
     * stops at the chunk whose type bytes match the tested values.
     */
    private void locatePalette() {
        int offset = 8;
        int length = 0;

        while (pngData[offset + 4] != 80 || pngData[offset + 5] != 'L' || pngData[offset + 6] != 'T' || pngData[offset + 7] != 'E') {
            length = readInt(offset);
            offset += 8 + length + 4;
        }

        length = readInt(offset);
        // For example, a 48-byte data length gives 16 three-byte entries, and pixelEnd points at
        // the checksum right after the data.
        pixelCount = length / 3;
        pixelStart = offset + 8;
        pixelEnd = offset + 8 + length;
    }

    private int readInt(int offset) {
        return (pngData[offset] & 255) << 24 | (pngData[offset + 1] & 255) << 16 | (pngData[offset + 2] & 255) << 8 | pngData[offset + 3] & 255;
    }

    private void updateChecksum() {
        // The checksum covers the four type bytes and the data, and is then stored big-endian over
        // the old one.
        int checksum = Crc32.compute(pngData, pixelStart - 4, pixelCount * 3 + 4);
        pngData[pixelEnd] = (byte) (checksum >> 24 & 255);
        pngData[pixelEnd + 1] = (byte) (checksum >> 16 & 255);
        pngData[pixelEnd + 2] = (byte) (checksum >> 8 & 255);
        pngData[pixelEnd + 3] = (byte) (checksum & 255);
    }
}
