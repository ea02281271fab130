/*
 * Abstract base for elements placed on a menu screen. Each item carries a type byte, its line, the
 * index of its link, and position and bounds fields that subclasses read when painting. The static
 * colour and margin fields are shared by every item.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem
{
    /**
     * Divider passes type 8, which is the index of "partline" in this array.
     */
    public static final String[] TAG_NAMES = { "a", "input", "button", "cache", "br", "img", "tab", "return", "partline", "blank", "redirect", "struct" };
    public static int defaultPadding;
    /**
     * Divider adds this to posY when it paints.
     */
    public static int topMargin = 0;
    public static int colorText = 12574712;
    public static int colorAccent = 16631433;
    public static int colorHighlight = 8829414;
    public static int colorShadow = 865624;
    public static int colorBorder = 16213002;
    public static int colorPanel = 11719149;
    public static int colorMuted = 7918079;
    public static int colorDark = 1397123;
    public static int colorMid = 1397123;
    public static int colorLink = 9295103;
    public static int colorWhite = 16777215;
    public static int colorBlue = 255;
    public boolean hasLink;
    public int posX;
    public int posY;
    public int line;
    public int boundsWidth;
    /**
     * drawX and drawY are filled in by a subclass's paint from posX and posY, as Divider does.
     */
    public int drawY;
    public int boundsHeight;
    public int drawX;
    public byte type;
    public int tagIndex;

    /**
     * When hasLink is false the given index is ignored and tagIndex becomes -1.
     */
    public MenuItem(byte type, int line, boolean hasLink, int tagIndex)
    {
        this.type = type;
        this.line = line;
        this.hasLink = hasLink;
        if (this.hasLink) {
            this.tagIndex = tagIndex;
        } else {
            this.tagIndex = -1;
        }
    }

    /**
     * Unlike setBounds, this leaves boundsWidth and boundsHeight unchanged.
     */
    public final void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }

    public final void setBounds(int x, int y, int boundsWidth, int boundsHeight)
    {
        this.posX = x;
        this.posY = y;
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
    }

    public abstract void paint(Graphics graphics);
}
