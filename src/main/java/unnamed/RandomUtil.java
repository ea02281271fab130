/*
 * Static helpers shared by the game: random numbers, integer geometry on the 256-step angle
 * circle, rectangles stored as {left, top, right, bottom} short arrays (edges inclusive),
 * length-prefixed array streams for the save records, text wrapping, images loaded by bare name
 * from "/<name>.png", and translucent fills.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RandomUtil {
    private static Random random = new Random();

    /**
     * Uniform in 0..n-1: nextInt(10) gives 0 to 9.
     */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Both ends included: range(1, 2) gives 1 or 2.
     */
    public static int range(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * base plus 0..spread-1, so a base of -1 or 0 can still come out; roll(-1, 2) gives -1 or 0.
     */
    public static int roll(int base, int spread) {
        return base + random.nextInt(spread);
    }

    /**
     * True with percent/100.
     */
    public static boolean chance(int percent) {
        return random.nextInt(100) < percent;
    }

    /**
     * True with num/den. A den of 0 or less gives num > 0, so chance(100, 0) is true.
     */
    public static boolean chance(int num, int den) {
        return den <= 0 ? num > 0 : random.nextInt(den) < num;
    }

    /**
     * Floor of the square root: isqrt(99) is 9.
     */
    public static int isqrt(int value) {
        return (int) Math.sqrt(value);
    }

    /**
     * Angle of (dx, dy) in 256 steps: 0 points right, 64 down (y grows downward), 128 left and
     * 192 up.
     */
    public static int angleOf(int dx, int dy) {
        return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 255;
    }

    public static int cosScaled(int radius, int angle) {
        return (int) Math.round(radius * Math.cos(angle * Math.PI / 128));
    }

    /**
     * Positive toward the bottom of the screen, like angleOf.
     */
    public static int sinScaled(int radius, int angle) {
        return (int) Math.round(radius * Math.sin(angle * Math.PI / 128));
    }

    public static boolean rectsOverlap(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static boolean containsPoint(int x, int y, short[] rect) {
        return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
    }

    /**
     * TileMap.isBlocked is true on blocking cells and outside the map, so a free position is one
     * where it is false.
     */
    public static boolean isFreeAt(short x, short y, TileMap map) {
        return !map.isBlocked(x, y);
    }

    public static void translate(short[] box, int dx, int dy) {
        box[0] = (short) (box[0] + dx);
        box[1] = (short) (box[1] + dy);
        box[2] = (short) (box[2] + dx);
        box[3] = (short) (box[3] + dy);
    }

    /**
     * A short count, then the shorts; a count of 0 gives an empty array, which is how the writers
     * store a null array.
     */
    public static short[] readShortArray(DataInputStream input) throws IOException {
        short[] values = new short[input.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readShort();
        }
        return values;
    }

    public static void writeShortArray(short[] values, DataOutputStream output) throws IOException {
        output.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            output.writeShort(values[i]);
        }
    }

    /**
     * A short count, then the ints.
     */
    public static int[] readIntArray(DataInputStream input) throws IOException {
        int[] values = new int[input.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readInt();
        }
        return values;
    }

    public static void writeIntArray(int[] values, DataOutputStream output) throws IOException {
        output.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            output.writeInt(values[i]);
        }
    }

    /**
     * One field of a millisecond total: 2 the hours, 1 the minutes (0-59), 0 the seconds (0-59).
     * Example: 3723000 gives "1", "2" and "3".
     */
    public static String timeField(byte field, long millis) {
        switch (field) {
            case 2:
                return String.valueOf(millis / 3600000L);
            case 1:
                return String.valueOf(millis / 60000L % 60);
            default:
                return String.valueOf(millis / 1000L % 60);
        }
    }

    /**
     * Lines of the small font no wider than maxWidth.
     */
    public static String[] wrapText(String text, int maxWidth) {
        return wrapText(text, Resources.smallFont, maxWidth);
    }

    /**
     * Lines for a full-width page: 300 px, leaving 10 px at each side of the 320 px screen.
     */
    public static String[] wrapText(String text, Font font) {
        return wrapText(text, font, 300);
    }

    /**
     * Breaks at spaces, or inside a word that is wider than a line by itself, measuring in the
     * bitmap font that the game draws its text with. Always gives at least one line.
     */
    private static String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && BitmapFont.measureText(text.substring(start, end + 1)) <= maxWidth) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && lastSpace > start) {
                end = lastSpace;
            } else if (end == start) {
                end++;
            }
            lines.addElement(text.substring(start, end));
            start = end;
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
        if (lines.size() == 0) {
            lines.addElement("");
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Decodes "/<name>.png"; a missing or broken image gives null.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fills the rectangle with argb, blending by its top byte: 0x80000000 darkens by half.
     */
    public static void fillAlphaRect(Graphics g, int x, int y, int width, int height, int argb) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] row = new int[width];
        for (int i = 0; i < width; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < height; j++) {
            g.drawRGB(row, 0, width, x, y + j, width, 1, true);
        }
    }

    /**
     * Darkens the title screen behind the open menu list.
     */
    public static void drawMenuBackdrop(Graphics g) {
        fillAlphaRect(g, 0, 0, 320, 240, 0x80000000);
    }
}
