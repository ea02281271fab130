/*
 * Draws text inside boxes. drawWrappedText word-wraps and colours lines, drawScrollingText moves
 * one line across a box a step per call, and offsetRect turns a layout rectangle into an anchor
 * point. The drawing methods keep the caller's clip in static fields between saveClip and
 * restoreClip, so these calls must not nest. Anchors use the MIDP Graphics bits 1 horizontal
 * centre, 8 right, 16 top, 32 bottom: 17 is top centre and 20 is top left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPainter {
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static short scrollOffset = 0;
    private static String lastText = "";

    /**
     * Returns the total height, lineHeight + 1 per line, without offsetY. A line ends at '&'
     * (which is not drawn), at the last character, or before a character that pushes the width
     * past maxWidth. A space also ends a line once the width passes maxWidth minus the sample
     * word's width (BitmapFont.sampleWidth), and that space is dropped. Example: lineHeight 10 and three lines return 33.
     */
    public static int drawWrappedText(Graphics g, String text, int offsetY, int x, int y, int maxWidth, int maxHeight, int anchor, int color, int outline) {
        saveClip(g);
        int bottom = y;
        int segStart = 0;
        int variantIndex = 0;
        int lastIndex = text.length() - 1;
        int spaceThreshold = maxWidth - BitmapFont.sampleWidth;
        int variantColor = color;
        int lineX = x;
        int lineY = y;
        int lineWidth = 0;
        int i = 0;

        while (i <= lastIndex) {
            char c = text.charAt(i);
            lineWidth += BitmapFont.getCharWidth(c);
            int nextStart = segStart;
            String segment = null;

            if (c == '&') {
                // explicit line break
                segment = text.substring(segStart, i);
                nextStart = i + 1;
                lineWidth = 0;
            } else if (lineWidth <= maxWidth && (c != ' ' || lineWidth <= spaceThreshold)) {
                if (i == lastIndex) {
                    segment = text.substring(segStart, i + 1);
                    lineWidth = 0;
                }
            } else {
                segment = text.substring(segStart, i);
                if (c != ' ') {
                    // Steps back so the overflowing character begins the next line after the loop
                    // increment.
                    --i;
                }
                nextStart = i + 1;
                lineWidth = 0;
            }

            if (segment != null) {
                g.setClip(x, y, maxWidth, maxHeight);
                switch (anchor) {
                    case 17:
                        lineX = x + (maxWidth >> 1);
                        BitmapFont.drawAnchoredShadow(g, segment, lineX, lineY + offsetY, anchor, color, outline);
                        break;
                    case 20:
                        // A line containing '@' loses its first character and is coloured by its
                        // count: first white, second the base colour, third yellow, fourth white,
                        // fifth red, later ones the base colour. Unmarked lines use the last
                        // variant colour.
                        if (segment.indexOf("@") != -1) {
                            String rest = segment.substring(1);
                            switch (++variantIndex) {
                                case 1:
                                    BitmapFont.drawAnchoredShadow(g, rest, lineX, lineY + offsetY, anchor, 0xFFFFFF, outline);
                                    variantColor = 0xFFFFFF;
                                    break;
                                case 2:
                                    BitmapFont.drawAnchoredShadow(g, rest, lineX, lineY + offsetY, anchor, color, outline);
                                    variantColor = color;
                                    break;
                                case 3:
                                    BitmapFont.drawAnchoredShadow(g, rest, lineX, lineY + offsetY, anchor, 0xFFFF00, outline);
                                    variantColor = 0xFFFF00;
                                    break;
                                case 4:
                                    BitmapFont.drawAnchoredShadow(g, rest, lineX, lineY + offsetY, anchor, 0xFFFFFF, outline);
                                    variantColor = 0xFFFFFF;
                                    break;
                                case 5:
                                    BitmapFont.drawAnchoredShadow(g, rest, lineX, lineY + offsetY, anchor, 0xFF0000, outline);
                                    variantColor = 0xFF0000;
                                    break;
                                default:
                                    break;
                            }
                            if (variantIndex > 5) {
                                BitmapFont.drawAnchoredShadow(g, rest, lineX, lineY + offsetY, anchor, color, outline);
                            }
                        } else {
                            BitmapFont.drawAnchoredShadow(g, segment, lineX, lineY + offsetY, anchor, variantColor, outline);
                        }
                        break;
                    // Other anchors draw nothing but still advance the line position.
                    default:
                        break;
                }

                lineY += 1 + BitmapFont.charHeight;
                bottom = lineY;
            }
            segStart = nextStart;
            ++i;
        }

        restoreClip(g);
        return bottom - y;
    }

    private static final  void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    /**
     * A new text starts half a box in from the left, then moves 3 pixels left per call. When the
     * offset passes the text width, the text restarts just past the right edge. Example: with
     * width 100, drawing starts at x + 51 and restarts at x + 101, outside the clip, which ends at
     * x + 97.
     */
    public final static void drawScrollingText(Graphics g, String str, Rect2 area, int color, int outlineColor) {
        if ((str == null) || (str == "")) return;
        if (!lastText.equals(str)) {
            scrollOffset = ((short)(-(area.width / 2)));
            lastText = str;
        }
        saveClip(g);
        g.setClip(area.x, area.y, area.width - 3, area.height);
        TextDraw.drawOutlinedText(g, str, (area.x - scrollOffset) + 1, area.y, 20, color, outlineColor);
        scrollOffset = ((short)(scrollOffset + 3));
        if (scrollOffset > BitmapFont.measureText(str)) scrollOffset = ((short)(-(area.width)));
        restoreClip(g);
    }

    /**
     * Takes layout {x, y, width, height} and returns {x, y} moved to the anchor. Example: {10, 20,
     * 40, 30} with anchor 33 gives {30, 50}.
     */
    public static short[] offsetRect(short[] layout, int anchor) {
        short[] point = new short[2];
        point[0] = layout[0];
        point[1] = layout[1];
        if ((anchor & 32) != 0) point[1] = ((short)(point[1] + layout[3]));
        if ((anchor & 1) != 0) point[0] = ((short)(point[0] + (layout[2] >> 1)));
        else if ((anchor & 8) != 0) point[0] = ((short)(point[0] + layout[2]));
        return point;
    }

    private static final  void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
