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

        // The menus' images: title, selector, one 21-px row per non-empty menu entry (plain and selected),
        // the title prompt, the story pictures and the story box's edge.
        png(A + "f1.png", 320, 240, 0xFF1A2340, null, 0);
        png(A + "mainMenuSelector.png", 150, 25, 0xFF1F6F6F, null, 0);
        String[] entries = {"Ch\u01a1i m\u1edbi", "Ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "Thi\u1ebft l\u1eadp", "Gi\u1edbi thi\u1ec7u", "Tr\u1ee3 gi\u00fap", "Tr\u1edf v\u1ec1"};
        strip(A + "mmchar1.png", entries, 0xFF5A6070, WHITE);
        strip(A + "mmchar2.png", entries, 0xFFE0A030, BLACK);
        png(A + "renyi.png", 140, 18, 0xFFC0C0C0, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3", BLACK);
        png(A + "gushi1.png", 300, 120, 0xFF2A3A70, null, 0);
        png(A + "gushi2.png", 300, 120, 0xFF3A2A70, null, 0);
        png(A + "gushi3.png", 300, 120, 0xFF2A5A50, null, 0);
        png(A + "dialogCover.png", 300, 10, 0xFF6B4A2B, null, 0);
        // HUD and popup strips, at the sizes their cells need: mouse in 4 frames, digits 6x7 with '/' at 60,
        // labels 56x13 per popup type, popup digits 7x10 in two rows.
        png(A + "mouse.png", 64, 16, 0xFF40E0E0, null, 0);
        png(A + "UI_shuzi.png", 66, 7, 0xFFF0F0F0, null, 0);
        png(A + "UI_shuzi_down.png", 66, 7, 0xFFE04040, null, 0);
        png(A + "UI_shuzi_up.png", 66, 7, 0xFF40C040, null, 0);
        png(A + "tishiwenzi.png", 56, 13 * 13, 0xFFB0B0B0, null, 0);
        png(A + "suzi.png", 70, 20, 0xFFF0F0F0, null, 0);
        png(A + "tiao.png", 120, 16, 0xFF202850, null, 0);
        png(A + "miss.png", 30, 12, 0xFFC040C0, null, 0);
        font(A + "font.bin");
        ByteArrayOutputStream music = new ByteArrayOutputStream();
        music.write(midi(57, 11878));
        music.write(midi(60, 18649));
        music.write(midi(64, 12498));
        write(A + "bin/music.bin", music.toByteArray());
        gameData(A + "bin/gameData.bin");
        flyer(A + "flyer.bin");
        uiform(A + "bin/uiform.bin");

        // Images that the loader puts in Game's fields (the dialog frame's pieces, the choice pointer,
        // the hero's side bar) and the portal's error icon.
        png(A + "frame.png", 104, 27, 0xFF8A6A3A, null, 0);
        png(A + "pointer.png", 16, 16, 0xFFF0D040, null, 0);
        png(A + "bar.png", 8, 60, 0xFF40A0E0, null, 0);
        png(A + "com/tencent/mbox/error.png", 16, 16, 0xFFE03030, "!", WHITE);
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

    // Rows of 21 px, each one entry's word on the same solid fill.
    static void strip(String path, String[] words, int argb, int ink) throws IOException {
        BufferedImage img = new BufferedImage(140, 21 * words.length, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, 140, img.getHeight());
        g.setColor(new Color(ink));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font("DejaVu Sans", Font.PLAIN, 13));
        FontMetrics m = g.getFontMetrics();
        for (int i = 0; i < words.length; i++) g.drawString(words[i], (140 - m.stringWidth(words[i])) / 2, 21 * i + 15);
        g.dispose();
        ImageIO.write(img, "png", new File(path));
    }

    // font.bin as BitmapFont reads it: UTF chars, byte height, a width byte per char, then height rows of
    // one bit per pixel (least significant first) across all glyphs side by side. ASCII and Vietnamese.
    static void font(String path) throws IOException {
        StringBuilder chars = new StringBuilder();
        for (char c = 32; c < 127; c++) chars.append(c);
        String vowels = "a\u0103\u00e2e\u00eaio\u00f4\u01a1u\u01b0y";
        for (char v : vowels.toCharArray()) {
            if (v > 127) chars.append(v).append(Character.toUpperCase(v));
            for (char tone : "\u0300\u0301\u0309\u0303\u0323".toCharArray()) {
                String c = java.text.Normalizer.normalize("" + v + tone, java.text.Normalizer.Form.NFC);
                chars.append(c).append(c.toUpperCase());
            }
        }
        chars.append("\u0111\u0110");
        BufferedImage img = new BufferedImage(4000, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new Font("DejaVu Sans", Font.PLAIN, 11));
        FontMetrics m = g.getFontMetrics();
        int[] widths = new int[chars.length()];
        int x = 0;
        for (int i = 0; i < widths.length; i++) {
            g.drawString(chars.substring(i, i + 1), x, 20);
            x += widths[i] = m.charWidth(chars.charAt(i));
        }
        int top = 30, bottom = 0;
        for (int y = 0; y < 30; y++) for (int c = 0; c < x; c++) if (img.getRGB(c, y) != 0xFF000000) { top = Math.min(top, y); bottom = y; }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeUTF(chars.toString());
        d.writeByte(bottom - top + 1);
        for (int w : widths) d.writeByte(w);
        int bits = 0, n = 0;
        for (int y = top; y <= bottom; y++) {
            for (int c = 0; c < x; c++) {
                if (img.getRGB(c, y) != 0xFF000000) bits |= 1 << n;
                if (++n == 8) { d.writeByte(bits); bits = n = 0; }
            }
        }
        if (n > 0) d.writeByte(bits);
        write(path, b.toByteArray());
    }

    // bin/gameData.bin in GameData.load's order. Stat slots: 0 HP, 1 HP max, 2 stamina, 3 its max, 4 attack,
    // 5 defence, 6 crit, 7 dodge, 8 luck, 9/10 attack/defence bonus, 11 experience.
    static void gameData(String path) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(0); // one table offset, unread
        d.writeInt(0);
        d.writeByte(0);
        String[] stats = {"Sinh m\u1ec7nh", "Sinh m\u1ec7nh l\u1edbn nh\u1ea5t", "Th\u1ec3 l\u1ef1c", "Th\u1ec3 l\u1ef1c l\u1edbn nh\u1ea5t", "C\u00f4ng k\u00edch",
            "Ph\u00f2ng ng\u1ef1", "B\u1ea1o k\u00edch", "Tr\u00e1nh", "H\u1ea1nh v\u1eadn", "C\u00f4ng k\u00edch gia th\u00e0nh", "Ph\u00f2ng ng\u1ef1 gia th\u00e0nh", "Kinh nghi\u1ec7m"};
        d.writeByte(stats.length);
        for (String s : stats) d.writeUTF(s);
        d.writeByte(0); // hints
        d.writeByte(0); // tips
        d.writeByte(0); // regions
        // Object table, the skills: names {name, template (M and N take the level's values), header};
        // stats [0] icon, [1] kind, [2] level, [6] first-level cost, [9] base value; then a list, the padded
        // row ([4] and [9] are the bases of N and K) and a pair list.
        d.writeByte(1);
        utf(d, "Tr\u1ea3m k\u00edch", "S\u00e1t th\u01b0\u01a1ng +M, th\u1ec3 l\u1ef1c -N", "K\u1ef9 n\u0103ng");
        shorts(d, 2, 0, 1, 0, 0, 0, 1, 0, 0, 10, 0, 0);
        d.writeByte(0);
        padded(d, 0, 0, 0, 0, 5, 0, 0, 0, 0, 3, 0, 0);
        d.writeByte(0);
        // Item table, the equipment: {name, description, tier}; values [0] icon, [1] power, [2] level,
        // [3] slot; a list; the base stats.
        d.writeByte(1);
        utf(d, "Ki\u1ebfm g\u1ed7", "V\u0169 kh\u00ed kh\u1edfi \u0111\u1ea7u", "");
        shorts(d, 1, 10, 1, 0, 0, 0, 0, 0, 0);
        d.writeByte(0);
        padded(d, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0);
        // Skill table, the props: the potion. BattleHero.usePotion looks for ids 0-3 (health) and 4-7
        // (stamina), so those eight rows exist; stats [0] icon, [1] power, [2] level, [3] group;
        // the padded row is what one use restores.
        d.writeByte(8);
        for (int i = 0; i < 8; i++) {
            utf(d, (i < 4 ? "B\u00ecnh m\u00e1u " : "B\u00ecnh th\u1ec3 l\u1ef1c ") + (i % 4 + 1), "H\u1ed3i ph\u1ee5c " + (50 << i % 4), "0");
            shorts(d, 0, 10, 1, 1, 0, 0, 0, 0);
            int[] restore = new int[12];
            restore[i < 4 ? 0 : 2] = 50 << i % 4;
            padded(d, restore);
            d.writeByte(0);
        }
        // Npc table, the hero class: name, the equipment it may wear, 12 (skill id, unused) pairs.
        d.writeByte(1);
        d.writeUTF("Ki\u1ebfm kh\u00e1ch");
        shorts(d, 1, 0);
        d.writeShort(12);
        for (int i = 0; i < 12; i++) shorts(d, 0, 0);
        // Scene table, the growth curves {A, B, C, D}: stat = (A*L^3 + B*L^2 + C*L + D) / 100 per stat,
        // row 0 the hero class, row 1 the enemy.
        int[][] base = {{10000, 10000, 5000, 5000, 1000, 500, 500, 500, 500, 0, 0, 4000}, {3000, 3000, 0, 0, 500, 200, 0, 0, 0, 0, 0, 2000}};
        int[][] step = {{2000, 2000, 500, 500, 200, 100, 0, 0, 0, 0, 0, 5000}, {1000, 1000, 0, 0, 100, 50, 0, 0, 0, 0, 0, 500}};
        d.writeByte(2);
        for (int r = 0; r < 2; r++) {
            utf(d, "", "");
            for (int i = 0; i < 15; i++) d.writeShort(0);
            d.writeShort(12);
            for (int i = 0; i < 12; i++) shorts(d, 0, r == 0 && i == 11 ? 1000 : 0, step[r][i], base[r][i]);
            for (int i = 0; i < 5; i++) d.writeShort(0);
            d.writeShort(0);
            d.writeByte(0);
        }
        // Quest table, the drop row 0: no type-2 items, the equipment, the potion.
        d.writeByte(1);
        utf(d, "", "");
        shorts(d, 0, 0, 0, 1, 0, 1, 0);
        d.writeByte(0); // maps
        write(path, b.toByteArray());
    }

    // flyer.bin: 48 empty spawn groups (hero classes 0 and 1, enemies); no frames, paths or effects.
    static void flyer(String path) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(48);
        for (int i = 0; i < 48; i++) d.writeShort(0);
        shorts(d, 0, 0, 0, 0);
        write(path, b.toByteArray());
    }

    // bin/uiform.bin: no names; 23 forms of 8 cells, each drawing frame 0 of uires body 0 in a 4x2 grid
    // (x, y, w, h in slots 9-12, stored as screen + (-40, 40)), as a label, with no animation.
    static void uiform(String path) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(0);
        d.writeShort(23);
        for (int f = 0; f < 23; f++) {
            d.writeShort(8);
            for (int c = 0; c < 8; c++) shorts(d, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10 + c % 4 * 76 - 40, 60 + c / 4 * 60 + 40, 70, 24, 0, 2, 0, -1, 0);
        }
        write(path, b.toByteArray());
    }

    static void utf(DataOutputStream d, String... s) throws IOException {
        for (String t : s) d.writeUTF(t);
    }

    static void shorts(DataOutputStream d, int... v) throws IOException {
        for (int x : v) d.writeShort(x);
    }

    // GameData's padded list: a count of 12, then the 12 values.
    static void padded(DataOutputStream d, int... v) throws IOException {
        d.writeByte(v.length);
        shorts(d, v);
    }

    static void write(String path, byte[] data) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
