/*
 * The in-game menu, screen 5: the left soft key opens it from play and the world stands still
 * until the right soft key takes the list back to play. Up and down choose a row, 5 (or the left
 * soft key) acts on it, and the right soft key goes from a page back to its entry in the list.
 * The list's pages: the bag (the hero's equipment and goods: 5 puts a piece on once checkEquip
 * allows it, or uses a good as the automatic potion does), the equipment (one row per position of
 * the five slot rows: 5 takes the piece off), the skills (level and the points left: 5 raises one,
 * and 1, 3, 7, 9, * and # put it on that skill key) and the upgrade (the bag again: 5 raises the
 * item with Item.levelUp); its last entry ends the run and goes to the title. A page shows the
 * chosen row's text beside the rows and the last action's message below them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    /**
     * 0 the list, 1 to 4 the pages of entries 0 to 3.
     */
    public static int page;
    public static int selected;
    /**
     * The last action's message, shown until the page changes.
     */
    public static String result;
    private static final String[] entries = {"T\u00fai \u0111\u1ed3", "Trang b\u1ecb", "K\u1ef9 n\u0103ng", "N\u00e2ng c\u1ea5p", "V\u1ec1 menu ch\u00ednh"};
    /**
     * Masks of the skill keys 1, 3, 7, 9, * and #, in the order of BattleHero.skillIds.
     */
    private static final int[] skillKeys = {32, 128, 2048, 8192, 16384, 32768};
    private static final String[] skillKeyNames = {"1", "3", "7", "9", "*", "#"};

    public static void open() {
        show(0);
        Game.gameState = 5;
    }

    private static void show(int next) {
        page = next;
        selected = 0;
        result = null;
    }

    /**
     * The bag: the equipment (inventory) and the goods (storage), by item code.
     */
    static Vector bag() {
        Vector items = new Vector();
        for (int part = 0; part < 2; part++) {
            Enumeration e = (part == 0 ? Game.player.inventory : Game.player.storage).elements();
            while (e.hasMoreElements()) {
                Item item = (Item) e.nextElement();
                int at = 0;
                while (at < items.size() && ((Item) items.elementAt(at)).getCode() < item.getCode()) {
                    at++;
                }
                items.insertElementAt(item, at);
            }
        }
        return items;
    }

    /**
     * The worn piece at row n of the equipment page: position 0 of slot kinds 22 to 26, then
     * position 1 of 26; null when the position is empty.
     */
    private static Item worn(int n) {
        int code = Game.player.getSlotItem(22 + Math.min(n, 4), n / 5);
        return code == -1 ? null : (Item) Game.player.inventory.get(String.valueOf(code));
    }

    /**
     * The rows of the page, the bag's for the bag and upgrade pages.
     */
    private static int rowCount(Vector bag) {
        switch (page) {
            case 0:
                return entries.length;
            case 2:
                return 6;
            case 3:
                return Game.player.skills.length;
            default:
                return bag.size();
        }
    }

    public static void update() {
        Vector bag = bag();
        int rows = rowCount(bag);
        if (InputQueue.matches(131072)) {
            if (page == 0) {
                Game.gameState = 4;
            } else {
                int entry = page - 1;
                show(0);
                selected = entry;
            }
        } else if (InputQueue.matches(1) && rows > 0) {
            selected = (selected + rows - 1) % rows;
        } else if (InputQueue.matches(2) && rows > 0) {
            selected = (selected + 1) % rows;
        } else if (InputQueue.matches(327680) && selected < rows) {
            act((Item) (page == 1 || page == 4 ? bag.elementAt(selected) : null));
        } else if (page == 3) {
            for (int k = 0; k < skillKeys.length; k++) {
                if (InputQueue.matches(skillKeys[k])) {
                    Game.player.skills[selected].setSlotValue(k);
                }
            }
        }
    }

    /**
     * 5 on the chosen row; item is the chosen bag item on the bag and upgrade pages.
     */
    private static void act(Item item) {
        BattleHero hero = Game.player;
        switch (page) {
            case 0:
                if (selected == entries.length - 1) {
                    Game.changeState(2);
                } else {
                    show(selected + 1);
                }
                break;
            case 1:
                if (item.getType() == 1) {
                    int code = hero.checkEquip(item);
                    if (code == 0) {
                        hero.equip(item);
                    }
                    result = BattleHero.equipMessages[code];
                } else {
                    result = BattleHero.useMessages[hero.useItem(item)];
                }
                break;
            case 2: {
                Item piece = worn(selected);
                if (piece != null) {
                    hero.unequip(piece);
                }
                break;
            }
            case 3:
                result = hero.skills[selected].upgrade() ? null : Skill.MESSAGES[1];
                break;
            case 4:
                int code = item.levelUp();
                result = Item.messages[code] + (code == 2 ? " " + item.getUpgradeEffect() : "");
                break;
        }
        selected = Math.min(selected, Math.max(0, rowCount(bag()) - 1));
    }

    /**
     * Row n's label.
     */
    private static String label(int n, Vector bag) {
        BattleHero hero = Game.player;
        switch (page) {
            case 0:
                return entries[n];
            case 2: {
                Item piece = worn(n);
                return (n + 1) + ". " + (piece == null ? "Tr\u1ed1ng" : piece.getName());
            }
            case 3: {
                Skill skill = hero.skills[n];
                String keys = "";
                for (int k = 0; k < skillKeyNames.length; k++) {
                    if (hero.skillIds[k] == 11 + skill.getMaxLevel()) {
                        keys += " [" + skillKeyNames[k] + "]";
                    }
                }
                return skill.getName() + " Lv" + skill.getLevel() + keys;
            }
            default: {
                Item item = (Item) bag.elementAt(n);
                return item.getName() + " x" + item.params[2] + (item.params[6] == 1 ? " (E)" : "");
            }
        }
    }

    /**
     * The chosen row's text, as TextPainter draws it: '&' ends a line and '@' starts a heading.
     */
    private static String detail(Vector bag) {
        switch (page) {
            case 0:
                return "";
            case 2: {
                Item piece = worn(selected);
                return piece == null ? "" : piece.describe(true);
            }
            case 3:
                return Game.player.skills[selected].getDescription();
            default: {
                Item item = (Item) bag.elementAt(selected);
                return page == 1 ? item.describe(true) : item.getInfoText() + "&" + item.getUpgradeEffect();
            }
        }
    }

    /**
     * Over the still world: the title, the rows (the chosen one lit), the chosen row's text on the
     * right, the last message and the soft keys.
     */
    public static void paint(Graphics g) {
        RandomUtil.drawMenuBackdrop(g);
        g.setColor(0x101828);
        g.fillRect(4, 20, 312, 196);
        String title = page == 0 ? "Menu" : entries[page - 1];
        if (page == 3) {
            title += " (\u0111i\u1ec3m: " + Game.player.motion[11] + ")";
        }
        TextDraw.drawText(g, title, 160, 22, Graphics.HCENTER | Graphics.TOP, 0xFFE070);
        Vector bag = bag();
        int rows = rowCount(bag);
        int first = Math.max(0, selected - 10);
        for (int i = first; i < rows && i < first + 11; i++) {
            int y = 40 + 14 * (i - first);
            if (i == selected) {
                g.setColor(0x1F6F6F);
                g.fillRect(6, y - 1, 156, 14);
            }
            TextDraw.drawText(g, label(i, bag), 10, y, Graphics.LEFT | Graphics.TOP, i == selected ? 0xFFE070 : 0xFFFFFF);
        }
        if (selected < rows) {
            TextPainter.drawWrappedText(g, detail(bag), 0, 168, 40, 146, 156, Graphics.LEFT | Graphics.TOP, 0xC0C0C0, -1);
        }
        if (result != null) {
            String[] lines = RandomUtil.wrapText(result, 300);
            for (int l = 0; l < lines.length; l++) {
                TextDraw.drawText(g, lines[l], 160, 200 + 12 * (l + 1 - lines.length), Graphics.HCENTER | Graphics.TOP, 0x80FF80);
            }
        }
        Game.drawSoftKeys(g, "X\u00e1c nh\u1eadn", page == 0 ? "Ch\u01a1i ti\u1ebfp" : "Quay l\u1ea1i", 0xFFFFFF);
    }
}
