/*
 * Text input field that keeps the entered text and a display copy, which is masked for password
 * fields. For kind 0 only, it also holds a T9InputMethod editor that receives key presses.
 * handleKey and paintEditor pull the editor's text back through setText, which refreshes the
 * display copy and the pixel width that paint and cursor placement use.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TextItem extends MenuItem {
    public int constraints;
    public boolean selected;
    public int kind;
    public int maxLength;
    private String fullText;
    private String shownText;
    private String hint;
    private String name;
    private int textWidth;
    /**
     * Static, so every new item overwrites it with the current font's width of 'a'.
     */
    private static int charWidth;
    private T9InputMethod editor;

    public TextItem(int line, int tagIndex, int constraints, int maxLength, int kind, AppContext engine) {
        super((byte)1, line, true, tagIndex);
        this.constraints = 0;
        this.kind = kind;
        this.maxLength = maxLength;
        selected = false;
        shownText = "";
        fullText = "";
        charWidth = GameScreen.font.charWidth('a');
        textWidth = 0;
        this.constraints = constraints;
        // Only kind 0 gets an editor. handleKey and isSymbolPanelOpen check kind, but paintEditor
        // does not, so call it only for kind 0.
        if (kind == 0) {
            editor = new T9InputMethod(constraints, maxLength, engine);
        }
    }

    public final String getText() {
        String result = "";
        // This matches exactly, so a value combining PASSWORD with another mode, such as NUMERIC |
        // PASSWORD, returns the raw text. Passwords come back as 32 uppercase hex characters of
        // MD5 over the default-encoding bytes.
        if (constraints == TextField.PASSWORD) {
            result = Md5Digest.digestHex(fullText.getBytes());
        } else {
            result = fullText;
        }
        return result;
    }

    public final void handleKey(int keyCode, int gameAction) {
        if (kind == 0 && selected) {
            editor.onKeyPressed(keyCode, gameAction);
            setText(editor.getText());
        }
    }

    public final void setText(String text) {
        fullText = text;
        if (constraints != TextField.PASSWORD) {
            shownText = text;
            textWidth = GameScreen.font.stringWidth(shownText);
        } else {
            // Once the stars fill the box (width at least boundsWidth - 6), typing more leaves the
            // mask unchanged, though deleting still shortens it. fullText is always updated first.
            if (textWidth >= -6 + boundsWidth && text.length() >= shownText.length()) {
                return;
            }
            shownText = TextUtil.repeatStars(text.length());
            textWidth = GameScreen.font.stringWidth(shownText);
            return;
        }
    }

    public final void setHints(String prompt, String name) {
        hint = prompt;
        this.name = name;
    }

    @Override
    public final void paint(Graphics g) {
        drawX = posX;
        drawY = posY + MenuItem.topMargin;
        if (tagIndex == BrowserScreen.selectedIndex) {
            if (selected) {
                g.setColor(0xffffff);
                g.fillRect(drawX, drawY, boundsWidth, boundsHeight);
                g.setColor(MenuItem.colorBorder);
                g.drawRect(drawX, drawY, -1 + boundsWidth, -1 + boundsHeight);
                g.setColor(0x28ffa);
                g.drawRect(1 + drawX, 1 + drawY, -3 + boundsWidth, -3 + boundsHeight);
                g.setColor(MenuItem.colorMid);
            } else {
                g.setColor(MenuItem.colorMuted);
                g.fillRect(drawX, drawY, boundsWidth, boundsHeight);
                g.setColor(MenuItem.colorBorder);
                g.drawRect(drawX, drawY, -1 + boundsWidth, -1 + boundsHeight);
                g.setColor(0x28ffa);
                g.drawRect(1 + drawX, 1 + drawY, -3 + boundsWidth, -3 + boundsHeight);
                g.setColor(MenuItem.colorMid);
            }
        } else {
            g.setColor(MenuItem.colorPanel);
            g.fillRect(drawX, drawY, boundsWidth, boundsHeight);
            g.setColor(MenuItem.colorShadow);
            g.drawRect(drawX, drawY, -1 + boundsWidth, -1 + boundsHeight);
            g.setColor(MenuItem.colorDark);
        }
        if (shownText.length() > 0) {
            // Text narrower than the box minus 6px padding and one character starts at the left;
            // for example, width 100 and charWidth 6 allow text under 88px. Longer text is
            // right-anchored (24 = TOP|RIGHT) and clipped 2px inside the box so its end stays
            // visible, then the clip is reset to the whole screen.
            if (constraints == TextField.PASSWORD || GameScreen.font.stringWidth(shownText) < -6 + boundsWidth - charWidth) {
                g.drawString(shownText, 3 + drawX, 3 + drawY, 20);
            } else {
                g.setClip(2 + drawX, drawY, -4 + boundsWidth, boundsHeight);
                g.drawString(shownText, -6 + (drawX + boundsWidth) - charWidth, 3 + drawY, 24);
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }
        }
    }

    public final boolean isSymbolPanelOpen() {
        if (kind == 0) {
            return editor.isSymbolPanelOpen();
        }
        return false;
    }

    public final String getHint() {
        return hint;
    }

    public final void paintEditor(Graphics g) {
        editor.tickPendingTimer();
        // Same fit test as paint but without the password exception: the cursor goes just after
        // the text, or at the right-anchor point.
        if (GameScreen.font.stringWidth(shownText) < -6 + boundsWidth - charWidth) {
            editor.drawCursor(g, 3 + (drawX + textWidth), 3 + drawY, boundsWidth);
        } else {
            editor.drawCursor(g, -6 + (drawX + boundsWidth) - charWidth, 3 + drawY, boundsWidth);
        }
        editor.drawSymbolPicker(g);
        if (editor.getPendingTimer() == 1) {
            setText(editor.getText());
        }
    }

    public final String getName() {
        return name;
    }
}
