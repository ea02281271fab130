// Writes the game's placeholder assets: solid PNGs, short MIDI files and the data files.
// Run from the repository root: java tools/Assets.java
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

public class Assets {
    static final String RES = "src/main/res/";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String[] raw = {"at1", "fight", "hcity", "hcityno", "maincity", "map", "mm", "pyuan", "story", "tdk", "town", "tree"};
        for (int i = 0; i < raw.length; i++) write(RES + "raw/" + raw[i] + ".mid", midi(60 + i, 0));
        png(RES + "drawable/app_icon.png", 48, 48, 0x3070E0, null, 0);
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
    static void png(String path, int w, int h, int rgb, String word, int ink) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        if (word != null) {
            g.setColor(new Color(ink));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(14, h - 2)));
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
