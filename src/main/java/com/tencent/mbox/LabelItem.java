/*
 * Draws a link label as a rounded box with its text centred along the top. Selection changes only
 * the text colour: white when BrowserScreen.selectedIndex matches this tag, otherwise the link
 * colour.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends MenuItem {
    private String text;

    public LabelItem(int line, int tagIndex) {
        super((byte)2, line, true, tagIndex);
    }

    public final void setText(String res) {
        text = res;
    }

    @Override
    public final void paint(Graphics g) {
        drawX = posX;
        drawY = posY + MenuItem.topMargin;
        if (tagIndex == BrowserScreen.selectedIndex) {
            g.setColor(0x13b61);
            g.drawRoundRect(drawX, drawY, boundsWidth, boundsHeight, 3, 3);
            g.setColor(MenuItem.colorWhite);
        } else {
            g.setColor(0x13b61);
            g.drawRoundRect(drawX, drawY, boundsWidth, boundsHeight, 3, 3);
            g.setColor(MenuItem.colorLink);
        }
        if (text != null) {
            // Anchor 17 is TOP|HCENTER, so x is the box's midpoint.
            g.drawString(text, drawX + (boundsWidth >> 1), 1 + drawY, 17);
        }
    }
}
