/*
 * The save-slot screen that the main menu runs in its states 1 (new game) and 3 (continue): the
 * three slots' lines from SaveManager.slotInfo, one chosen with up and down. Confirm starts a new
 * game in the chosen slot through the story intro, or continues a used one where it was saved;
 * back returns to the menu. Also the fade from black (startFade), and the UI-form drawing the
 * HUD slides use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas {
    /**
     * 0 for a new game, 1 to continue.
     */
    public static int menuEntry;
    private static int selected;
    /**
     * Frames the fade from black lasts, and frames of it left.
     */
    private static int fadeFrames;
    private static int fadeLeft;

    public static void start() {
        SaveManager.refreshSlotInfo();
        selected = 0;
    }

    public static void update() {
        if (InputQueue.matches(10)) {
            selected = (selected + 1) % 3;
        } else if (InputQueue.matches(5)) {
            selected = (selected + 2) % 3;
        } else if (InputQueue.matches(131072)) {
            InputQueue.reset();
            MainMenu.showMenu();
        } else if (InputQueue.matches(327680)) {
            InputQueue.reset();
            int slot = selected + 1;
            if (menuEntry == 0) {
                // Reading the slots' lines left their values in the game's fields.
                Game.prepareGame();
                Game.nextScene = 0;
            } else {
                if (SaveManager.continueGame(slot)) {
                    MainMenu.showMenu();
                }
                return;
            }
            SaveManager.baseSlot = (byte) slot;
            MainMenu.showMenu();
            Game.changeState(15);
        }
    }

    public static void paint(Graphics g) {
        TextDraw.drawText(g, menuEntry == 0 ? "Ch\u01a1i m\u1edbi" : "Ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", 160, 30, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            int y = 40 + 55 * i;
            g.setColor(i == selected ? 0xE0A030 : 0x5A6070);
            g.fillRect(20, y, 280, 48);
            String[] lines = split(SaveManager.slotInfo[i]);
            for (int j = 0; j < lines.length; j++) {
                TextDraw.drawText(g, lines[j], 30, y + 20 + 18 * j, Graphics.LEFT | Graphics.BOTTOM, i == selected ? 0 : 0xFFFFFF);
            }
        }
        Game.drawSoftKeys(g, "X\u00e1c nh\u1eadn", "Quay l\u1ea1i", 0xFFFFFF);
    }

    /**
     * The lines of a slot's text, which '&' separates.
     */
    private static String[] split(String text) {
        int at = text.indexOf('&');
        return at < 0 ? new String[] {text} : new String[] {text.substring(0, at), text.substring(at + 1)};
    }

    /**
     * The screen comes out of black over that many frames.
     */
    public static void startFade(int frames) {
        fadeFrames = frames;
        fadeLeft = frames;
    }

    static void paintFade(Graphics g) {
        if (fadeLeft > 0) {
            RandomUtil.fillAlphaRect(g, 0, 0, 320, 240, (255 * fadeLeft-- / fadeFrames) << 24);
        }
    }

    /**
     * Draws every cell of the UI form, shifted by x, y.
     */
    public static void drawForm(Graphics g, int form, int x, int y) {
        for (int cell = 0; cell < UiLayout.layoutData[form].length; cell++) {
            UiLayout.drawCellAt(g, form, cell, x, y);
        }
    }
}
