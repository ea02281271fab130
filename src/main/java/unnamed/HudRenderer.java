/*
 * Static drawing helpers for the HUD. Each helper looks up a layout cell with
 * UiLayout.getCellBounds, shifts it by UiLayout.offsetX/offsetY, and paints digits, bars, sprites,
 * text or a cursor there. Several helpers are animations driven by repeated per-frame calls, and
 * they keep their progress in static fields, so the opening dialog, the scrolling text, the
 * slide-in and the cursor trail each move one step per call. Digit strips are loaded into Game
 * fields the first time a profile needs them.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudRenderer {
    /**
     * Set to true by drawDialog once the panel has fully opened; only reset() sets it back to
     * false.
     */
    public static boolean dialogDone = false;
    private static int ticker = 0;
    /**
     * Screen positions of the four cursor trail images, with index 0 as the head; drawMouseCursor
     * moves them every call.
     */
    public static int[] trailX = new int[4];
    public static int[] trailY = new int[4];

    private static Image mouseSheet;
    static Image[] mouseImages = new Image[4];

    /**
     * dialogSlide is how far the panel is still from fully open (20 when closed, 0 when open);
     * dialogHeight is half the panel height.
     */
    private static short dialogSlide = 20;
    private static short dialogHeight = 20;

    private static int idleCounter = 0;

    /**
     * Shared scratch that several helpers overwrite on every call, so its contents are only valid
     * inside the call that filled it.
     */
    private static short[] rect = new short[4];
    static SpriteSheet sprite;

    static {
        // Read once when the class loads, so a later change to Game.hudSheet does not
        // change the sheet that drawSpriteAt uses.
        sprite = Game.spriteSheets[Game.hudSheet];

    }

    private static int slideStartX = 0;
    private static int slideStartY = 0;

    private static int slideOffsetX = 0;
    private static int slideOffsetY = 0;

    private static int slideVelX = 0;
    private static int slideVelY = 0;

    private static int slideSpeedX = 10;
    private static int slideSpeedY = 10;

    private static boolean slideInit = true;

    /**
     * 重置HUD对话框状态
     */
    public static void reset() {
        // Putting dialogSlide back to 20 makes the next drawDialog calls run the opening animation
        // again from the closed state.
        dialogDone = false;
        dialogSlide = 20;
        dialogHeight = 20;
        Game.messageLines = null;
    }

    /**
     * 绘制标签物品图标
     */
    public static void drawLabel(Graphics g, int layoutIdx, int labelId) {
        if (labelId == -1) {
            return;
        }
        // Item ids are looked up as strings in the item map of layout 0, whatever layoutIdx is
        // passed.
        Item item = (Item) Game.players[0].inventory.get(String.valueOf(labelId));
        // The item is always drawn in layout 2, with this method's layoutIdx used as the cell
        // index there and the item's slot as the frame.
        drawSpriteAt(g, 2, layoutIdx, item.getSlot());
    }

    /**
     * 在布局单元格的中心绘制精灵
     */
    public static void drawSpriteAt(Graphics g, int layoutIdx, int cell, int slot) {
        if (slot == -1) {
            return;
        }
        rect = UiLayout.getCellBounds(layoutIdx, cell);
        // Anchors the frame at the cell centre; for example a cell at x=40 with width 20 and
        // offsetX 0 gives dx = 50.
        int dx = rect[0] + rect[2] / 2 - UiLayout.offsetX;
        int dy = rect[1] + rect[3] / 2 - UiLayout.offsetY;
        sprite.drawFrame(g, slot, 0, dx, dy, false);
    }

    /**
     * 绘制分段指示条（共maxValue段，填充第value段）
     */
    public static void drawBar(Graphics g, int layoutIdx, int cell, int value, int maxValue) {
        short[] bounds = UiLayout.getCellBounds(layoutIdx, cell);
        // maxValue must be nonzero. Example: with a cell height of 42, value 2 and maxValue 4, the
        // segment starts 2*40/4 = 20 px down and is 42/4 = 10 px tall.
        int barY = bounds[1] - UiLayout.offsetY + value * (bounds[3] - 2) / maxValue;
        int barH = bounds[3] / maxValue;
        g.setColor(0XFFFFFF);
        g.fillRect(bounds[0] - UiLayout.offsetX, barY, bounds[2], barH);
    }

    /**
     * 绘制水平双色填充条
     */
    public static void drawTwoToneBar(Graphics g, int layoutIdx, int cell, int totalWidth, int fillWidth, int filledColor, int emptyColor) {
        rect = UiLayout.getCellBounds(layoutIdx, cell);
        int barX = rect[0] + 3 - UiLayout.offsetX;
        int barY = rect[1] + 6 - UiLayout.offsetY;
        // The 1 px border on each side comes out of the fill, so any width above 2 loses 2 px;
        // widths of 2 or less are drawn as given.
        if (fillWidth > 2) {
            fillWidth -= 2;
        }
        g.setColor(0XFFFFFF);
        g.fillRect(barX, barY, totalWidth, 5);
        g.setColor(filledColor);
        g.fillRect(barX + 1, barY + 1, fillWidth, 3);
        g.setColor(emptyColor);
        // The empty part fills whatever the border and the fill leave; for example totalWidth 50
        // and fillWidth 20 (18 after the reduction) leave 50 - 18 - 2 = 30 px.
        g.fillRect(barX + 1 + fillWidth, barY + 1, (totalWidth - fillWidth) - 2, 3);
    }

    /**
     * 绘制从屏幕中线展开的对话框
     */
    public static void drawDialog(Graphics g, String text) {
        // The panel opens by 5 px per call, so it goes 20, 15, 10, 5, 0 and is fully open on the
        // fourth call after reset.
        dialogSlide = (short) (dialogSlide - 5);
        if (dialogSlide <= 0) {
            dialogSlide = 0;
            dialogDone = true;
        }
        if (Game.useWideLayout) {
            Game.messageLines = RandomUtil.wrapText(text, 295);
        } else {
            Game.messageLines = RandomUtil.wrapText(text, 225);
        }
        // Sets the step between wrapped lines. The wide layout uses a fixed 22 px; otherwise the
        // step is the small font height minus 9.
        int lineHeight = Game.useWideLayout ? 22 : (Resources.smallFont.getHeight() - 1) - 8;
        dialogHeight = (short) (20 + ((Game.messageLines.length - 1) * lineHeight));
        // The panel is centred on y=120 across the 320 px width. For example, three wide lines
        // give dialogHeight = 20 + 2*22 = 64, so once open it spans y = 56 to 184.
        RandomUtil.fillAlphaRect(g, 0, 120 - dialogHeight + dialogSlide, 320, (dialogHeight << 1) - (dialogSlide << 1), -802610135);
        g.setColor(11265340);
        // These are two-pixel lines on the panel's top and bottom edges, and they follow the edges
        // as the panel opens.
        g.drawLine(0, 120 - dialogHeight + dialogSlide, 320, 120 - dialogHeight + dialogSlide);
        g.drawLine(0, (120 - dialogHeight) - 1 + dialogSlide, 320, (120 - dialogHeight) - 1 + dialogSlide);
        g.drawLine(0, ((120 + dialogHeight) - 1) - dialogSlide, 320, ((120 + dialogHeight) - 1) - dialogSlide);
        g.drawLine(0, (120 + dialogHeight) - dialogSlide, 320, (120 + dialogHeight) - dialogSlide);
        // Text is drawn only after the panel is fully open, so it never shows while the panel is
        // still opening.
        if (dialogSlide == 0) {
            for (int i = 0; i < Game.messageLines.length; i++) {
                if (Game.useWideLayout) {
                    // The wide-layout lines are spaced 22 px apart and centred on y=120; for
                    // example three lines start at 120 - 22 = 98.
                    TextDraw.drawText(g, Game.messageLines[i], 160, (120 - (((Game.messageLines.length - 1) * 11) + 0)) + (i * 22), 3, 16764023);
                } else {
                    g.setColor(16764023);
                    // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so each line is centred on
                    // x=160 and starts 3 px below the panel's top edge.
                    g.drawString(Game.messageLines[i], 160, ((120 - dialogHeight) + 3) + (i * (Resources.smallFont.getHeight() - 1)), 17);
                }
            }
        }
    }

    private static int textScroll = 0;

    /**
     * 在固定区域绘制文本，过长时横向滚动
     */
    public static void drawScrollingText(Graphics g, String text, int color) {
        short[] bounds = UiLayout.getCellBounds(22, 4);
        Rect2 rect = new Rect2(bounds[0] - UiLayout.offsetX, bounds[1] - UiLayout.offsetY, bounds[2], bounds[3]);
        if (text != null && text != "") {
            // The width check uses a rough 12 px per character; for example 10 characters (120 px)
            // scroll inside a 100 px cell.
            boolean needScroll = System.currentTimeMillis() >= 1500 && (12 * text.length()) > rect.width;
            int scrollOffset = needScroll ? textScroll : 0;
            // The clip trims 3 px from the right edge so the scrolling text stops short of the
            // cell border.
            g.setClip(rect.x, rect.y, rect.width - 3, rect.height);
            TextDraw.drawOutlinedText(g, text, rect.x - scrollOffset, rect.y, 20, color, -1);
            if (needScroll) {
                textScroll += 3;
                // When the scroll passes the measured text width, it restarts at minus the cell
                // width, so the text comes back in from the right edge.
                if (textScroll > BitmapFont.measureText(text)) {
                    textScroll = (short) -rect.width;
                }
            }
        }
    }

    /**
     * 在布局单元格绘制文本
     */
    public static void drawTextAt(Graphics g, String text, int layoutIdx, int cell, int profileIdx) {
        rect = UiLayout.getCellBounds(layoutIdx, cell);
        drawDigitString(g, text, rect[0] - UiLayout.offsetX, rect[1] - UiLayout.offsetY, profileIdx);
    }

    /**
     * 用数字字体绘制整型值
     */
    public static void drawDigits(Graphics g, Image digitImg, int value, int x, int y, int spacing) {
        String strVal = String.valueOf(value);
        // The digit image is a strip of ten equal cells.
        int digitW = digitImg.getWidth() / 10;
        if (strVal.length() > 1) {
            x -= 5;
        }
        for (int i = 0; i < strVal.length(); i++) {
            // The strip is ordered 1 to 9 and then 0. For example 305 uses cells 2, 9 and 4, and
            // the start moves 5 px left because the number has more than one digit.
            int digit = strVal.charAt(i) == '0' ? 9 : (strVal.charAt(i) - '0') - 1;
            // Anchor 16 | 4 is Graphics.TOP | Graphics.LEFT; the glyphs overlap by spacing pixels.
            g.drawRegion(digitImg, digit * digitW, 0, digitW, digitImg.getHeight(), 0, x + (i * (digitW - spacing)), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 横向或纵向滑入动画，到达终点时返回true
     */
    public static boolean updateSlide(Graphics g, int layoutIdx, int xSpeed, int ySpeed) {
        short[] bounds = UiLayout.getCellBounds(layoutIdx, 1);
        // On the first call of a slide, the row is placed off screen by the screen size minus half
        // the cell size, and the velocity is reset.
        if (slideInit) {
            slideStartX = (-240) + (bounds[2] / 2);
            slideStartY = (-320) + (bounds[3] / 2);
            slideOffsetX = 0;
            slideOffsetY = 0;
            slideInit = false;
            slideVelX = 0;
            slideSpeedX = xSpeed;
            slideVelY = 0;
            slideSpeedY = ySpeed;
        }
        if (ySpeed != 0) {
            // The row is drawn before the position moves, and the slide reports done only on a
            // call where the offset is already exactly 0; that call also rearms slideInit for the
            // next slide.
            GameCanvas.drawForm(g, layoutIdx, 0, slideStartY);
            if (slideStartY == 0) {
                slideInit = true;
                return true;
            } else {
                slideStartY += slideVelY;
                // The velocity grows by the speed every call. For example, with a speed of 10 and
                // a start of -300, the offsets go -300, -290, -270, -240 and so on.
                slideVelY += slideSpeedY;
                if (slideStartY + slideVelY >= 0) {
                    // Starts timer 3 with 400 on every call where the next step would reach or
                    // pass 0.
                    Game.vibrate(3, 400);
                }
                // On overshoot the row is sent back up at -12 px per call, and an overshoot of
                // less than 4 px snaps straight to 0.
                if (slideStartY > 0) {
                    if (slideStartY < 4) {
                        slideStartY = 0;
                    }
                    slideVelY = -12;
                }
            }
        } else if (xSpeed != 0) {
            // The horizontal path runs only when ySpeed is 0; it has no snap, so it ends only when
            // a step lands exactly on 0.
            GameCanvas.drawForm(g, layoutIdx, slideStartX, 0);
            if (slideStartX == 0) {
                slideInit = true;
                return true;
            } else {
                slideStartX += slideVelX;
                slideVelX += slideSpeedX;
                if (slideStartX + slideVelX >= 0) {
                    Game.vibrate(3, 400);
                }
                if (slideStartX >= 0) {
                    slideVelX = -12;
                }
            }
        }
        return false;
    }

    /**
     * 绘制带尾巴拖影效果的鼠标光标
     */
    public static void drawMouseCursor(Graphics g, int layoutIdx, int cell) {
        int frameCount;
        // The "mouse" sheet is cut into four equal-width frames once, and the sheet is then
        // dropped; frameCount is only used as a temporary after this.
        if (mouseImages[0] == null) {
            mouseSheet = RandomUtil.loadImage("mouse");
            frameCount = mouseSheet.getWidth() / mouseImages.length;
            int frameH = mouseSheet.getHeight();
            for (int i = 0; i < mouseImages.length; i++) {
                mouseImages[i] = Image.createImage(mouseSheet, i * frameCount, 0, frameCount, frameH, 0);
            }
            mouseSheet = null;
        }
        short[] bounds = UiLayout.getCellBounds(layoutIdx, cell);
        // The loop runs from the tail to the head, so the head image is drawn last and sits on
        // top.
        for (int i = mouseImages.length - 1; i >= 0; i--) {
            g.drawImage(mouseImages[i], trailX[i], trailY[i], 0);
            // The head chases the bottom-right corner of the cell.
            int targX = bounds[0] + bounds[2] - UiLayout.offsetX;
            int targY = bounds[1] + bounds[3] - UiLayout.offsetY;
            if (i != 0) {
                // Each trailing image chases the image in front of it, using that image's position
                // from the previous call because lower indices have not moved yet.
                targX = trailX[i - 1];
                targY = trailY[i - 1];
            }
            if (trailX[i] != targX) {
                // Each call closes half the gap, and the image snaps to the target once the next
                // half-step would be 0. For example, a gap of 10 from 0 goes 5, 7, 8, 9 and then
                // 10.
                trailX[i] += (targX - trailX[i]) / 2;
                frameCount = (targX - trailX[i]) / 2;
                if (frameCount == 0) {
                    trailX[i] = targX;
                }
            }
            if (trailY[i] != targY) {
                trailY[i] += (targY - trailY[i]) / 2;
                frameCount = (targY - trailY[i]) / 2;
                if (frameCount == 0) {
                    trailY[i] = targY;
                }
            }
        }
    }

    /**
     * 在布局单元格绘制数字
     */
    public static void drawNumber(Graphics g, int value, int layoutIdx, int cell, int profileIdx) {
        rect = UiLayout.getCellBounds(layoutIdx, cell);
        // The digits start 1 px left of and 4 px below the cell's top-left corner.
        int x = (rect[0] - 1) - UiLayout.offsetX;
        int y = (rect[1] + 4) - UiLayout.offsetY;
        Image img = null;
        switch (profileIdx) {
            case 0:
                if (Game.digitImage == null) {
                    Game.digitImage = RandomUtil.loadImage("UI_shuzi");
                }
                img = Game.digitImage;
                break;
            case 1:
                if (Game.digitDownImage == null) {
                    Game.digitDownImage = RandomUtil.loadImage("UI_shuzi_down");
                }
                img = Game.digitDownImage;
                break;
            case 2:
                if (Game.digitUpImage == null) {
                    Game.digitUpImage = RandomUtil.loadImage("UI_shuzi_up");
                }
                img = Game.digitUpImage;
                break;
        }
        // Negative values are drawn as 0, so no minus sign is ever drawn.
        if (value < 0) {
            value = 0;
        }
        String strVal = String.valueOf(value);
        for (int i = 0; i < strVal.length(); i++) {
            // Each glyph is a 6x7 cell taken from the strip at 6 times the digit, drawn at a 6 px
            // pitch.
            g.drawRegion(img, 6 * (strVal.charAt(i) - '0'), 0, 6, 7, 0, x + (i * 6), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 使用DirectGraphics绘制半透明填充四边形
     */
    public static void drawAlphaQuad(Graphics g, int color, int x, int y, int w, int h, int alpha) {
        // alpha is a percentage, for example 50 gives 127 in the top byte; the colour's own top
        // byte must be 0, or the OR mixes the two values.
        int argb = color | (((alpha * 255) / 100) << 24);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int[] xPts = new int[]{x, x + w, x + w, x};
        int[] yPts = new int[]{y, y, y + h, y + h};
        // The Nokia DirectGraphics fillPolygon takes an ARGB colour, so the rectangle is blended
        // instead of painted opaque.
        dg.fillPolygon(xPts, 0, yPts, 0, 4, argb);
    }

    /**
     * 绘制多位数数字（'/'字符作为分隔符）
     */
    public static void drawDigitString(Graphics g, String text, int x, int y, int profileIdx) {
        for (int i = 0; i < text.length(); i++) {
            // Spaces are skipped but still use up a 6 px position, so the digits keep their
            // columns.
            if (text.charAt(i) != ' ') {
                Image img = null;
                switch (profileIdx) {
                    case 0:
                        if (Game.digitImage == null) {
                            Game.digitImage = RandomUtil.loadImage("UI_shuzi");
                        }
                        img = Game.digitImage;
                        break;
                    case 1:
                        if (Game.digitDownImage == null) {
                            Game.digitDownImage = RandomUtil.loadImage("UI_shuzi_down");
                        }
                        img = Game.digitDownImage;
                        break;
                    case 2:
                        if (Game.digitUpImage == null) {
                            Game.digitUpImage = RandomUtil.loadImage("UI_shuzi_up");
                        }
                        img = Game.digitUpImage;
                        break;
                }
                int srcX = 6 * (text.charAt(i) - '0');
                if (text.charAt(i) == '/') {
                    // The slash is the eleventh 6 px cell, just after the ten digits.
                    srcX = 60;
                }
                g.drawRegion(img, srcX, 0, 6, 7, 0, x + (i * 6), y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
