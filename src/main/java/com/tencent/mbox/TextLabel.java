/*
 * Draws one line of text as a menu item, optionally as a link. setStyle must run before paint
 * because it sets the font and the width and height used for the underline. paint picks colors by
 * whether the label is a link and whether its tagIndex equals BrowserScreen.selectedIndex, then
 * applyStyle may override the color and font.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends MenuItem {
    public TextLabel(String text, int line, boolean hasLink, int tagIndex) {
        super((byte)0, line, hasLink, tagIndex);
        this.text = text;
    }

    public final void setStyle(int textColor, int style, int size) {
        this.textColor = textColor;
        fontStyle = style;
        fontSize = size;
        Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
        // Measured with the same system font that applyStyle sets later, so the underline spans
        // the drawn text.
        boundsWidth = font.stringWidth(text);
        boundsHeight = font.getHeight();
    }

    @Override
    public final void paint(Graphics g) {
        if (text == null || text.length() == 0) {
            return;
        }
        drawX = posX;
        drawY = posY + topMargin;
        if (hasLink) {
            // The selected link gets two copies one pixel up-left and down-right in a fixed dark
            // color under the accent text; anchor 20 is TOP|LEFT.
            if (tagIndex == BrowserScreen.selectedIndex) {
                g.setColor(colorAccent);
                g.drawLine(drawX, drawY + boundsHeight, drawX + boundsWidth, drawY + boundsHeight);
                g.setColor(6177536);
                g.drawString(text, -1 + drawX, -1 + drawY, 20);
                g.drawString(text, 1 + drawX, 1 + drawY, 20);
                g.setColor(colorAccent);
                applyStyle(g);
                g.drawString(text, drawX, drawY, 20);
            } else {
                g.setColor(colorHighlight);
                g.drawLine(drawX, drawY + boundsHeight, drawX + boundsWidth, drawY + boundsHeight);
                g.setColor(colorHighlight);
                applyStyle(g);
                g.drawString(text, drawX, drawY, 20);
            }
        } else {
            g.setColor(colorText);
            applyStyle(g);
            g.drawString(text, drawX, drawY, 20);
        }
    }

    private void applyStyle(Graphics g) {
        // 0xff000000 means no custom color; any other textColor overrides the state color, even on
        // a selected link.
        if (textColor != 0xff000000) {
            g.setColor(textColor);
        }
        // For small plain text the Graphics keeps whatever font it already has.
        if (fontSize != Font.SIZE_SMALL || fontStyle != Font.STYLE_PLAIN) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize));
        }
    }

    private String  text;
    private int            textColor;
    private int            fontStyle;
    private int            fontSize;
}
