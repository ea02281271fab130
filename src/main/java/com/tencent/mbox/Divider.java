/*
 * Draws a separator row on a menu screen. setContent chooses either a text made by repeating a
 * pattern across the screen or, when the pattern is null, a pair of one-pixel lines. paint then
 * draws that content centred vertically within the given height. setContent must run before paint,
 * because paint reads the values it stores.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;

public final class Divider extends MenuItem
{
  private int dividerHeight;
  private int dividerColor;
  private String text;
  private int contentHeight;

  public Divider(int line, boolean hasLink, int tagIndex)
  {
    super((byte)8, line, hasLink, tagIndex);
  }

  @Override
  public final void paint(Graphics graphics)
  {
    this.drawX = this.posX;
    this.drawY = (this.posY + MenuItem.topMargin);
    // Centres the content: with a height of 20 and a contentHeight of 14, drawY moves down 3
    // pixels.
    this.drawY += (this.dividerHeight - this.contentHeight >> 1);
    if (this.text != null)
    {
      // This colour value makes the text fall back to MenuItem.colorText.
      if (this.dividerColor != -16777216)
        graphics.setColor(this.dividerColor);
      else
        graphics.setColor(MenuItem.colorText);
      // Anchor 20 is TOP|LEFT.
      graphics.drawString(this.text, this.drawX, this.drawY, 20);
    }
    else
    {
      graphics.setColor(0);
      // Two lines one pixel apart, with equal margins on both sides of the screen.
      graphics.drawLine(this.drawX, this.drawY, GameScreen.screenWidth - this.drawX, this.drawY);
      graphics.setColor(3568808);
      graphics.drawLine(this.drawX, 1 + this.drawY, GameScreen.screenWidth - this.drawX, 1 + this.drawY);
    }
  }

  public final void setContent(String pattern, int x, int height, int color)
  {
    if (pattern != null)
    {
      this.text = "";
      // The content is one text row high here, or 2 for the line pair.
      this.contentHeight = GameScreen.lineSpacing;
      int patternWidth = GameScreen.font.stringWidth(pattern);
      // Repeats the pattern as many whole times as fit between margins of x on each side. For
      // example, screenWidth 176, x 8 and a 10-pixel pattern give 16 copies.
      int repeats = (GameScreen.screenWidth - (x << 1)) / patternWidth;
      for (int k = 0; k < repeats; k++)
        this.text = new StringBuffer(String.valueOf(this.text)).append(pattern).toString();
    }
    else
    {
      this.contentHeight = 2;
    }
    this.posX = x;
    this.dividerHeight = height;
    this.dividerColor = color;
  }
}
