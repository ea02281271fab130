/*
 * The save-slot screen that the main menu runs in its states 1 (new game) and 3 (continue),
 * and the UI-form drawing the HUD slides use. The screen itself comes with issue 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas {
    /**
     * 0 for a new game, 1 to continue.
     */
    public static int currentSlot;

    public static void start() {
        throw new UnsupportedOperationException("issue 7: save-slot screen");
    }

    public static void update() {
        throw new UnsupportedOperationException("issue 7: save-slot screen");
    }

    public static void paint(Graphics g) {
        throw new UnsupportedOperationException("issue 7: save-slot screen");
    }

    public static void switchFrame(int frame) {
        throw new UnsupportedOperationException("issue 7: screen frame " + frame);
    }

    /**
     * Draws every cell of the UI form, shifted by x, y.
     */
    public static void drawRow(Graphics g, int form, int x, int y) {
        for (int cell = 0; cell < UiLayout.layoutData[form].length; cell++) {
            UiLayout.drawCellAt(g, form, cell, x, y);
        }
    }
}
