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
    static final String OUT = "src/main/resources/";

    /** One glyph numbering for all fonts: 0-9 the digits, 12 the colon. */
    static final String GLYPHS = "0123456789./:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!?,'-()+%&<";

    public static void main(String[] args) throws Exception {
        writeData();
        writeImages();
        writeSounds();
    }

    // ---------------------------------------------------------------- texts

    /** Text bytes are glyph indices: a space is -1, a line break -2, '@' a picture mark (-5). */
    static byte[] enc(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int g = c == ' ' ? -1 : c == '\n' ? -2 : c == '@' ? -5 : GLYPHS.indexOf(c);
            if (g == -1 && c != ' ') throw new IllegalArgumentException("no glyph for " + c);
            b[i] = (byte) g;
        }
        return b;
    }

    static byte[][] texts() {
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
        writeFont(out, new Font("DejaVu Sans", Font.PLAIN, 13), Color.WHITE);
        writeFont(out, new Font("DejaVu Sans", Font.BOLD, 18), new Color(0xFFD040));
        writeFont(out, new Font("DejaVu Sans Condensed", Font.BOLD, 10), Color.WHITE);

        byte[][] t = texts();
        out.writeShort(t.length + 1);
        int off = 0;
        for (byte[] s : t) {
            out.writeShort(off);
            off += s.length;
        }
        out.writeShort(off);
        out.writeShort(off);
        for (byte[] s : t) out.write(s);

        writeFrames(out);
        write("d", bytes.toByteArray());
    }

    /** Glyph sheet in rows of at most 256 px: n, X[n], Y[n], W[n], H, space, spacing, packed PNG. */
    static void writeFont(DataOutputStream out, Font font, Color color) throws IOException {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        int n = GLYPHS.length(), h = fm.getAscent() + fm.getDescent();
        int[] x = new int[n], y = new int[n], w = new int[n];
        int cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            w[i] = fm.charWidth(GLYPHS.charAt(i));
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
        for (int i = 0; i < n; i++) g.drawString(String.valueOf(GLYPHS.charAt(i)), x[i], y[i] + fm.getAscent());
        out.writeByte(n);
        for (int v : x) out.writeByte(v);
        for (int v : y) out.writeByte(v);
        for (int v : w) out.writeByte(v);
        out.writeByte(h);
        out.writeByte(fm.charWidth(' '));
        out.writeByte(1);
        out.write(pack(sheet));
    }

    /** Sub-images of image 2 (a blank sheet), then the frames 0-12 built from them. */
    static void writeFrames(DataOutputStream out) throws IOException {
        // corner 4x4, wait sign 32x32, scroll arrow 5x5, carousel arrow 8x12, help picture 40x40
        int[][] sub = {{0, 0, 4, 4}, {8, 0, 32, 32}, {48, 0, 5, 5}, {56, 0, 8, 12}, {72, 0, 40, 40}};
        out.writeShort(sub.length);
        for (int[] s : sub) out.writeByte(2);
        for (int k = 0; k < 4; k++) for (int[] s : sub) out.writeByte(s[k]);
        for (int[] s : sub) out.writeShort(0);
        // each frame: {sub-image, x, y}; the corners TR, BL and BR sit left of and above their point
        int[][] frames = {{0, 0, 0}, {0, -4, 0}, {0, 0, -4}, {0, -4, -4}, {1, -16, -16}, {2, 0, -6}, {2, 0, 1},
                {3, -4, -6}, {3, -4, -6}, {3, -4, -6}, {3, -4, -6}, {4, 0, 0}, {4, 0, 0}};
        out.writeShort(frames.length);
        for (int f = 0; f < frames.length; f++) out.writeShort(2 * f);
        out.writeShort(2 * frames.length);
        for (int[] f : frames) {
            out.writeShort(f[0]);
            out.writeShort(-1);
        }
        for (int[] f : frames) {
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
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(blank(256, 256, 0x808080), "png", png);
        write("alphaTex", png.toByteArray());
        // the lives and score digits, 11x16 each
        write("4", pack(strip(110, 16, new String[]{"0123456789"}, 11, 16)));
        // the soft-key labels in rows of 13 px: continue, pause, menu, start, next
        write("5", pack(strip(77, 65, new String[]{"CONTINUE", "PAUSE", "MENU", "START", "NEXT"}, 0, 13)));
        write("6", pack(blank(128, 128, 0x808080)));
        ByteArrayOutputStream g = new ByteArrayOutputStream();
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
        g.setFont(new Font("DejaVu Sans", Font.BOLD, rowH - 2));
        g.setColor(Color.WHITE);
        FontMetrics fm = g.getFontMetrics();
        for (int r = 0; r < rows.length; r++) {
            int base = r * rowH + (rowH + fm.getAscent() - fm.getDescent()) / 2;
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
        for (int i = 8; i < p.length; ) {
            int len = ((p[i] & 255) << 24) | ((p[i + 1] & 255) << 16) | ((p[i + 2] & 255) << 8) | (p[i + 3] & 255);
            String type = new String(p, i + 4, 4, "ISO-8859-1");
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
            if (chunks[k].length > 32767) throw new IOException("chunk too long");
            CRC32 crc = new CRC32();
            crc.update(types[k].getBytes("ISO-8859-1"));
            crc.update(chunks[k]);
            out.writeShort(chunks[k].length);
            out.write(chunks[k]);
            out.writeInt((int) crc.getValue());
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- sounds

    static void writeSounds() throws IOException {
        // AMR: the magic line, then 50 NO_DATA frames (one second of silence)
        byte[] amr = new byte[6 + 50];
        System.arraycopy("#!AMR\n".getBytes("ISO-8859-1"), 0, amr, 0, 6);
        java.util.Arrays.fill(amr, 6, amr.length, (byte) 0x7C);
        for (int i = 0; i < 7; i++) write("a" + i + ".amr", amr);
        // MIDI: format 0, one track that holds only its end
        write("a7.mid", new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0});
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(OUT + name))) {
            f.write(data);
        }
    }
}
