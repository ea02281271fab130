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
        digits(A + "UI_shuzi.png", 0xFFF0F0F0);
        digits(A + "UI_shuzi_down.png", 0xFFE04040);
        digits(A + "UI_shuzi_up.png", 0xFF40C040);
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
        level();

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
        // Two skills, the second stronger.
        d.writeByte(2);
        for (int i = 0; i < 2; i++) {
            utf(d, i == 0 ? "Tr\u1ea3m k\u00edch" : "Li\u00ean tr\u1ea3m", "S\u00e1t th\u01b0\u01a1ng +M, th\u1ec3 l\u1ef1c -N", "K\u1ef9 n\u0103ng");
            shorts(d, 2, 0, 1, 0, 0, 0, 1, 0, 0, 10 + 10 * i, 0, 0);
            d.writeByte(0);
            padded(d, 0, 0, 0, 0, 5, 0, 0, 0, 0, 3, 0, 0);
            d.writeByte(0);
        }
        // Item table, the equipment: {name, description, tier}; values [0] icon, [1] power, [2] level,
        // [3] slot; a list; the base stats.
        // 0 the sword (slot 0), 1 the armour (slot 1: health and defence), 2 the stone that upgrades
        // the sword (slot 4, tier 0: the weapon's upgrade category).
        d.writeByte(3);
        utf(d, "Ki\u1ebfm g\u1ed7", "V\u0169 kh\u00ed kh\u1edfi \u0111\u1ea7u", "");
        shorts(d, 1, 10, 1, 0, 0, 0, 0, 0, 0);
        d.writeByte(0);
        padded(d, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0);
        utf(d, "\u00c1o v\u1ea3i", "Gi\u00e1p nh\u1eb9 kh\u1edfi \u0111\u1ea7u", "");
        shorts(d, 2, 10, 1, 1, 0, 0, 0, 0, 0);
        d.writeByte(0);
        padded(d, 0, 50, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0);
        utf(d, "C\u00f4ng k\u00edch th\u1ea1ch", "N\u00e2ng c\u1ea5p v\u0169 kh\u00ed", "0");
        shorts(d, 3, 0, 1, 4, 0, 0, 0, 0, 0);
        d.writeByte(0);
        padded(d, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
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
        // Npc table, the hero class: name, the equipment it may wear (the sword and the armour), 12
        // (skill id, unused) pairs: the two skills in turn.
        d.writeByte(1);
        d.writeUTF("Ki\u1ebfm kh\u00e1ch");
        shorts(d, 2, 0, 1);
        d.writeShort(12);
        for (int i = 0; i < 12; i++) shorts(d, i % 2, 0);
        // Scene table, the growth curves {A, B, C, D}: stat = (A*L^3 + B*L^2 + C*L + D) / 100 per stat,
        // row 0 the hero class, row 1 the enemy. An enemy's stat 5 is both its defence and its hit chance
        // (less the hero's dodge), so the hero's attack stays above it; one kill gives a level.
        int[][] base = {{10000, 10000, 5000, 5000, 5000, 500, 500, 500, 500, 0, 0, 4000}, {8000, 8000, 0, 0, 1500, 3000, 0, 0, 0, 0, 0, 10000}};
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
        // Form 0's first four cells are the play HUD: health and mana bars, level and money.
        int[][] hud = {{0, 0, 90, 10}, {0, 8, 90, 10}, {96, 0, 40, 12}, {140, 0, 60, 12}};
        for (int f = 0; f < 23; f++) {
            d.writeShort(8);
            for (int c = 0; c < 8; c++) {
                int[] r = f == 0 && c < 4 ? hud[c] : new int[] {10 + c % 4 * 76, 60 + c / 4 * 60, 70, 24};
                shorts(d, 0, 0, 0, 0, 0, 0, 0, 0, 0, r[0] - 40, r[1] + 40, r[2], r[3], 0, 2, 0, -1, 0);
            }
        }
        write(path, b.toByteArray());
    }

    // ---- The first level (issue 8): pages, actor sheets, maps, scene and bullets. ----
    // Every page is one solid rectangle in its role's colour. Sheet k (bin/sheet<k>.bin) draws from
    // page k (Animation/<k>.am): 0 hero, 1 hero class 1, 2 enemy, 3 effects, 4 item icons, 5 pickups.
    static void level() throws IOException {
        // uires.bin: body 0 (action 0 shows a 70x24 panel centred on its cell) and its page 0.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        byte[] body = sheet(0, 1, 70, 24, 12, 0, new int[][] {{0, 0, 4, 0}});
        byte[] panel = page(70, 24, 0xFF505A70);
        shorts(d, 1, 1);
        d.writeInt(0);
        d.writeInt(body.length);
        d.write(body);
        d.writeInt(0);
        d.writeInt(panel.length);
        d.write(panel);
        write(A + "bin/uires.bin", b.toByteArray());

        // Animations: {speed (record byte 0), then per frame: frame, ticks, second word}. Frame 0 is
        // the body, 1 a strike (the body and a strip ahead of it, hit box wider than the body), 2 the
        // strip alone with a small hit box (a bullet). 0x1000 marks the active strike frame (event 1).
        int[] still = {0, 0, 4, 0}, walk = {2, 0, 4, 0}, strike = {0, 0, 2, 0, 1, 2, 0x1000, 0, 2, 0};
        int[][] hero = new int[32][];
        for (int a = 0; a < 32; a++) hero[a] = a >= 3 && a <= 22 && a != 10 || a == 29 || a == 30 ? strike : still;
        hero[1] = walk;
        hero[2] = new int[] {4, 0, 4, 0};
        hero[31] = new int[] {0, 0, 10, 0};
        int[][] enemy = new int[20][];
        for (int a = 0; a < 20; a++) enemy[a] = a >= 3 && a <= 9 || a == 17 ? strike : still;
        enemy[1] = enemy[2] = walk;
        enemy[6] = enemy[7] = new int[] {3, 0, 2, 0, 1, 2, 0x1000, 0, 2, 0};
        enemy[8] = new int[] {0, 0, 6, 0, 1, 2, 0x1000, 0, 6, 0};
        int[][] effects = new int[67][];
        java.util.Arrays.fill(effects, new int[] {0, 0, 6, 0});
        effects[55] = new int[] {0, 2, 4, 0};
        int[][] icons = {still, still, still, still};
        int[][][] anims = {hero, hero, enemy, effects, icons, icons};
        int[] colour = {0xFF3070E0, 0xFF2050A0, 0xFFD03030, 0xFFFF9A30, 0xFFE0C020, 0xFF30B050};
        // Actors and pickups stand on their feet; effects and icons are centred. A pickup's collision
        // box reaches 12 px past its body, so the hero can take it from beside it.
        int[] w = {16, 16, 16, 12, 12, 12}, h = {32, 32, 28, 12, 12, 12}, foot = {0, 0, 0, 6, 6, 0};
        for (int k = 0; k < 6; k++) {
            write(A + "bin/sheet" + k + ".bin", sheet(k, k < 2 ? 7 : 1, w[k], h[k], foot[k], k == 5 ? 12 : 0, anims[k]));
            write(A + "Animation/" + k + ".am", page(w[k], h[k], colour[k]));
        }

        // Map 0: 30x20 tiles of 16 px, tile 0 floor and 1 wall; walls round the edge and one 2x2 block.
        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        int cols = 30, rows = 20;
        byte[] wall = new byte[cols * rows], empty = new byte[cols * rows];
        for (int i = 0; i < wall.length; i++) {
            int x = i % cols, y = i / cols;
            wall[i] = (byte) (x == 0 || y == 0 || x == cols - 1 || y == rows - 1 || (x == 14 || x == 15) && (y == 4 || y == 5) ? 1 : 0);
            empty[i] = -1;
        }
        shorts(d, cols, rows);
        d.write(new byte[] {16, 16, 0, 0});
        d.write(wall);
        d.write(empty);
        d.write(wall);
        write(A + "Map/0.m", b.toByteArray());
        // Map 1, the second scene's: the same (a save keeps the map index, which continues that scene).
        write(A + "Map/1.m", b.toByteArray());
        // Tile sets, one each: background pages 0 (floor) and 1 (wall), frame entries (page, rect),
        // tiles (entry, transform); the foreground set is empty.
        write(A + "Map/mi.mi", new byte[] {0, 0, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 0, 2, 0, 0, 1, 0, 2, 0, 0, 1, 0});
        write(A + "Map/bi.bi", new byte[] {0, 0, 0, 0, 0, 0, 0, 0});
        write(A + "Map/0.mm", page(16, 16, 0xFF2E4A2E));
        write(A + "Map/1.mm", page(16, 16, 0xFF707070));

        // bin/scene.bin: the class table (flags, type, category), the number of scenes, then scene 0:
        // map 0, the hero's start, next scene 1, story progress 3 (past the tutorial: the hero takes
        // damage, skills cost mana), its actors' records, its texts and its cutscene scripts.
        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        d.writeShort(14);
        for (int c = 0; c < 14; c++) shorts(d, c == 0 ? 6 : c == 1 ? 1 : c == 2 ? 2 : 0, 0, 0);
        shorts(d, 2, 0, 80, 160, 1, 3, 16);
        // The hero: sheet 0, facing right.
        record(d, 28, 0, 0, 0, 0, 0, -1, 0, 0, 80, 160, 72, 128, 88, 160, 0, 1, 1);
        // The level: bounds = the map, remaining enemies die at the end, which comes 10 s after the
        // last kill (time to pick up the drops), drop row 0; it ends chapter 1, the prologue.
        short[] level = record(41, 1, 1, 0, 0, 0, -1, -1, -1, 0, 0, 0, 0, cols * 16, rows * 16, 0, 0, 0, 1, 0, 0, 0, 10);
        level[37] = 1;
        write(d, level);
        // The enemy: counts for the clear (flag 512), sheet 2, facing left, armed at once, no path,
        // bullet row 0; zone 1 (600x200, chance 30) walks up and strikes when close, zone 6 (300x24,
        // chance 50) shoots, one shot in 14 ticks; growth row 1 at level 1; always drops potion 0 and
        // one coin.
        short[] foe = record(57, 2, 2, 512, 0, 0, -1, 2, 0, 320, 160, 312, 132, 328, 160, 0, 0, 0, 0, 0, 0, 0, -1, 0);
        foe[25] = 600;
        foe[26] = 200;
        foe[35] = 300;
        foe[36] = 24;
        foe[37] = 30;
        foe[42] = 50;
        foe[45] = 1;
        foe[46] = 1;
        foe[48] = 100;
        foe[54] = 1;
        foe[55] = 1;
        foe[56] = 100;
        write(d, foe);
        // Pickup prototypes, never armed: 26 an item (Enemy2), 27 a coin worth 10 (Dash); sheet 5.
        record(d, 20, 3, 26, 0, 0, 0, -1, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1);
        record(d, 20, 4, 27, 0, 0, 0, -1, 5, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, -1);
        // Three invisible triggers (Indicator, armed at once) along y 240-300, each firing the actor
        // whose id is its [5] when the hero stands in its bounds: the tutorial prompt (MessagePanel
        // 6: text mode, one step: text 0, keys text 1, then text 2), the cutscene (Npc 8: script 0
        // moves the companion, Npc 9 of sheet 1, the hero walks to x 300, the keys wait 40 frames)
        // and the dialogue (Npc 11: texts 3 and 4).
        record(d, 20, 8, 5, 0, 0, 0, 6, -1, 0, 0, 0, 40, 240, 120, 300);
        record(d, 22, 7, 6, 0, 0, 0, -1, -1, 0, 0, 0, -100, -100, -99, -99, 0, 1, 0, 1, 2, 0, 1, 0);
        record(d, 20, 8, 7, 0, 0, 0, 8, -1, 0, 0, 0, 200, 240, 260, 300);
        record(d, 21, 5, 8, 0, 0, 0, -1, -1, 0, 0, 0, -100, -100, -99, -99, 0, 1, 0, 9, 300, 40);
        record(d, 21, 5, 9, 0, 0, 0, -1, 1, 0, 200, 220, 192, 188, 208, 220, 0, 0, 0, 0, 0, 0);
        record(d, 20, 8, 10, 0, 0, 0, 11, -1, 0, 0, 0, 360, 240, 420, 300);
        record(d, 21, 5, 11, 0, 0, 0, -1, -1, 0, 0, 0, -100, -100, -99, -99, 0, 0, 3, 2);
        // Four pickups (Enemy2, sheet 5) just below the hero's feet, one taken per 5: the sword, the armour,
        // the stone ([15] 1 equipment, [16] its id) and a health potion ([15] 0).
        int[][] kit = {{1, 0}, {1, 1}, {1, 2}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            int x = 68 + 8 * i;
            record(d, 20, 3, 12 + i, 0, 0, 0, -1, 5, i, x, 172, x - 6, 160, x + 6, 172, 0, kit[i][0], kit[i][1], 0);
        }
        d.writeShort(5);
        utf(d, "Nh\u1ea5n 6 \u0111\u1ec3 \u0111i sang ph\u1ea3i", "6", "T\u1ed1t l\u1eafm!",
            "An: Ch\u00e0o c\u1eadu! Ph\u00eda tr\u01b0\u1edbc c\u00f3 qu\u00e1i v\u1eadt.", "An: H\u00e3y c\u1ea9n th\u1eadn!");
        // Script 0, track 0: frame 0 at 200, 220, frame 10 at 280, 220, facing right; frame 11 ends.
        shorts(d, 1, 1, 27);
        d.write(new byte[] {0, 0, 0, -1, 0, (byte) 200, 0, (byte) 220, 0, 0, 10, 0, -1, 1, 24, 0, (byte) 220, 0, 0, 11, 0, -1, 1, 24, 0, (byte) 220, 8});
        // Scene 1, the plainest next level: map 1, the hero and a level with no entries (never
        // cleared), back to scene 0; no texts, no scripts.
        shorts(d, 1, 80, 160, 0, 3, 2);
        record(d, 28, 0, 0, 0, 0, 0, -1, 0, 0, 80, 160, 72, 128, 88, 160, 0, 1, 1);
        record(d, 41, 1, 1, 0, 0, 0, -1, -1, -1, 0, 0, 0, 0, cols * 16, rows * 16);
        shorts(d, 0, 0);
        write(A + "bin/scene.bin", b.toByteArray());

        // Game.barImage, the combo timer's frame.
        // bin/bullet.bin: one template, effect animation 55 flying at speed 1, no follow-up or fuse.
        write(A + "bin/bullet.bin", new byte[] {1, 55, -1, 1, 0, 0, -1, 0, 0});
    }

    // The HUD's digit strip: 0-9 and '/' in 6x7 cells on a clear ground.
    static void digits(String path, int argb) throws IOException {
        BufferedImage img = new BufferedImage(66, 7, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(argb, true));
        g.setFont(new Font("DejaVu Sans", Font.BOLD, 8));
        for (int i = 0; i < 11; i++) g.drawString("0123456789/".substring(i, i + 1), 6 * i, 7);
        g.dispose();
        ImageIO.write(img, "png", new File(path));
    }

    // A record of n shorts starting with the given values, the rest 0.
    static short[] record(int n, int... v) {
        short[] r = new short[n];
        for (int i = 0; i < v.length; i++) r[i] = (short) v[i];
        return r;
    }

    static void record(DataOutputStream d, int n, int... v) throws IOException {
        write(d, record(n, v));
    }

    static void write(DataOutputStream d, short[] r) throws IOException {
        d.writeShort(r.length);
        for (short x : r) d.writeShort(x);
    }

    // A page as PaletteSprite.read takes it: rect 0 the whole w x h image, rect 1 its top 6 rows (the
    // strip), then the PNG of one solid rectangle.
    static byte[] page(int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        shorts(d, 2, 0, 0, w, h, 0, 0, w, 6);
        d.writeInt(png.size());
        png.writeTo(d);
        return b.toByteArray();
    }

    // One sheet as SpriteSheet.read (and LevelData.readBody) takes it, on page p of a w x h body whose
    // feet are at the origin (ui: centred, its half height given as foot). Boxes {x1, y1, x2, y2} face
    // right: collision 0 the body grown by pad; hit 0 none, 1 the strike, 2 the bullet.
    // Page slots: slot 0 is page p; a hero has seven, the outfit layers that equipment resets (all on
    // page p, with no other pages).
    static byte[] sheet(int p, int slots, int w, int h, int foot, int pad, int[][] anims) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(slots);
        for (int i = 0; i < slots; i++) d.writeShort(p);
        for (int i = 0; i < slots; i++) d.writeShort(0);
        for (int i = 0; i < slots; i++) d.writeByte(0);
        shorts(d, 2);
        d.writeInt(p << 16);
        d.writeInt(p << 16 | 1);
        // Frames: box indices, module counts, starts; then the modules (module, x, y).
        d.writeShort(3);
        d.write(new byte[] {0, 0, 0, 1, 0, 2, 1, 2, 1});
        shorts(d, 0, 1, 3, 4);
        int top = foot - h;
        int[] parts = {0, -w / 2, top, 0, -w / 2, top, 1, w / 2, top + h / 3, 1, -w / 2, -3};
        d.writeShort(4);
        for (int i = 0; i < parts.length; i += 3) d.writeInt(parts[i] << 18 | (parts[i + 1] & 0x1FF) << 9 | parts[i + 2] & 0x1FF);
        // Animations: record index, frame count, start (in shorts), then two words per frame.
        int n = anims.length, words = 0;
        d.writeShort(n);
        for (int a = 0; a < n; a++) d.writeByte(a);
        for (int[] a : anims) d.writeByte(a.length / 3);
        for (int[] a : anims) {
            d.writeShort(words * 2);
            words += a.length / 3;
        }
        d.writeShort(words * 2);
        d.writeShort(words);
        for (int[] a : anims) for (int i = 1; i < a.length; i += 3) shorts(d, a[i + 1] << 10 | a[i], a[i + 2]);
        shorts(d, 1, 3, -w / 2 - pad, top - pad, w / 2 + pad, foot + pad, 0, 0, 0, 0, 0, top, w / 2 + w + 4, foot, -w / 2, -3, w / 2, 3);
        // Records: byte 0 the move speed, 1 and 3 the hit slide (none).
        d.writeShort(n);
        for (int[] a : anims) d.write(new byte[] {(byte) a[0], 0, 0, 0, 0});
        return b.toByteArray();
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
