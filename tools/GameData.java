/*
 * Generates the game's binary data files and placeholder PNG art under src/main/resources. main
 * runs the generators in a fixed sequence. Most of them collect values in a list and pass it to
 * bytes(), which serialises them big-endian with DataOutputStream in exactly the order the game's
 * readers consume them; save() and write() then store the result, creating parent folders. LAYOUT
 * drives both the map cells and the pairing of lots with roads. tiles() and maps() share one
 * numbering of tile contents (9 + 4m per map), and maps() takes each map's triggers from
 * EventPages.TRIGGERS.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder art under src/main/resources, each in the byte
 * order its reader reads. Run by hand from the project folder: java tools/GameData.java
 */
public class GameData {

    /**
     * A relative path, so it resolves against the working directory; started elsewhere, the tool
     * writes into a different tree.
     */
    static final File ROOT = new File("src/main/resources");

    /**
     * Any IOException ends the run at once, so files written by the earlier steps stay on disk and
     * the later ones are not written.
     */
    public static void main(String[] args) throws IOException {
        art();
        sprites();
        initData();
        tiles();
        maps();
        EventPages.write();
        System.out.println("written under " + ROOT);
    }

    // ---------------------------------------------------------------- bytes

    /** Writes the values in order: Byte, Short, Integer, Boolean, String (UTF), byte[] (as is). */
    static byte[] bytes(Object... values) {
        // The boxed type chooses the width. A bare int literal autoboxes to Integer and is written
        // as 4 bytes, which is why callers wrap values in b() or s(): bytes(s(176)) gives 00 B0,
        // while bytes(176) gives 00 00 00 B0. Strings are written as a 2-byte length followed by
        // modified UTF-8, so each Chinese character in cell() names takes 3 bytes.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            for (Object v : values) {
                // Byte, Short and Integer are distinct boxed classes, so the order of these checks
                // does not change which branch is taken.
                if (v instanceof Byte) out.writeByte((Byte) v);
                else if (v instanceof Short) out.writeShort((Short) v);
                else if (v instanceof Integer) out.writeInt((Integer) v);
                else if (v instanceof Boolean) out.writeBoolean((Boolean) v);
                else if (v instanceof String) out.writeUTF((String) v);
                else if (v instanceof byte[]) out.write((byte[]) v);
                else throw new IllegalArgumentException(String.valueOf(v));
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            // A stream backed by a ByteArrayOutputStream is wrapped in an unchecked exception, so
            // callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps only the low 8 bits: b(200) becomes -56, and b(-1) becomes 0xFF, which cell() uses for
     * "no map thing".
     */
    static byte b(int v) { return (byte) v; }

    /**
     * Keeps only the low 16 bits of v.
     */
    static short s(int v) { return (short) v; }

    /**
     * Creates any missing folders and replaces an existing file.
     */
    static void save(String path, byte[] data) throws IOException {
        File f = new File(ROOT, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    // ---------------------------------------------------------------- art

    /** A sheet of cols x rows frames of w x h, each frame a shade of rgb with its label, if any. */
    static void sheet(String path, int w, int h, int cols, int rows, int rgb, String... labels) throws IOException {
        // Frames are numbered row by row, i = r * cols + c, and shaded from 55% of rgb for the
        // first frame up to its full value for the last.
        BufferedImage img = new BufferedImage(w * cols, h * rows, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                g.setColor(shade(rgb, i, cols * rows));
                g.fillRect(c * w, r * h, w, h);
                g.setColor(new Color(rgb).darker());
                g.drawRect(c * w, r * h, w - 1, h - 1);
                // Only the first labels.length frames get text; extra labels are ignored.
                if (i < labels.length) label(g, labels[i], c * w, r * h, w, h);
            }
        }
        write(img, path);
    }

    static void label(Graphics2D g, String text, int x, int y, int w, int h) {
        // The font size is h - 2, clamped to 7 to 12: h 16 gives 12, h 8 gives 7.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(7, Math.min(12, h - 2))));
        g.setColor(Color.WHITE);
        int tw = g.getFontMetrics().stringWidth(text);
        // Centres the text horizontally and puts the baseline about half the ascent below the
        // frame's middle.
        g.drawString(text, x + (w - tw) / 2, y + (h + g.getFontMetrics().getAscent()) / 2 - 1);
    }

    static Color shade(int rgb, int i, int n) {
        Color c = new Color(rgb);
        // Scales brightness linearly from 0.55 at i = 0 to 1.0 at i = n - 1, with float division.
        // For n = 3, i = 1 gives 0.775. An n of 1 or less gives full colour, and Math.min clamps i
        // past the end.
        float k = n <= 1 ? 1f : 0.55f + 0.45f * Math.min(i, n - 1) / (n - 1);
        return new Color((int) (c.getRed() * k), (int) (c.getGreen() * k), (int) (c.getBlue() * k));
    }

    /** An isometric tile of 64 x 38: a diamond top with its side, frames side by side. */
    static BufferedImage tile(int rgb, int frames) {
        // Each frame is a 64-pixel-wide column; the side band reaches y 37 and the top diamond
        // spans y 0 to 32.
        BufferedImage img = new BufferedImage(64 * frames, 38, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int f = 0; f < frames; f++) {
            int x = f * 64;
            g.setColor(shade(rgb, 0, 2));
            // The side is filled first so that the diamond drawn next covers its upper half.
            g.fillPolygon(new Polygon(new int[] {x, x + 32, x + 63, x + 63, x + 32, x}, new int[] {16, 32, 16, 22, 37, 22}, 6));
            // With one frame this is shade(rgb, 1, 2), the full colour, so a tile's top is
            // brighter than its 55% side.
            g.setColor(shade(rgb, f + 1, frames + 1));
            g.fillPolygon(new Polygon(new int[] {x + 32, x + 63, x + 32, x}, new int[] {0, 16, 32, 16}, 4));
            g.setColor(shade(rgb, 0, 3));
            g.drawPolygon(new Polygon(new int[] {x + 32, x + 63, x + 32, x}, new int[] {0, 16, 32, 16}, 4));
        }
        return img;
    }

    static void write(BufferedImage img, String path) throws IOException {
        File f = new File(ROOT, path);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    static void art() throws IOException {
        // title and start
        sheet("images/title/musicbg.png", 132, 100, 1, 1, 0x3a6ea5, "");
        // One column and two rows, so the two states are stacked into an 88 x 28 image.
        sheet("images/title/onoff.png", 88, 14, 1, 2, 0xe0a030, "SOUND ON", "SOUND OFF");
        sheet("images/title/auerlogo.png", 120, 60, 1, 1, 0x8040a0, "LOGO");
        sheet("images/title/title176.png", 176, 220, 1, 1, 0x2f8f5f, "RICHMAN");
        sheet("images/title/title128.png", 128, 128, 1, 1, 0x2f8f5f, "RICHMAN");
        sheet("images/title/title.png", 240, 320, 1, 1, 0x2f8f5f, "RICHMAN");
        sheet("images/title/menu.png", 60, 16, 1, 6, 0xc04040, "NEW", "LOAD", "VOLUME", "ABOUT", "HELP", "EXIT");
        sheet("images/title/arrow.png", 8, 12, 2, 1, 0xffffff);
        // panels, menus and numbers
        sheet("images/system/rect.png", 8, 8, 3, 1, 0xb03050);
        sheet("images/system/yesno.png", 40, 16, 1, 4, 0x3070c0, "YES", "[YES]", "NO", "[NO]");
        sheet("images/system/volume.png", 140, 60, 1, 1, 0x506070, "VOLUME");
        sheet("images/system/volume_bar.png", 12, 16, 6, 1, 0x40c040);
        sheet("images/system/selectarrow.png", 8, 10, 1, 1, 0xffe040);
        sheet("images/system/name.png", 60, 14, 1, 3, 0x805030, "P1", "P2", "P3");
        sheet("images/system/stand1.png", 16, 16, 2, 1, 0xff8000, "^", "");
        sheet("images/system/ing_sel.png", 24, 24, 4, 2, 0x2060a0, "ST", "DI", "IT", "SY", "ST", "DI", "IT", "SY");
        sheet("images/system/ing_num.png", 6, 8, 10, 1, 0x202020, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        sheet("images/system/bignumber.png", 10, 14, 10, 1, 0x802020, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        sheet("images/system/nthp.png", 60, 12, 1, 2, 0x606060);
        sheet("images/system/season.png", 24, 24, 1, 4, 0x30a0a0, "SP", "SU", "AU", "WI");
        sheet("images/system/wan.png", 10, 10, 1, 1, 0xe0c000);
        sheet("images/system/info_frame.png", 100, 60, 1, 1, 0xd0c0a0);
        sheet("images/system/view.png", 40, 16, 1, 1, 0x404040, "VIEW");
        sheet("images/system/dice.png", 20, 20, 6, 1, 0xf0f0f0, "1", "2", "3", "4", "5", "6");
        sheet("images/system/selectdice.png", 20, 20, 6, 2, 0xa0a0f0, "1", "2", "3", "4", "5", "6", "1", "2", "3", "4", "5", "6");
        sheet("images/system/cs_arr.png", 10, 12, 2, 1, 0xffa000, "<", ">");
        sheet("images/system/select3.png", 80, 16, 2, 4, 0x6040a0, "[RULES]", "RULES", "[PICTURES]", "PICTURES", "[CONTROLS]", "CONTROLS", "[BACK]", "BACK");
        sheet("images/system/select2.png", 80, 16, 2, 4, 0x6040a0, "[RESUME]", "RESUME", "[HELP]", "HELP", "[VOLUME]", "VOLUME", "[QUIT]", "QUIT");
        sheet("images/system/back.png", 40, 16, 1, 1, 0x404040, "BACK");
        sheet("images/system/explain1.png", 150, 150, 1, 1, 0x4080c0, "EXPLAIN 1");
        sheet("images/system/explain2.png", 150, 150, 1, 1, 0x40c080, "EXPLAIN 2");
        sheet("images/system/hpbar1.png", 55, 6, 1, 1, 0x303030);
        // 55 frames each 1 pixel wide, making a 55 x 6 strip that brightens from left to right.
        sheet("images/system/hpbar2.png", 1, 6, 55, 1, 0xe03030);
        sheet("images/system/scorebar1.png", 170, 160, 1, 1, 0xc0b090);
        sheet("images/system/systemrect.png", 150, 120, 1, 1, 0x607080);
        sheet("images/system/system_select.png", 8, 10, 1, 1, 0xffe040);
        sheet("images/system/smoke.png", 32, 32, 3, 1, 0xc0c0c0);
        sheet("images/system/getmoney.png", 24, 24, 9, 1, 0xffd700, "$");
        sheet("images/system/losemoney.png", 24, 24, 9, 1, 0x8a2be2, "-");
        sheet("images/system/ambulance.png", 40, 24, 3, 1, 0xf0f0f0, "+", "+", "+");
        sheet("images/system/police_wagon.png", 40, 24, 3, 1, 0x2040c0, "POL", "POL", "POL");
        // faces
        for (String face : new String[] {"face01", "face02", "face02smile", "face02woops", "face03"}) {
            // The label drops the first four characters, for example 02smile, and the tint changes
            // with the name's length.
            sheet("images/face/" + face + ".png", 40, 50, 1, 1, 0xe0a070 + face.length() * 0x0a0000, face.substring(4));
        }
        // item cards
        sheet("images/skill/useSkillFrame.png", 60, 38, 1, 1, 0x40e040, "OK");
        sheet("images/skill/cantUseSkill.png", 60, 38, 1, 1, 0xe04040, "X");
        sheet("images/skill/back.png", 40, 16, 1, 1, 0x404040, "BACK");
        sheet("images/skilleffect/0.png", 32, 32, 7, 1, 0xd06020);
        sheet("images/skilleffect/1.png", 32, 32, 4, 1, 0x20a0d0);
        sheet("images/skilleffect/2.png", 32, 32, 9, 1, 0xd0d020);
        sheet("images/skilleffect/3.png", 32, 32, 8, 1, 0xa020d0);
        sheet("images/skillthing/0.png", 24, 24, 1, 1, 0xff4000, "X");
        sheet("images/skillthing/3.png", 24, 24, 1, 1, 0x8000ff, "*");
        // buildings: the kinds to pick from, and the building drawn for each kind and level
        String[] kinds = {"house", "office", "tourism", "gamble", "flower", "oil", "seashell"};
        int[] colors = {0xd04040, 0x4060d0, 0xd0a030, 0x30c0c0, 0xe060c0, 0x404040, 0xf0e0c0};
        for (int k = 0; k < kinds.length; k++) {
            sheet("images/build/" + kinds[k] + ".png", 48, 56, 1, 1, colors[k], kinds[k]);
        }
        // Only the first three kinds, house, office and tourism, get level images, 38, 48 and 58
        // pixels tall.
        for (int k = 0; k < 3; k++) {
            for (int level = 1; level <= 3; level++) {
                sheet("images/build/" + kinds[k] + level + ".png", 40, 28 + level * 10, 1, 1, shade(colors[k], level, 3).getRGB(), String.valueOf(level));
            }
        }
        sheet("images/build/gamble1.png", 40, 40, 1, 1, colors[3], "G");
        sheet("images/build/empty.png", 40, 20, 1, 1, 0x9a7b4f);
        // map pieces
        write(tile(0xffffff, 1), "images/map/tilew.png");
        shadowTile();
        sheet("images/mapthing/tree.png", 40, 48, 2, 1, 0x208020, "T", "T");
        sheet("images/mapthing/rock.png", 40, 30, 1, 1, 0x707070, "R");
        sheet("images/mapeffect/star.png", 40, 40, 4, 1, 0xffff60, "*", "*", "*", "*");
        sheet("images/mapeffect/emotion8.png", 24, 24, 3, 1, 0xff6060, "!", "!", "!");
        sheet("images/showimage/176banner.png", 160, 40, 1, 1, 0xb02060, "BANNER");
    }

    /** The owned-land tile: palette entry 1 is patched to each player's colour at run time. */
    static void shadowTile() throws IOException {
        // Draws a grey tile in colour first, then maps each of its pixels onto the three-entry
        // palette below, whose index 0 is transparent.
        BufferedImage rgb = tile(0x808080, 1);
        byte[] r = {0, (byte) 128, 60}, g = {0, (byte) 128, 60}, bl = {0, (byte) 128, 60};
        IndexColorModel model = new IndexColorModel(8, 3, r, g, bl, 0);
        BufferedImage img = new BufferedImage(64, 38, BufferedImage.TYPE_BYTE_INDEXED, model);
        for (int y = 0; y < 38; y++) {
            for (int x = 0; x < 64; x++) {
                int p = rgb.getRGB(x, y);
                // A fully transparent pixel becomes index 0. A pixel above row 33 whose blue is
                // over 100 becomes index 1: the diamond top at 128 qualifies. Anything else
                // becomes index 2: the 55% side and outline, at about 70, fall here. The row test
                // keeps index 1 inside the diamond's rows.
                img.getRaster().setSample(x, y, 0, (p >>> 24) == 0 ? 0 : (y < 33 && (p & 0xff) > 100 ? 1 : 2));
            }
        }
        write(img, "images/map/shadow.png");
    }

    // ---------------------------------------------------------------- animated sprites

    static void sprites() throws IOException {
        // The players get frame-set ids 1 to 3 and the walker gets 4; face and firework use 5 and
        // 6. Each id names both images/newsprite/<id> and the frameSetId written into its
        // animation.
        int[] colors = {0xe03030, 0x3050e0, 0x30b040};
        for (int p = 0; p < 3; p++) {
            character("man0" + (p + 1), p + 1, colors[p]);
        }
        character("walker", 4, 0xa000c0);
        // the status faces: frames 0-2, sad to happy
        sheet("images/newsprite/face.png", 24, 24, 3, 1, 0xf0c040, ":(", ":|", ":)");
        frameSet(5, "face.png", 3, 24, 24);
        // Three frames and no animations; the frames are written but none is sequenced.
        animation("face", 24, 24, 5, 3, new int[0][]);
        sheet("images/newsprite/firework.png", 48, 48, 4, 1, 0xff60a0, "*", "**", "***", "****");
        frameSet(6, "firework.png", 4, 48, 48);
        animation("firework", 48, 48, 6, 4, new int[][] {{0, 1, 2, 3}});
    }

    /** A walking figure: eight frames of 32 x 48, two for each direction 0-3. */
    static void character(String name, int id, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(32 * 8, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        String[] arrows = {"<", "v", "^", ">"};
        for (int f = 0; f < 8; f++) {
            // Odd frames drop the body by 2 pixels and spread the legs by 4 in opposite
            // directions, giving a two-step walk for each direction.
            int x = f * 32, step = f % 2 * 2;
            g.setColor(shade(rgb, f, 8));
            g.fillOval(x + 9, 2 + step, 14, 14);
            g.fillRoundRect(x + 6, 16 + step, 20, 24, 6, 6);
            g.fillRect(x + 8 + step * 2, 40, 5, 8);
            g.fillRect(x + 19 - step * 2, 40, 5, 8);
            g.setStroke(new BasicStroke(1));
            // f / 2 chooses the arrow, so frames 0-1 show <, 2-3 v, 4-5 ^ and 6-7 >.
            label(g, arrows[f / 2], x, 18, 32, 20);
        }
        write(img, "images/newsprite/" + name + ".png");
        frameSet(id, name + ".png", 8, 32, 48);
        animation(name, 32, 48, id, 8, new int[][] {{0, 1}, {2, 3}, {4, 5}, {6, 7}});
    }

    /** Frame's format: byte count, boolean sheet, UTF image, count regions of 4 shorts. */
    static void frameSet(int id, String image, int count, int w, int h) throws IOException {
        List<Object> v = new ArrayList<>();
        // The count is written as one byte, and Frame reads it back with readByte, so it must stay
        // under 128.
        v.add(b(count));
        v.add(true);
        v.add(image);
        for (int i = 0; i < count; i++) {
            // Regions lie side by side on one row: with count 8 and w 32, x runs 0, 32, ... 224,
            // with y always 0. The matching image must therefore be a single row.
            v.add(s(i * w));
            v.add(s(0));
            v.add(s(w));
            v.add(s(h));
        }
        save("images/newsprite/" + id, bytes(v.toArray()));
    }

    /** AnimatedSprite's format: one frame set, an ImagePart and a one-cell layer for each frame, then the animations. */
    static void animation(String name, int w, int h, int frameSetId, int frames, int[][] anims) throws IOException {
        List<Object> v = new ArrayList<>();
        v.add(s(w));
        v.add(s(h));
        // A frame-set list of one entry, holding frameSetId written as a 4-byte int. The parts
        // below use index 0 of this list, not frame-set id 0.
        v.add(b(1));
        v.add(frameSetId);
        v.add(s(frames));
        for (int i = 0; i < frames; i++) {
            v.add(b(0));            // ImagePart
            v.add(b(0));            // frame set 0
            v.add(s(i));            // its frame
        }
        v.add(s(frames));
        for (int i = 0; i < frames; i++) {
            v.add(s(150));          // duration
            v.add(false);           // not solid
            v.add(b(0));
            v.add("");
            v.add(s(0));            // no parts
            // Each frame's single cell uses part i at offset 0,0, and part i is frame i of that
            // set, so frame i shows exactly image region i.
            v.add(s(1));            // one cell: action i at 0,0
            v.add(s(i));
            v.add(s(0));
            v.add(s(0));
            v.add(b(0));
        }
        v.add(false);               // no clipping
        // The animation count is one byte; each animation is an empty name followed by frame
        // indices, each with zero offsets.
        v.add(b(anims.length));
        for (int[] anim : anims) {
            v.add("");
            v.add(s(anim.length));
            for (int seq : anim) {
                v.add(s(seq));
                v.add(s(0));
                v.add(s(0));
                v.add(b(0));
            }
        }
        v.add(b(0));                // no children
        v.add(false);
        save("images/newsprite/" + name, bytes(v.toArray()));
    }

    // ---------------------------------------------------------------- data

    static void initData() throws IOException {
        // screen 176 x 220, key mode 0, tile width 60, height 28, layer gap 10, depth 38,
        // 64 flags, 16 shorts (stats 0-4, counters from 5)
        save("file/initdata", bytes(s(176), s(220), b(0), b(60), b(28), b(10), b(38), b(0), 64, 16, false, "richman"));
        // map things: name, frames, mirrored
        save("file/mapthing", bytes(b(2), "tree.png", b(2), false, "rock.png", b(1), false));
        // map effects: sheet, frame delays
        save("file/mapeffect/0", bytes("star.png", b(4), s(80), s(80), s(80), s(80)));
        // The byte before the delays is their count, so it has to match the number of shorts that
        // follow.
        save("file/mapeffect/1", bytes("emotion8.png", b(3), s(100), s(100), s(100)));
    }

    // tile kinds: content id = index; {image, type}; the event tiles follow, per map
    static final String[] TILE_IMAGES = {"grass.png", "road.png", "lot.png", "cross.png", "pass.png", "inn.png", "casino.png", "station.png", "airport.png", "event.png"};
    /**
     * Parallel to TILE_IMAGES and TILE_COLORS; tiles() indexes all three up to TILE_IMAGES.length,
     * so the arrays must stay the same length.
     */
    static final int[] TILE_TYPES = {0, 1, 2, 7, 6, 3, 4, 8, 9, 1};
    static final int[] TILE_COLORS = {0x50a050, 0xb0b0b0, 0xc8a060, 0xe0e0e0, 0x60c0e0, 0xc06060, 0xa060c0, 0x6060c0, 0x60a0c0, 0xe0c040};

    // map letters: . grass, r road, x crossroad, p passing event, a b c landing events, L lot, t grass with a tree,
    // k grass with a rock, 3 4 8 9 the special cells
    static final String[] LAYOUT = {
        "............",
        ".t.LL9L.L...",
        "..rrarrprr..",
        ".Lr......rL.",
        ".LrLL.LL.r4.",
        "..xrrbrrrx..",
        ".3r..L..Lr8.",
        ".Lr..k...rL.",
        ".Lr.t..t.rL.",
        "..rrcrrprr..",
        "...LL.L.L.t.",
        "............",
    };

    static void tiles() throws IOException {
        for (int i = 0; i < TILE_IMAGES.length; i++) {
            write(tile(TILE_COLORS[i], 1), "images/map/" + TILE_IMAGES[i]);
        }
        // content 0-8 shared; per map m, content 9 + 4m is its passing tile, then its three landing tiles
        for (int i = 0; i < 9; i++) {
            content(i, TILE_IMAGES[i], TILE_TYPES[i], -1);
        }
        for (int m = 0; m < 3; m++) {
            // For map m, content 9 + 4m is the passing tile (type 6, page 10m), followed by three
            // landing tiles (type 1, pages 10m + 1 to 10m + 3). Map 2 gets contents 17 to 20 and
            // pages 20 to 23.
            content(9 + 4 * m, "pass.png", 6, 10 * m);
            for (int e = 1; e <= 3; e++) {
                content(9 + 4 * m + e, "event.png", 1, 10 * m + e);
            }
            // style m: tile layers 1-9 are contents 0-8, 10-13 this map's event tiles
            List<Object> v = new ArrayList<>();
            // 13 entries follow, each a 4-byte content id: the nine shared contents, then this
            // map's four event tiles.
            v.add(b(13));
            for (int i = 0; i < 9; i++) v.add(i);
            for (int e = 0; e < 4; e++) v.add(9 + 4 * m + e);
            save("file/mapstyle/" + m, bytes(v.toArray()));
        }
    }

    static void content(int id, String image, int type, int page) throws IOException {
        // Writes the field order MapData reads: a 64 x 38 frame, an empty xml string, and zero
        // background and char sizes.
        save("file/mapcontent/" + id, bytes(image, "", s(64), s(38), b(type), page, 0, s(0), s(0)));
    }

    static void maps() throws IOException {
        String[] music = {"map0.mid", "map1.mid", "map2.mid"};
        for (int m = 0; m < 3; m++) {
            // 12, used for both width and height; every LAYOUT row has 12 characters.
            int n = LAYOUT.length;
            List<Object> v = new ArrayList<>();
            v.add(b(n));
            v.add(b(1));        // one layer
            v.add(b(m));        // style
            // One flag per cell, reset for each map. Cells are visited row by row, so earlier lots
            // claim their roads first, and a road cell is never paired with two lots.
            boolean[] linked = new boolean[n * n];
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) {
                    cell(v, m, x, y, linked);
                }
            }
            // A grey ramp of 32 ints, from 0x808080 up to 0xdddddd at i = 31.
            for (int i = 0; i < 32; i++) v.add(0x808080 + i * 0x030303);
            v.add(true);
            v.add(music[m]);
            // Cell (2,2) is 'r' in LAYOUT, so players start on the road.
            v.add(b(2));        // start x, y, direction
            v.add(b(2));
            v.add(b(0));
            v.add(10000);       // starting money
            v.add(false);
            v.add(false);
            v.add(false);
            v.add(0);
            v.add(b(0));
            v.add(b(0));
            v.add(b(0));
            int[][] triggers = EventPages.TRIGGERS[m];
            // A short count, then each trigger as an int and a byte.
            v.add(s(triggers.length));
            for (int[] t : triggers) {
                v.add(t[0]);
                v.add(b(t[1]));
            }
            save("file/map/map" + m, bytes(v.toArray()));
        }
    }

    static char at(int x, int y) {
        // Any position outside the grid reads as grass, so neighbour checks at the edges never
        // index out of range. The x bound also uses LAYOUT.length, which holds only because the
        // grid is square.
        return x < 0 || y < 0 || y >= LAYOUT.length || x >= LAYOUT.length ? '.' : LAYOUT[y].charAt(x);
    }

    static boolean road(char c) {
        return "rxpabc".indexOf(c) >= 0;
    }

    /** Property's format: name, layer tiles, flag, map thing, price, strength, kindCode, area, height, pairs, extra cell. */
    static void cell(List<Object> v, int m, int x, int y, boolean[] linked) {
        char c = at(x, y);
        // the cell's tile layer in the style: 1 grass, 2 road, 3 lot, 4 crossroad, 6-9 special cells, 10-13 event tiles
        int tile = c == 't' || c == 'k' ? 1 : "-.rLx-3489pabc".indexOf(c);
        int kind = 0, price = 0, area;
        int[] pair = null;
        int[][] dirs = {{1, 0}, {-1, 0}, {0, -1}, {0, 1}};
        // Rows 0-2 are area 1 and rows 9-11 are area 4. Otherwise columns 0-2 are area 2, columns
        // 9-11 area 3, and the centre area 5. Example: (3,1) is area 1.
        area = y < 3 ? 1 : y > 8 ? 4 : x < 3 ? 2 : x > 8 ? 3 : 5;
        if (c == 'L' || "3489".indexOf(c) >= 0) {
            // Neighbours are tried right, left, up, then down. The first road that is not a
            // crossroad and not yet linked wins, and its direction index becomes kind. If none
            // qualifies, kind stays 0 and pair stays null.
            for (int d = 0; d < 4; d++) {
                int nx = x + dirs[d][0], ny = y + dirs[d][1];
                if (road(at(nx, ny)) && at(nx, ny) != 'x' && !linked[ny * LAYOUT.length + nx]) {
                    kind = d;
                    pair = new int[] {nx, ny};
                    linked[ny * LAYOUT.length + nx] = true;
                    break;
                }
            }
            // The area's base price plus 300 per map. Area 5 on map 2 is 2600, giving a strength
            // of 13.
            price = new int[] {0, 1500, 1200, 1800, 1000, 2000}[area] + m * 300;
        }
        String[] names = {"", "北街", "西街", "東街", "南街", "中央街"};
        v.add(c == 'L' ? names[area] + (x + y) + "號" : "");
        v.add(b(tile));
        v.add(b(0));                                        // flag
        // 0 and 1 index the entries of file/mapthing in order, tree then rock.
        v.add(b(c == 't' ? 0 : c == 'k' ? 1 : -1));        // map thing
        v.add(price);
        // Integer division: 1500 gives 7.
        v.add(price / 200);                                 // strength
        v.add(b(kind));
        v.add(b(area));
        v.add(b(0));                                        // height
        // Only the special cells write their paired road, as a count of 1 followed by x and y;
        // lots keep the direction only in kind. Example: '9' at (5,1) finds 'r' below at (5,2),
        // giving kind 3 and pair (5,2).
        if ("3489".indexOf(c) >= 0 && pair != null) {
            v.add(b(1));
            v.add(b(pair[0]));
            v.add(b(pair[1]));
        } else {
            v.add(b(0));
        }
        // Cell (5,9) is 'r' in LAYOUT; every other cell writes 0,0.
        v.add(b(c == '8' ? 5 : 0));                         // the station's far end: 5, 9
        v.add(b(c == '8' ? 9 : 0));
    }
}
