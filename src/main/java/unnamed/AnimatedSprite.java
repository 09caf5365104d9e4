/*
 * Loads a layered, timed sprite from a binary resource and draws its current step, optionally as a
 * recoloured silhouette. The static load opens the stream, the constructor reads frame images,
 * effects, layers and named timelines, and then setSequence picks a timeline. Each timeline step
 * is four shorts: a layer index, an x offset, a y offset and a transform. frameIndex selects the
 * step, and advance or advanceIfDue move it forward, using the layer's typeCode as the step's
 * duration. paintAt draws that layer either directly or through an off-screen buffer that is then
 * recoloured with maskColor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {

    public short width;
    public short height;
    public Frame[] frames;
    /**
     * Drawable layers; the first short of a timeline step indexes this array.
     */
    public SpriteLayer[] sequences;
    /**
     * Slots whose type code is not 0 or 1 stay null.
     */
    public Effect[] actions;
    public boolean visible;
    public boolean clipping;
    /**
     * Replaces every non-transparent buffered pixel when blending is off, or is ORed (mode 0) or
     * ANDed (mode 1) into it; the default opaque white gives a white silhouette.
     */
    public int maskColor;
    public int offsetX;
    public int offsetY;

    public int frameIndex;
    public boolean blendEnabled;
    public byte blendMode;

    /**
     * Active timeline; choosing a stored animation makes this the same array as that frameData
     * row, not a copy.
     */
    public short[] currentFrame;
    public short[][] frameData;

    public int elapsed;
    public byte currentAnim;
    /**
     * Sized from the stream but not filled by this class.
     */
    public AnimatedSprite[] children;

    /**
     * With buffered set, a layer goes through the off-screen buffer when it is solid or dirty is
     * set; otherwise it is drawn straight to the target.
     */
    public boolean buffered;
    public boolean dirty;
    public Image buffer;
    public Graphics bufferGraphics;

    public int transform;

    public int[] pixels;

    /**
     * Defaults are set before reading, so a read that fails before the size keeps 100x100.
     */
    private AnimatedSprite(DataInputStream dataInputStream, String currentDir, boolean packed) {
        this.width = 100;
        this.height = 100;
        this.maskColor = 0xFFFFFFFF;
        this.visible = true;
        this.buffered = true;
        this.transform = 0;
        this.elapsed = 0;
        readData(dataInputStream, currentDir, packed);
        setSequence(-1);
    }

    /**
     * Fields are read in a fixed order; an IOException is printed and the fields not yet read keep
     * their defaults or stay null.
     */
    private void readData(DataInputStream dataInputStream, String currentDir, boolean packed) {
        try {
            width = dataInputStream.readShort();
            height = dataInputStream.readShort();
            frames = new Frame[dataInputStream.readByte()];

            for (int i = 0; i < frames.length; i++) {
                if (packed) {
                    // Frame ids are read as ints and turned into decimal names; for example, 12
                    // loads frame "12" from currentDir.
                    frames[i] = Frame.loadPacked(String.valueOf(dataInputStream.readInt()), currentDir);
                } else {
                    frames[i] = Frame.load(String.valueOf(dataInputStream.readInt()), currentDir);
                }
            }

            actions = new Effect[dataInputStream.readShort()];

            for (int i = 0; i < actions.length; i++) {
                switch (dataInputStream.readByte()) {
                    default:
                        break;
                    case 0:
                        actions[i] = new ImagePart(dataInputStream);
                        break;
                    case 1:
                        actions[i] = new IndexedElement(dataInputStream);
                        break;
                }
            }

            sequences = new SpriteLayer[dataInputStream.readShort()];
            for (int i = 0; i < sequences.length; i++) {
                sequences[i] = new SpriteLayer(dataInputStream);
            }
            clipping = dataInputStream.readBoolean();

            byte animCount = dataInputStream.readByte();

            if (animCount > 0) {
                frameData = new short[animCount][];

                for (int i = 0; i < animCount; i++) {
                    // The animation name is read only to move past it.
                    dataInputStream.readUTF(); // skipped
                    
                    short[] anim;
                    short animLength = dataInputStream.readShort();

                    // The transform is one byte in the stream but a short in memory; 3 steps fill
                    // a 12-short array.
                    if (animLength > 0) {

                        anim = new short[animLength * 4];
                        for (int k = 0; k < animLength; k++) {
                            anim[k * 4] = dataInputStream.readShort();
                            anim[k * 4 + 1] = dataInputStream.readShort();
                            anim[k * 4 + 2] = dataInputStream.readShort();
                            anim[k * 4 + 3] = dataInputStream.readByte();
                        }
                    } else {
           
                        // An empty animation becomes one all-zero step: layer 0, no offset, no
                        // transform.
                        anim = new short[4];
                    }
                    frameData[i] = anim;
                }
            }

            // The following boolean is read and discarded.
            children = new AnimatedSprite[dataInputStream.readByte()];
            dataInputStream.readBoolean();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An index of -1, an index not below frameData.length, or having no stored animations selects
     * the default timeline, with one zero-offset step per layer (3 layers give steps for layers 0,
     * 1 and 2). Only a stored animation resets frameIndex to 0.
     */
    public final void setSequence(int seqIndex) {
        currentAnim = (byte) seqIndex;
        
        if (seqIndex == -1 || frameData == null || seqIndex >= frameData.length) {
            currentFrame = new short[sequences.length * 4];
            for (int k = 0; k < sequences.length; k++) {
                currentFrame[k * 4] = (short) k;
            }
        } else {
            if (frameData != null) {
                currentFrame = frameData[seqIndex];
                frameIndex = 0;
            }
        }
    }

    /**
     * Steps to the next frame, wrapping around; returns true when it wrapped.
     */
    public final boolean advanceFrame() {
        // With 3 steps and frameIndex 2, next is 3, so frameIndex wraps to 0 and the method
        // returns true.
        int next = frameIndex + 1;
        frameIndex = next % frameCount();
        return (next >= frameCount());
    }

    /**
     * Keeps stepping while elapsed exceeds the duration, re-reading the duration after each step.
     * The modulo drops extra whole periods: with a duration of 100 and an elapsed of 250, one step
     * happens and 50 remains. Time exactly equal to the duration does not step.
     */
    public final boolean advance(long msec) {
        elapsed += msec;
        boolean flag = false;
        while (elapsed > currentDuration()) {
            elapsed %= currentDuration();
            advanceFrame();
            flag = true;
        }
        return flag;
    }

    /**
     * Values below 1, or a missing layer, fall back to 1, which keeps the modulo in advance from
     * dividing by zero.
     */
    private int currentDuration() {
        SpriteLayer seq = currentSequence();
        if (seq != null && seq.typeCode >= 1) {
            return seq.typeCode;
        } else {
            return 1;
        }
    }

    /**
     * A bad index is caught, the sizes are printed, and null is returned; paintAt then draws
     * nothing, and the duration becomes 1.
     */
    private SpriteLayer currentSequence() {
        try {
            return sequences[currentFrame[frameIndex * 4]];
        } catch (Exception e) {
            System.out.println(sequences.length + " " + currentFrame.length + " " + frameIndex);
        }
        return null;
    }

    public final void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public final void setPosition(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    private int currentTransform() {
        return Effect.transform(currentFrame[frameIndex * 4 + 3], transform);
    }

    /**
     * The caller's clip is saved first and restored on every path after that point.
     */
    public final void paintAt(Graphics g, int x, int y) {
        if (!visible) {
            return;
        }

        final int trans = currentTransform();

        final int px = x + frameOffsetX();
        final int py = y + frameOffsetY();
        final int curX = g.getClipX();
        final int curY = g.getClipY();
        final int curWidth = g.getClipWidth();
        final int curHeight = g.getClipHeight();

        if (clipping) {
            g.setClip(px + offsetX, py + offsetY, width, height);
        }

        SpriteLayer seq = currentSequence();
        if (seq == null) {
            g.setClip(curX, curY, curWidth, curHeight);
            return;
        }

            if (buffered) {
                // The buffer is cleared with its graphics' current colour, which is black by
                // default on a new image; the pass below turns that colour transparent.
                if (seq.solid || dirty) { 
                    ensureBuffer();
                    bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
                }
            }

            // In the buffer, the layer is drawn at px, py without the sprite offset.
            seq.draw((buffered && (seq.solid || dirty)) ? bufferGraphics : g, this, (buffered && (seq.solid || dirty)) ? px : px + offsetX, (buffered && (seq.solid || dirty)) ? py : py + offsetY, trans);

            if (buffered) {
                if ((seq.solid || dirty)) {

                    buffer.getRGB(pixels, 0, width, 0, 0, width, height);

                    for (int p = 0; p < pixels.length; p++) {
                        // Opaque black becomes fully transparent, whether it is the cleared
                        // background or black drawn by the layer. A blendMode other than 0 or 1
                        // leaves the other pixels unchanged.
                        if (pixels[p] == (255 << 24)) {
                            pixels[p] = 0;
                        } else {
                            if (blendEnabled) {
                                if (blendMode == 0) {
                                    pixels[p] = pixels[p] | maskColor;
                                } else if (blendMode == 1) {
                                    pixels[p] = pixels[p] & maskColor;
                                }
                            } else {
                                pixels[p] = maskColor;
                            }
                        }
                    }
                    // The image is placed at offsetX, offsetY only, so on this path x and y shift
                    // content within the buffer, and anything beyond width x height is cut off.
                    g.drawRGB(pixels, 0, buffer.getWidth(), offsetX, offsetY, buffer.getWidth(), buffer.getHeight(), true);
                }
            }

        g.setClip(curX, curY, curWidth, curHeight);
    }

    public final void paint(Graphics g) {
        paintAt(g, 0, 0);
    }

    /**
     * Created once, sized from width and height at that moment; later size changes do not resize
     * the buffer.
     */
    private void ensureBuffer() {
        if (buffer == null) {
            buffer = Image.createImage(width, height);
            bufferGraphics = buffer.getGraphics();
            pixels = new int[width * height];
        }
    }

    public final int getDisplayWidth() {

        // Sprite-wide transform codes 4 to 7 swap width and height; a step's own transform is not
        // considered.
        if (isRotated()) {
            return height;
        } else {
            return width;
        }
    }

    public final int getDisplayHeight() {
        if (isRotated()) {
            return width;
        } else {
            return height;
        }
    }

    private boolean isRotated() {
        if (transform == 4 || transform == 7 || transform == 6 || transform == 5) {
            return true;
        }
        return false;
    }
    
    private int frameOffsetX() {
        return currentFrame[frameIndex * 4 + 1];
    }

    private int frameOffsetY() {
        return currentFrame[frameIndex * 4 + 2];
    }

    /**
     * Four shorts per step, so a 12-short timeline has 3 steps.
     */
    private int frameCount() {
        return currentFrame.length / 4;
    }

    /**
     * A missing resource prints a message and returns null. A failed close is printed, and the
     * sprite is still returned.
     */
    public static AnimatedSprite load(String filename, String mainpath) {
        DataInputStream dis;
        InputStream inputStream = AnimatedSprite.class.getResourceAsStream(mainpath + filename);
        if (inputStream != null) {
            dis = new DataInputStream(inputStream);

            final AnimatedSprite s = new AnimatedSprite(dis, mainpath, false);

            try {
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return s;
        } else {
            System.out.println("newsprite error " + filename);
            return null;
        }
    }

    /**
     * Unlike advance, this holds on the last step: once that step is due, it returns true on every
     * call without stepping. Elsewhere, a due step resets elapsed to 0. Uses >=, not >.
     */
    public final boolean advanceIfDue(long msec) {
        elapsed += msec;
        if (frameIndex == frameCount() - 1 && (elapsed >= currentDuration())) {
            return true;
        }
        if (elapsed >= currentDuration()) {
            elapsed = 0;
            advanceFrame();
        }
        return false;
    }
}
