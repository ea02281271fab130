// Writes the game's placeholder assets: solid PNGs, short MIDI files and the data files.
// Run from the repository root: java tools/Assets.java
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

public class Assets {
    static final String RES = "src/main/res/", A = "src/main/assets/";
    static final int KEY = 0xFF404040, PAD = 0xFF808080, PRESSED = 0xFFD0D0D0, WHITE = 0xFFFFFFFF, BLACK = 0xFF101010;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String[] raw = {"at1", "fight", "hcity", "hcityno", "maincity", "map", "mm", "pyuan", "story", "tdk", "town", "tree"};
        for (int i = 0; i < raw.length; i++) write(RES + "raw/" + raw[i] + ".mid", midi(60 + i, 0));
        png(RES + "drawable/app_icon.png", 48, 48, 0xFF3070E0, null, 0);

        // The on-screen keys of PKCanvasView, at the sizes of their hit rectangles; num is the pressed
        // overlay drawn over the arrows and numbers, the -down images the pressed soft keys.
        write(A + "fight.mid", midi(48, 0));
        png(A + "num.png", 30, 30, 0x90F0F0F0, null, 0);
        png(A + "fs-on.png", 30, 30, 0xFF40A040, "ON", WHITE);
        png(A + "fs-off.png", 30, 30, 0xFFC07030, "OFF", WHITE);
        png(A + "jt.png", 30, 30, PRESSED, "jt", BLACK);
        png(A + "push1.png", 30, 30, PRESSED, "1", BLACK);
        png(A + "push3.png", 30, 30, PRESSED, "3", BLACK);
        png(A + "pushup.png", 30, 32, PRESSED, "\u2191", BLACK);
        png(A + "pushleft.png", 30, 29, PRESSED, "\u2190", BLACK);
        png(A + "pushdown.png", 30, 37, PRESSED, "\u2193", BLACK);
        png(A + "pushright.png", 34, 29, PRESSED, "\u2192", BLACK);
        png(A + "left-soft-key-down.png", 45, 25, PRESSED, "X\u00e1c nh\u1eadn", BLACK);
        png(A + "right-soft-key-down.png", 45, 25, PRESSED, "Quay l\u1ea1i", BLACK);
        png(A + "left-soft-key.png", 45, 25, KEY, "X\u00e1c nh\u1eadn", WHITE);
        png(A + "right-soft-key.png", 45, 25, KEY, "Quay l\u1ea1i", WHITE);
        png(A + "left.png", 30, 29, PAD, "\u2190", BLACK);
        png(A + "up.png", 30, 32, PAD, "\u2191", BLACK);
        png(A + "down.png", 30, 37, PAD, "\u2193", BLACK);
        png(A + "right.png", 34, 29, PAD, "\u2192", BLACK);
        png(A + "Num5.png", 38, 37, PAD, "5", BLACK);
        png(A + "Num0.png", 25, 32, PAD, "0", BLACK);
    }

    // A type-0 MIDI file with one note; pad > 0 stretches it to exactly pad bytes with a sequencer-specific meta event.
    static byte[] midi(int note, int pad) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        track.write(new byte[] {0, (byte) 0xC0, 0, 0, (byte) 0x90, (byte) note, 80, 0x60, (byte) 0x80, (byte) note, 0});
        if (pad > 0) {
            int n = pad - 22 - track.size() - 6 - 4;
            track.write(new byte[] {0, (byte) 0xFF, 0x7F, (byte) (0x80 | n >> 14), (byte) (0x80 | n >> 7 & 0x7F), (byte) (n & 0x7F)});
            track.write(new byte[n]);
        }
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("MThd");
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(track.size());
        track.writeTo(d);
        return b.toByteArray();
    }

    // One solid rectangle, with an optional word centred on it in the given colour.
    static void png(String path, int w, int h, int argb, String word, int ink) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, w, h);
        if (word != null) {
            g.setColor(new Color(ink));
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int size = Math.min(14, h - 2);
            do g.setFont(new Font("DejaVu Sans", Font.PLAIN, size--));
            while (g.getFontMetrics().stringWidth(word) > w - 2 && size > 6);
            FontMetrics m = g.getFontMetrics();
            g.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        }
        g.dispose();
        new File(path).getParentFile().mkdirs();
        ImageIO.write(img, "png", new File(path));
    }

    static void write(String path, byte[] data) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
