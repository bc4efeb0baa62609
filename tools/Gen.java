import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Writes the game's resource files in their plainest working form (layouts in ../shared/RESOURCES.md):
 * "/d" (fonts, texts, frames), the images, "/g", the sounds, the levels "/l0".."/l19" and the item
 * models "/m0".."/m9". Pictures are blank placeholders; the glyph sheets and the two text strips are
 * drawn from a standard font. Run from the project root: java tools/Gen.java
 */
public class Gen {
    /**
     * The path is relative to the working directory, and FileOutputStream creates no folders, so
     * src/main/resources must already exist.
     */
    static final String OUT = "src/main/resources/";

    /** One glyph numbering for all fonts: 0-9 the digits, 12 the colon. */
    static final String GLYPHS = "0123456789./:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!?,'-()+%&<";

    public static void main(String[] args) throws Exception {
        writeData();
        writeImages();
        writeSounds();
        writeLevels();
        writeModels();
    }

    // ---------------------------------------------------------------- texts

    /** Text bytes are glyph indices: a space is -1, a line break -2, '@' a picture mark (-5). */
    static byte[] enc(String s) {
        // Glyph indices go out as single bytes. GLYPHS has 76 characters, so indices 0..75 never
        // reach the negative control codes.
        byte[] b = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int g = c == ' ' ? -1 : c == '\n' ? -2 : c == '@' ? -5 : GLYPHS.indexOf(c);
            // indexOf also gives -1 for a character GLYPHS lacks, so only a real space may map to
            // -1. Any other miss stops the run.
            if (g == -1 && c != ' ') throw new IllegalArgumentException("no glyph for " + c);
            b[i] = (byte) g;
        }
        return b;
    }

    static byte[][] texts() {
        // Every slot starts as an empty string, so an unlisted index encodes to zero bytes and
        // still gets an offset.
        String[] t = new String[75];
        java.util.Arrays.fill(t, "");
        t[1] = "Main menu";
        t[2] = "Continue";
        t[3] = "New game";
        t[4] = "High scores";
        t[5] = "Settings";
        t[6] = "Help";
        t[7] = "About";
        t[8] = "Exit";
        t[10] = "Sound";
        t[11] = "Vibration";
        t[12] = "On";
        t[13] = "Off";
        t[17] = "Select";
        t[18] = "Back";
        t[19] = "A ball in a maze of cubes.\n\nRoll it through twenty levels to the exit, take the keys and the bonuses on the way, and beat the clock.";
        t[20] = "Player";
        t[21] = "Roll the ball to the exit before the time runs out. Take every key first: the exit lets the ball in only then.@\n\n"
                + "Up rolls forward and climbs walls, down rolls back, left and right turn, fire jumps.@\n\n"
                + "Bonuses give 10 points, mega bonuses 100. A clock gives time back.\n"
                + "Death blocks, saws, spikes, mines and fire cost a life. Ice slides the ball on, a spring bounces it.\n"
                + "The left soft key pauses, the right one saves and leaves to the menu.";
        t[24] = "Delete";
        t[25] = "OK";
        t[26] = "Enter your name";
        t[29] = "COMPLETED";
        t[31] = "TIME OUT";
        t[32] = "OUT OF SPACE";
        t[33] = "YOU WIN!";
        t[34] = "GAME OVER";
        t[35] = "Try again";
        t[37] = "TIME";
        t[38] = "LEVEL";
        t[39] = "SCORE";
        t[40] = "BONUS";
        t[41] = "MEGA";
        t[43] = "LEFT";
        t[44] = "TOTAL";
        t[46] = "/";
        t[47] = "Really quit?";
        t[48] = "Yes";
        t[49] = "No";
        t[51] = "Practice";
        // Levels 1..20 take slots 52..71, ending just before 72.
        for (int i = 0; i < 20; i++) t[52 + i] = "Level " + (i + 1);
        t[72] = "open";
        t[73] = "locked";
        t[74] = "PRACTICE";
        byte[][] b = new byte[t.length][];
        for (int i = 0; i < t.length; i++) b[i] = enc(t[i]);
        // the name-entry grid: columns and rows, then its characters with the delete cell last
        b[22] = new byte[]{8, 5};
        b[23] = enc("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-.<");
        return b;
    }

    // ---------------------------------------------------------------- "/d"

    static void writeData() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Fonts, texts and frames follow one another with no index, so this call order is the file
        // layout. If a family isn't installed, AWT substitutes its default font and every metric
        // changes with it.
        writeFont(out, new Font("DejaVu Sans", Font.PLAIN, 13), Color.WHITE);
        writeFont(out, new Font("DejaVu Sans", Font.BOLD, 18), new Color(0xFFD040));
        writeFont(out, new Font("DejaVu Sans Condensed", Font.BOLD, 10), Color.WHITE);

        byte[][] t = texts();
        // The count is one more than the texts because the offsets close with the end of the last
        // text: text i spans offset i to offset i + 1.
        out.writeShort(t.length + 1);
        int off = 0;
        for (byte[] s : t) {
            out.writeShort(off);
            off += s.length;
        }
        // Offsets are 16-bit, so all texts together must fit in 65535 bytes.
        out.writeShort(off);
        // The total goes out a second time, ahead of the text bytes.
        out.writeShort(off);
        for (byte[] s : t) out.write(s);

        writeFrames(out);
        write("d", bytes.toByteArray());
    }

    /** Glyph sheet in rows of at most 256 px: n, X[n], Y[n], W[n], H, space, spacing, packed PNG. */
    static void writeFont(DataOutputStream out, Font font, Color color) throws IOException {
        // The 1x1 image only supplies a Graphics2D to measure the font with.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        // Rows are packed at ascent + descent with no leading, so each glyph cell is exactly h
        // tall.
        int n = GLYPHS.length(), h = fm.getAscent() + fm.getDescent();
        int[] x = new int[n], y = new int[n], w = new int[n];
        int cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            w[i] = fm.charWidth(GLYPHS.charAt(i));
            // A new row starts when the glyph would cross the 256 px edge of the sheet.
            if (cx + w[i] > 256) {
                cx = 0;
                cy += h;
            }
            x[i] = cx;
            y[i] = cy;
            cx += w[i];
        }
        BufferedImage sheet = new BufferedImage(256, cy + h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(color);
        // The baseline sits ascent below the cell top, so each glyph fills its cell from the top.
        for (int i = 0; i < n; i++) g.drawString(String.valueOf(GLYPHS.charAt(i)), x[i], y[i] + fm.getAscent());
        // n, X, Y and W are single bytes with only the low 8 bits kept, so every row must start
        // above y 256 or Y wraps.
        out.writeByte(n);
        for (int v : x) out.writeByte(v);
        for (int v : y) out.writeByte(v);
        for (int v : w) out.writeByte(v);
        out.writeByte(h);
        out.writeByte(fm.charWidth(' '));
        // This is the spacing between glyphs, fixed at 1 px.
        out.writeByte(1);
        out.write(pack(sheet));
    }

    /** Sub-images of image 2 (a blank sheet), then the frames 0-12 built from them. */
    static void writeFrames(DataOutputStream out) throws IOException {
        // corner 4x4, wait sign 32x32, scroll arrow 5x5, carousel arrow 8x12, help picture 40x40
        int[][] sub = {{0, 0, 4, 4}, {8, 0, 32, 32}, {48, 0, 5, 5}, {56, 0, 8, 12}, {72, 0, 40, 40}};
        // The sub-image table is the count, an image index for each (always 2), then all x values,
        // all y, all widths, all heights, then a zero short per sub-image.
        out.writeShort(sub.length);
        for (int[] s : sub) out.writeByte(2);
        // Image 2 is 128x64, so every rectangle must stay inside it: the widest reaches x 72 + 40
        // = 112, and the tallest is 40 px.
        for (int k = 0; k < 4; k++) for (int[] s : sub) out.writeByte(s[k]);
        for (int[] s : sub) out.writeShort(0);
        // each frame: {sub-image, x, y}; the corners TR, BL and BR sit left of and above their point
        int[][] frames = {{0, 0, 0}, {0, -4, 0}, {0, 0, -4}, {0, -4, -4}, {1, -16, -16}, {2, 0, -6}, {2, 0, 1},
                {3, -4, -6}, {3, -4, -6}, {3, -4, -6}, {3, -4, -6}, {4, 0, 0}, {4, 0, 0}};
        out.writeShort(frames.length);
        // Frame f owns part entries 2f and 2f + 1, so the offsets run 0, 2, ..., 24 and close at
        // 26.
        for (int f = 0; f < frames.length; f++) out.writeShort(2 * f);
        out.writeShort(2 * frames.length);
        for (int[] f : frames) {
            out.writeShort(f[0]);
            // The second part of every frame names sub-image -1.
            out.writeShort(-1);
        }
        for (int[] f : frames) {
            // Positions are signed bytes: -4 goes out as 0xFC, so they must stay within -128..127.
            out.writeByte(f[1]);
            out.writeByte(0);
        }
        for (int[] f : frames) {
            out.writeByte(f[2]);
            out.writeByte(0);
        }
    }

    // ---------------------------------------------------------------- images

    static void writeImages() throws IOException {
        write("0", pack(blank(240, 320, 0x000000)));
        write("1", pack(blank(240, 320, 0x101830)));
        write("2", pack(blank(128, 64, 0x808080)));
        write("3", pack(blank(256, 256, 0x808080)));
        // alphaTex alone is written as a complete PNG file, not through pack.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(blank(256, 256, 0x808080), "png", png);
        write("alphaTex", png.toByteArray());
        // the lives and score digits, 11x16 each
        write("4", pack(strip(110, 16, new String[]{"0123456789"}, 11, 16)));
        // the soft-key labels in rows of 13 px: continue, pause, menu, start, next
        write("5", pack(strip(77, 65, new String[]{"CONTINUE", "PAUSE", "MENU", "START", "NEXT"}, 0, 13)));
        write("6", pack(blank(128, 128, 0x808080)));
        ByteArrayOutputStream g = new ByteArrayOutputStream();
        // The four packed images sit back to back with no count. Each slot carries its own length,
        // so a reader can walk from one image to the next.
        g.write(pack(blank(200, 2, 0x808080)));
        g.write(pack(blank(14, 14, 0x808080)));
        g.write(pack(blank(12, 12, 0x808080)));
        g.write(pack(blank(12, 12, 0x303030)));
        write("g", g.toByteArray());
    }

    static BufferedImage blank(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        return img;
    }

    /** Rows of text on black; cell > 0 puts each character in a cell of that width. */
    static BufferedImage strip(int w, int h, String[] rows, int cell, int rowH) {
        BufferedImage img = blank(w, h, 0);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The font size is rowH - 2: 14 for the 16 px digit strip, 11 for the 13 px label rows.
        g.setFont(new Font("DejaVu Sans", Font.BOLD, rowH - 2));
        g.setColor(Color.WHITE);
        FontMetrics fm = g.getFontMetrics();
        for (int r = 0; r < rows.length; r++) {
            // Text spans base - ascent to base + descent, so its middle lands at r * rowH + rowH /
            // 2, the middle of the row.
            int base = r * rowH + (rowH + fm.getAscent() - fm.getDescent()) / 2;
            // With cell 0 a row is drawn left-aligned from x 1. Otherwise each character is
            // centred in its own cell, as in the 110 px digit strip, 10 cells of 11.
            if (cell == 0) g.drawString(rows[r], 1, base);
            else for (int i = 0; i < rows[r].length(); i++) {
                String c = rows[r].substring(i, i + 1);
                g.drawString(c, i * cell + (cell - fm.stringWidth(c)) / 2, base);
            }
        }
        return img;
    }

    /** The packed PNG: IHDR, PLTE, tRNS, IDAT slots, each s16 length + data + CRC, or -1 if absent. */
    static byte[] pack(BufferedImage img) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        byte[] p = png.toByteArray();
        byte[][] chunks = new byte[4][];
        String[] types = {"IHDR", "PLTE", "tRNS", "IDAT"};
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        // i starts past the 8-byte PNG signature. Each chunk then takes 12 + len bytes: length,
        // type, data and CRC.
        for (int i = 8; i < p.length; ) {
            int len = ((p[i] & 255) << 24) | ((p[i + 1] & 255) << 16) | ((p[i + 2] & 255) << 8) | (p[i + 3] & 255);
            String type = new String(p, i + 4, 4, "ISO-8859-1");
            // ImageIO may split image data over several IDAT chunks. Their data forms one zlib
            // stream, so joining it keeps the image whole. Other chunk types, IEND among them, are
            // dropped.
            if (type.equals("IDAT")) idat.write(p, i + 8, len);
            else for (int k = 0; k < 3; k++) if (type.equals(types[k])) chunks[k] = java.util.Arrays.copyOfRange(p, i + 8, i + 8 + len);
            i += 12 + len;
        }
        chunks[3] = idat.toByteArray();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int k = 0; k < 4; k++) {
            if (chunks[k] == null) {
                out.writeShort(-1);
                continue;
            }
            // Slot lengths are signed shorts with -1 for absent, so no chunk, the merged IDAT
            // included, may exceed 32767 bytes.
            if (chunks[k].length > 32767) throw new IOException("chunk too long");
            // The CRC is recomputed because PNG's CRC covers type plus data, and the merged IDAT
            // has new data.
            CRC32 crc = new CRC32();
            crc.update(types[k].getBytes("ISO-8859-1"));
            crc.update(chunks[k]);
            out.writeShort(chunks[k].length);
            out.write(chunks[k]);
            // getValue holds an unsigned 32-bit value in a long. The cast keeps its low 32 bits,
            // written big-endian as PNG stores them.
            out.writeInt((int) crc.getValue());
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- sounds

    static void writeSounds() throws IOException {
        // AMR: the magic line, then 50 NO_DATA frames (one second of silence)
        byte[] amr = new byte[6 + 50];
        System.arraycopy("#!AMR\n".getBytes("ISO-8859-1"), 0, amr, 0, 6);
        // 0x7C is the header of a NO_DATA frame, which carries no speech bytes, so each byte is a
        // whole 20 ms frame: 50 x 20 ms = 1 s.
        java.util.Arrays.fill(amr, 6, amr.length, (byte) 0x7C);
        for (int i = 0; i < 7; i++) write("a" + i + ".amr", amr);
        // MIDI: format 0, one track that holds only its end
        write("a7.mid", new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0});
    }

    // ---------------------------------------------------------------- levels

    /** Floor layer: ground, death, ice, fire, invisible ground. */
    static final String FLOOR = ".#DIFV";
    /**
     * This array runs parallel to FLOOR: '#' gives cell 4, 'D' 3, 'I' 12, 'F' 13 and 'V' 11. '.'
     * and characters not in FLOOR place nothing, since plane keeps only f > 0.
     */
    static final int[] FLOOR_CELL = {0, 4, 3, 12, 13, 11};
    /** Ball layer: wall, bonus, mega bonus, key, clock, drug, saw (or spikes), mine, spring. */
    static final String ITEMS = ".Wbmkcdsxp";
    /**
     * This array runs parallel to ITEMS, with index 0 unused: 'W' gives 4 like ground, 's' 9, 'x'
     * 15 and 'p' 14. 'S' and 'E' are not in the string; plane handles them first.
     */
    static final int[] ITEM_CELL = {0, 4, 50, 43, 40, 42, 45, 9, 15, 14};

    static class LevelData {
        /**
         * Every level below keeps x < dx, y < dy and z < dz, and each value goes out as one byte.
         */
        final int index, radius, dx, dy, dz;
        final java.util.List<int[]> cells = new java.util.ArrayList<>();
        int[] start, end;

        LevelData(int index, int dx, int dy, int dz) {
            this.index = index;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            // The radius is the largest extent plus 2 and never under 6: 17x5x5 gives 19, and
            // 5x2x2 gives 7.
            radius = Math.max(6, Math.max(dx, Math.max(dy, dz)) + 2);
        }

        LevelData cell(int x, int y, int z, int type) {
            // Cells are never merged, so the same position added twice becomes two records.
            cells.add(new int[]{x, y, z, type});
            return this;
        }

        /**
         * A plane of rows along x, one row per z from z0: the floor at y, the ball layer at y + 1.
         * 'S' and 'E' in the ball layer are the start and the end, facing +x with +y up.
         */
        LevelData plane(int y, int z0, String[] floor, String[] items) {
            for (int r = 0; r < floor.length; r++)
                for (int x = 0; x < floor[r].length(); x++) {
                    int f = FLOOR.indexOf(floor[r].charAt(x));
                    if (f > 0) cell(x, y, z0 + r, FLOOR_CELL[f]);
                    // Items are read only where the floor row has a character, so an item or 'S'
                    // past the end of its floor row is lost. A missing item row or column reads as
                    // '.'.
                    char c = r < items.length && x < items[r].length() ? items[r].charAt(x) : '.';
                    // The last 'S' or 'E' wins. A later plane without one keeps the earlier start
                    // or end, and start() and end() replace them.
                    if (c == 'S') start = new int[]{x, y + 1, z0 + r, 1, 2, -3};
                    else if (c == 'E') end = new int[]{x, y + 1, z0 + r, 1, 2, -3};
                    else if (ITEMS.indexOf(c) > 0) cell(x, y + 1, z0 + r, ITEM_CELL[ITEMS.indexOf(c)]);
                }
            return this;
        }

        LevelData start(int... s) {
            // Give six values: the position, then the three values plane writes after it.
            // writeLevels writes any length as given, which would break the 21 + 4N size.
            start = s;
            return this;
        }

        LevelData end(int... e) {
            end = e;
            return this;
        }
    }

    /**
     * File names come from each level's index, not its place in this array, so two levels with the
     * same index write one file. Level 0 holds 10 + 3 + 80 = 93 records.
     */
    static LevelData[] levels() {
        return new LevelData[]{
            // moving: a wall to climb and roll over, an open side to jump off, and a wide floor
            // on the other side, so that the level has more than 85 records
            new LevelData(0, 10, 3, 9).plane(0, 8, new String[]{"##########"}, new String[]{"S..W.b..mE"})
                .plane(0, 0, new String[]{"##########", "##########", "##########", "##########", "##########", "##########", "##########", "##########"}, new String[]{}),
            // items: the key and the clock lie past the exit
            new LevelData(1, 7, 2, 1).plane(0, 0, new String[]{"#######"}, new String[]{"SbmdEkc"}),
            // the end is (0,1,1) in the code as well
            new LevelData(2, 5, 2, 2).plane(0, 1, new String[]{"#####"}, new String[]{"..b.."}).start(4, 1, 1, -1, 2, 3).end(0, 1, 1, -1, 2, 3),
            // a death block to the right of the start
            new LevelData(3, 6, 2, 2).plane(0, 0, new String[]{"######", "D"}, new String[]{"S.b..E"}),
            // a saw to the right of the start
            new LevelData(4, 6, 2, 2).plane(0, 0, new String[]{"######", "#"}, new String[]{"S..b.E", "s"}),
            // a mine to the right of the start; the code sets ground at (0,8,13), the start is after it
            level5(),
            // spikes at (2,6,0) and (6,6,0), on the path and past the end
            new LevelData(6, 7, 7, 1).plane(5, 0, new String[]{"#######"}, new String[]{"S.s..Es"}),
            // the code starts at (4,0,2); the ball rolls on z, over ice
            level7(),
            // fire to the right of the start
            new LevelData(8, 8, 2, 2).plane(0, 0, new String[]{"########", "F"}, new String[]{"S..b.m.E"}),
            // invisible ground on the path
            new LevelData(9, 7, 2, 1).plane(0, 0, new String[]{"##VV###"}, new String[]{"S.....E"}),
            // a spring on the path, spikes at (2,4,7) beside the end
            level10(),
            // spikes at (4,1,3), (5,6,1) and (7,1,1)
            new LevelData(11, 8, 7, 4).plane(0, 0, new String[]{"########", ".......#", "", "....#"}, new String[]{"S.b..m.E", ".......s", "", "....s"})
                .cell(5, 5, 1, 4).cell(5, 6, 1, 9),
            new LevelData(12, 8, 2, 1).plane(0, 0, new String[]{"########"}, new String[]{"S.b.b.mE"}),
            // the code starts at (16,2,4) facing +x with +z up, and ends at (1,3,3)
            level13(),
            // a terrace: roll over its edge onto the lower floor
            new LevelData(14, 8, 3, 1).plane(1, 0, new String[]{"####"}, new String[]{"S.b"}).plane(0, 0, new String[]{"....####"}, new String[]{"......bE"}),
            // ice, then a drug
            new LevelData(15, 8, 2, 1).plane(0, 0, new String[]{"##III###"}, new String[]{"S.....dE"}),
            // a key, and a clock to the side: it turns the time used into the time left
            new LevelData(16, 7, 2, 2).plane(0, 0, new String[]{"#######", "...#"}, new String[]{"S...k.E", "...c"}),
            // a tower: the ball climbs the +z face of a column to (0,12,1)
            level17(),
            // spikes at (6,1,5) past the end
            new LevelData(18, 7, 2, 6).plane(0, 5, new String[]{"#######"}, new String[]{"S.b.mEs"}),
            // two keys
            new LevelData(19, 8, 2, 1).plane(0, 0, new String[]{"########"}, new String[]{"S.k.b.kE"}),
        };
    }

    static LevelData level5() {
        // dy 9 covers the block at y 8. The mine (15) sits on the ground block at (0,0,0).
        LevelData l = new LevelData(5, 2, 9, 14).cell(0, 8, 13, 4).cell(0, 0, 0, 4).cell(0, 1, 0, 15);
        for (int z = 0; z < 14; z++) l.cell(1, 0, z, 4);
        l.cell(1, 1, 6, 50);
        return l.start(1, 1, 0, 3, 2, 1).end(1, 1, 13, 3, 2, 1);
    }

    static LevelData level7() {
        LevelData l = new LevelData(7, 5, 1, 3);
        // 12 is the cell type 'I' gives in FLOOR, so x 2 and 3 are ice.
        int[] floor = {4, 4, 12, 12, 4};
        for (int x = 0; x < 5; x++) l.cell(x, 0, 1, floor[x]);
        return l.cell(1, 0, 2, 50).start(4, 0, 2, -1, 3, -2).end(0, 0, 2, -1, 3, -2);
    }

    static LevelData level10() {
        LevelData l = new LevelData(10, 3, 5, 8);
        for (int z = 0; z < 8; z++) l.cell(1, 3, z, 4);
        // 9 and 14 are the cell types of 's' and 'p' in ITEMS. The spikes stand on their own block
        // at (2,3,7).
        return l.cell(1, 4, 2, 14).cell(2, 3, 7, 4).cell(2, 4, 7, 9).start(1, 4, 0, 3, 2, 1).end(1, 4, 7, 3, 2, 1);
    }

    static LevelData level13() {
        LevelData l = new LevelData(13, 17, 5, 5);
        for (int x = 3; x < 17; x++) l.cell(x, 2, 3, 4);
        l.cell(3, 3, 3, 4).cell(2, 3, 3, 4).cell(8, 2, 4, 50);
        return l.start(16, 2, 4, 1, 3, 2).end(1, 3, 3, 3, 2, 1);
    }

    static LevelData level17() {
        LevelData l = new LevelData(17, 1, 13, 2);
        // This is a column of 13 ground blocks, y 0..12, which dy 13 bounds.
        for (int y = 0; y < 13; y++) l.cell(0, y, 0, 4);
        return l.cell(0, 6, 1, 50).start(0, 0, 1, 2, 3, -1).end(0, 12, 1, 2, 3, -1);
    }

    /** Header, records, start and end: 21 + 4N bytes. */
    static void writeLevels() throws IOException {
        // Each file holds short 0, radius, byte 0, dx, dy, dz and the record count, 9 bytes in
        // all, then 4 bytes per record and 6 each for start and end. Level 0 takes 21 + 4 x 93 =
        // 393 bytes.
        for (LevelData l : levels()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(0);
            out.writeByte(l.radius);
            out.writeByte(0);
            out.writeByte(l.dx);
            out.writeByte(l.dy);
            out.writeByte(l.dz);
            out.writeShort(l.cells.size());
            for (int[] c : l.cells) for (int v : c) out.writeByte(v);
            // A level without a start or end throws NullPointerException here, and the levels
            // after it and all models go unwritten.
            for (int v : l.start) out.writeByte(v);
            for (int v : l.end) out.writeByte(v);
            write("l" + l.index, bytes.toByteArray());
        }
    }

    // ---------------------------------------------------------------- item models

    /** An octahedron in eight strips of one triangle each; the ball (9) fills its cell. */
    static void writeModels() throws IOException {
        // Every face is wound the same way: for {0, 2, 4}, that is +x, +y, +z, the edge cross
        // product is (1, 1, 1), pointing out. Keep that order when editing faces.
        int[][] faces = {{0, 2, 4}, {2, 1, 4}, {1, 3, 4}, {3, 0, 4}, {2, 0, 5}, {1, 2, 5}, {3, 1, 5}, {0, 3, 5}};
        // Vertex i lies along dirs[i]: 0 and 1 on x, 2 and 3 on y, 4 and 5 on z.
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int m = 0; m < 10; m++) {
            // 127 is the largest value a signed byte holds.
            int r = m == 9 ? 127 : 96;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(dirs.length);
            // Positions are signed bytes, v * r within -127..127. Normals are the same directions
            // at length 127.
            for (int[] d : dirs) for (int v : d) out.writeByte(v * r);
            for (int[] d : dirs) for (int v : d) out.writeByte(v * 127);
            for (int[] d : dirs) {
                // +x maps to (96, 64), -z to (48, 64) and +y to (64, 96); x and z share the first
                // coordinate.
                out.writeByte(64 + 32 * d[0] + 16 * d[2]);
                out.writeByte(64 + 32 * d[1]);
            }
            // The index data is eight strips of three indices: 8 lengths of 3, then 24 indices as
            // shorts.
            out.writeShort(faces.length);
            for (int[] f : faces) out.writeByte(f.length);
            out.writeShort(faces.length * 3);
            for (int[] f : faces) for (int i : f) out.writeShort(i);
            write("m" + m, bytes.toByteArray());
        }
    }

    static void write(String name, byte[] data) throws IOException {
        // An existing file is replaced, and try-with-resources closes it even when write fails.
        try (FileOutputStream f = new FileOutputStream(new File(OUT + name))) {
            f.write(data);
        }
    }
}
