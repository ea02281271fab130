/*
 * Draws an image item: it picks the image by a 1-based index into GameScreen.images and places it
 * by the horizontal and vertical alignment codes given to setImage. When it is a link, it is
 * marked with a blue box if selected and a blue underline otherwise.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends MenuItem {
    private int imageIndex;
    private int alignX;
    private int alignY;

    public ImageItem(int line, boolean hasLink, int tagIndex) {
        super((byte)5, line, hasLink, tagIndex);
    }

    public final void setImage(int id, int ax, int ay) {
        imageIndex = id;
        alignX = ax;
        alignY = ay;
    }

    @Override
    public final void paint(Graphics g) {
        Image image;
        // The index is 1-based, so 0, negatives or values past the list size fall back to the
        // error image.
        if (imageIndex > 0 && imageIndex <= GameScreen.images.size()) {
            image = (Image) GameScreen.images.elementAt(-1 + imageIndex);
        } else {
            image = BrowserScreen.errorImage;
        }
        drawX = posX;
        drawY = posY;
        // Code 2 centres on the screen and code 3 right-aligns with a 5px margin; for example,
        // screen 240 and width 40 give 100 or 195. Any other code keeps posX.
        switch (alignX) {
        case 2:
            drawX = GameScreen.screenWidth - boundsWidth >> 1;
            break;

        case 3:
            drawX = -5 + (GameScreen.screenWidth - boundsWidth);
            break;

        default:
            break;
        }
        int rowHeight = boundsHeight;
        // The row height is the gap between this line's and the next line's pageCache entries; the
        // last line uses the item's own height instead.
        if (line < -1 + BrowserScreen.pageCache.getSize()) {
            rowHeight = BrowserScreen.pageCache.get(1 + line) - BrowserScreen.pageCache.get(line);
        }
        switch (alignY) {
        case 2:
            drawY += rowHeight - boundsHeight >> 1;
            break;

        case 3:
            drawY += rowHeight - boundsHeight;
            break;

        default:
            break;
        }
        drawY += MenuItem.topMargin;
        if (hasLink) {
            g.setColor(MenuItem.colorBlue);
            if (tagIndex == BrowserScreen.selectedIndex) {
                // The box is 1px larger on each side and is drawn before the image, so only a
                // border of it stays visible.
                g.fillRect(-1 + drawX, -1 + drawY, 2 + boundsWidth, 2 + boundsHeight);
            } else {
                g.drawLine(drawX, 1 + (drawY + boundsHeight), drawX + boundsWidth, 1 + (drawY + boundsHeight));
            }
        }
        if (image != null) {
            g.drawImage(image, drawX, drawY, 20);
            return;
        } else {
            g.drawRect(drawX, drawY, boundsWidth, boundsHeight);
            return;
        }
    }
}
