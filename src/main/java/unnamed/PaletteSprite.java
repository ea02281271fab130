/*
 * One image page of frame rectangles, as stored in "Animation/<id>.am", "Map/<id>.mm" and the
 * pages of bin/uires.bin. Format, big-endian as DataOutputStream writes it:
 *
 *   short rectCount
 *   rectCount x { short x, short y, short width, short height }   frame rectangles in the image
 *   int pngLength
 *   byte[pngLength]                                                 a PNG image
 *
 * A page with rectCount 0 (hasOffsets false) is a recoloured variant: copyFrom gives it the
 * rectangles, and the image if it has none, of its default page. Every colour group draws the
 * page's one image. The PNG is decoded on first draw.
 *
 * Transform codes (0..7, the codes the sheets store) and the MIDP transform each one draws with:
 * 0 none, 4 its horizontal mirror; 2 rotated 180, 5 its mirror; 1 rotated 90 and 3 rotated 270,
 * 6 and 7 their mirrors. Codes 1, 3, 6 and 7 swap width and height on screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PaletteSprite {
    private static final int[] TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90
    };

    public boolean hasOffsets;
    /**
     * x, y, width, height per frame rectangle.
     */
    private short[] rects;
    public byte[] pngData;
    public Image image;
    /**
     * Emptied with the image when Sprite2.setPartFrame drops a page; this format fills none of
     * them.
     */
    public int[][] palettes;
    public Image[] paletteImages;
    public Image[] frameImages;

    public static PaletteSprite read(DataInputStream in) throws IOException {
        PaletteSprite page = new PaletteSprite();
        page.rects = new short[in.readShort() * 4];
        for (int i = 0; i < page.rects.length; i++) {
            page.rects[i] = in.readShort();
        }
        page.hasOffsets = page.rects.length > 0;
        page.pngData = new byte[in.readInt()];
        in.readFully(page.pngData);
        return page;
    }

    /**
     * Called on every actor draw, also with this page as its own source, so it only fills in
     * what this page lacks.
     */
    public void copyFrom(PaletteSprite source, int colourGroup) {
        if (!this.hasOffsets) {
            this.rects = source.rects;
        }
        if (this.getImage() == null) {
            this.image = source.getImage();
        }
    }

    /**
     * Width of a frame rectangle.
     */
    public int getWidth(int rect) {
        return this.rects[rect * 4 + 2];
    }

    /**
     * Height of a frame rectangle.
     */
    public int getHeight(int rect) {
        return this.rects[rect * 4 + 3];
    }

    public void draw(Graphics g, int rect, int x, int y, int transform) {
        int i = rect * 4;
        g.drawRegion(this.getImage(), this.rects[i], this.rects[i + 1], this.rects[i + 2], this.rects[i + 3],
                TRANSFORMS[transform], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void clear() {
        this.rects = null;
        this.pngData = null;
        this.image = null;
        this.palettes = null;
        this.paletteImages = null;
        this.frameImages = null;
    }

    private Image getImage() {
        if (this.image == null && this.pngData != null && this.pngData.length > 0) {
            this.image = Image.createImage(this.pngData, 0, this.pngData.length);
            this.pngData = null;
        }
        return this.image;
    }
}
