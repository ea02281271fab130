/*
 * Runs the title flow as a state machine kept in static fields: update reads keys from InputQueue
 * and changes state, and paint draws whichever state is current. paintIntro and updateIntro play
 * the scrolling story before the menu. init slices the menu images from two vertical strips, one
 * row per non-empty entry of menuItems, and release drops them, so init must run before state 0 is
 * painted. drawFrame and drawPointer draw an animated panel and a bobbing pointer from the layouts
 * in buttonLayouts. Two Hashtables hold items keyed by their code.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu
{
    /**
     * Decremented on every state-8 paint, and reset to 170 minus the shown image's height whenever
     * it goes negative.
     */
    private static int scrollY;
    private static int downloadIndex;
    private static int animTick;
    private static int frameColor;
    /**
     * Each entry has one or two rows shaped {-1, x, y, width, height}. drawFrame reads the first
     * row and drawPointer the second, and getLayout picks the entry by id.
     */
    private static int[][][] buttonLayouts;
    /**
     * 0 plays the story and 1 hands off to scene 0. updateIntro can push it past 1, where
     * paintIntro draws only the black fill and the fade.
     */
    private static byte introPhase;
    private static int introTick;
    /**
     * Alpha of the full-screen overlay while fadeState is 1. It drops by 5 per frame, so from 255
     * the overlay is drawn 51 times (250 down to 0) before the fade ends.
     */
    private static short fadeAlpha;
    /**
     * Alpha of the cover over the story picture, drawn with the colour word imageAlpha << 24. At
     * 255 the picture is hidden, and at 0 it is fully uncovered.
     */
    private static short imageAlpha;
    /**
     * Subtracted from imageAlpha every frame. A value of 4 uncovers the picture in 64 frames, and
     * -4 covers it again in the same time.
     */
    private static byte imageAlphaStep;
    /**
     * 1 while the fade runs and -1 once it has finished. Any other value draws no fade.
     */
    private static byte fadeState;
    /**
     * Value returned by drawWrappedText. The story ends once introTick is 40 past it.
     */
    private static int introEndTick;
    /**
     * Chooses the branch taken in both update and paint. showMenu and closeSubMenu set it back to
     * 0.
     */
    public static byte state;
    public static boolean ready;
    public static boolean listOpen;
    /**
     * Set to true once drawFrame reaches full height. The shown code never clears it.
     */
    public static boolean slideDone;
    /**
     * Half of the frame height currently drawn. It starts at 8 and grows by 8 per drawFrame call.
     * The shown code sets it to 8 only in the static initializer.
     */
    public static int slideDistance;
    /**
     * Pointer shift in units of half the pointer row's width. drawPointer moves it back toward 0
     * one step per call.
     */
    public static byte bobOffset;
    public static byte bobLimit;
    /**
     * Keyed by the String form of the item code, while addItem merges entries by name.
     */
    public static Hashtable inventory;
    public static Hashtable pendingInventory;
    /**
     * The empty entries at indices 2 and 3 get no icon and are skipped by nextSelectable, so the
     * remaining indices match the cases in update.
     */
    private static String[] menuItems = {"Ch\u01a1i m\u1edbi", "Ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "", "",
            "Thi\u1ebft l\u1eadp", "Gi\u1edbi thi\u1ec7u", "Tr\u1ee3 gi\u00fap", "Tr\u1edf v\u1ec1"};
    private static int selectedIndex;
    /**
     * Menu entry to reselect when a sub-screen closes. It also records which entry opened that
     * sub-screen.
     */
    private static int returnIndex;
    private static Image[] menuIcons;
    private static Image[] menuIconsSelected;
    private static Image[] backgroundImages;
    private static Image selectorImage;
    private static int wonderIndex;
    private static Image[] wonderImages;
    private static boolean confirmSound;
    private static String dialogText;
    private static boolean dialogOpen;
    private static Image pageImage;
    /**
     * Height of each row sliced from the icon strips, which is also the height of every menu icon.
     */
    private static int lineHeight;
    /**
     * A byte that wraps at 127. Because 256 is a multiple of 8, the wrap keeps the
     * one-frame-in-eight blink rhythm intact.
     */
    private static byte blinkTick;
    private static final String[] soundOptions;
    /**
     * Number of six-line pages in the current About or Help text. It also bounds selectedIndex in
     * states 5 and 6.
     */
    private static int pageCount;

    static
    {
        MainMenu.ready = false;
        MainMenu.wonderImages = new Image[2];
        MainMenu.dialogOpen = false;
        MainMenu.lineHeight = 21;
        MainMenu.listOpen = false;
        MainMenu.blinkTick = 0;
        soundOptions = new String[]{"B\u1EADt nh\u1EA1c", "T\u1EAFt nh\u1EA1c"};
        MainMenu.pageCount = 0;
        MainMenu.slideDistance = 8;
        MainMenu.frameColor = 0xAF0D002C;
        MainMenu.introPhase = 0;
        MainMenu.bobLimit = 100;
        // Example: the first entry's frame row starts at x 8, y 138 and is 304 wide and 75 high.
        // Its pointer row is at x 2, y 160, 103 wide and 16 high. The last entry has no pointer
        // row.
        MainMenu.buttonLayouts = new int[][][] {
            {{-1, 8, 138, 304, 75}, {-1, 2, 160, 103, 16}},
            {{-1, 8, 138, 304, 75}, {-1, 203, 158, 103, 16}},
            {{-1, 0, 182, 320, 58}, {-1, 0, 166, 16, 16}},
            {{-1, 8, 56, 304, 78}}
        };
        MainMenu.fadeAlpha = 255;
        MainMenu.imageAlpha = 255;
        MainMenu.imageAlphaStep = 0;
        MainMenu.inventory = new Hashtable();
        MainMenu.pendingInventory = new Hashtable();
    }
    
    /**
     * Runs once per frame before paint. Most branches clear InputQueue after acting on a key, so
     * the same press does not also trigger the screen that opens next.
     */
    public static void update() {
        switch (MainMenu.state) {
            case 0: {
                // Until the list opens, state 0 only waits for any key. After that it either
                // navigates the list or serves the confirm dialog.
                if (MainMenu.listOpen) {
                    if (!MainMenu.dialogOpen) {
                        MainMenu.selectedIndex = nextSelectable(MainMenu.menuItems, MainMenu.selectedIndex);
                        // Key mask 327680 confirms the highlighted entry.
                        if (InputQueue.matches(327680)) {
                            InputQueue.reset();
                            switch (MainMenu.selectedIndex) {
                                case 0: {
                                    // When the pre-start check blocks, the method returns with
                                    // state still 0. The key has already been cleared, so the
                                    // press is lost.
                                    if (Game.checkBeforeStart && Game.blocksStart()) {
                                        return;
                                    }
                                    // Entry 0 leads to state 1 and entry 1 to state 3. Both states
                                    // run GameCanvas, and menuEntry tells the game which one was
                                    // picked.
                                    GameCanvas.menuEntry = 0;
                                    MainMenu.returnIndex = 0;
                                    MainMenu.state = 1;
                                    Game.prepareGame();
                                    GameCanvas.start();
                                    break;
                                }
                                case 1: {
                                    if (Game.checkBeforeStart && Game.blocksStart()) {
                                        return;
                                    }
                                    GameCanvas.menuEntry = 1;
                                    MainMenu.returnIndex = 1;
                                    MainMenu.state = 3;
                                    Game.prepareGame();
                                    GameCanvas.start();
                                    break;
                                }
                                case -3: {
                                    ScoreReporter.client.handleKey(1, 10);
                                    Game.awaitingResponse = true;
                                    break;
                                }
                                case 2: {
                                    MainMenu.dialogOpen = true;
                                    break;
                                }
                                case 4: {
                                    MainMenu.returnIndex = 4;
                                    MainMenu.state = 4;
                                    // Preselects the option matching the current music flag: index
                                    // 0 for enabled, 1 for disabled.
                                    MainMenu.selectedIndex = (Game.musicEnabled ? 0 : 1);
                                    break;
                                }
                                case 5: {
                                    MainMenu.returnIndex = 5;
                                    MainMenu.state = 5;
                                    setPageText(Game.aboutTexts[0]);
                                    break;
                                }
                                case 6: {
                                    MainMenu.returnIndex = 6;
                                    MainMenu.state = 6;
                                    setPageText(Resources.helpTexts[0]);
                                    break;
                                }
                                case 7: {
                                    MainMenu.returnIndex = 7;
                                    MainMenu.state = 7;
                                    break;
                                }
                                case 3: {
                                    ScoreReporter.sendCommand(10);
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // Confirm waits 100 ms and then runs GameController.execute. Any
                        // exception, including an interrupted sleep, is ignored, and the dialog
                        // stays open.
                        if (InputQueue.matches(327680)) {
                            InputQueue.reset();
                            try {
                                Thread.sleep(100L);
                                GameController.execute();
                            }
                            catch (Exception ex) {}
                        }
                        if (InputQueue.matches(131072)) {
                            InputQueue.reset();
                            MainMenu.dialogOpen = false;
                        }
                    }
                }
                else if (InputQueue.anyPressed()) {
                    MainMenu.listOpen = true;
                    MainMenu.pageImage = null;
                }
                break;
            }
            // Both game states hand the whole frame to GameCanvas.
            case 1:
            case 3: {
                GameCanvas.update();
                break;
            }
            case 4: {
                // While choosing, each move writes Game.musicEnabled at once. Backing out
                // therefore leaves the flag at the last highlighted option, with no playback
                // change.
                if (!MainMenu.confirmSound) {
                    MainMenu.selectedIndex = nextSelectable(MainMenu.soundOptions, MainMenu.selectedIndex);
                    Game.musicEnabled = (MainMenu.selectedIndex == 0);
                    // The first confirm only switches the screen to the confirmation text.
                    if (InputQueue.matches(327680)) {
                        MainMenu.confirmSound = true;
                    }
                    else if (InputQueue.matches(131072)) {
                        InputQueue.reset();
                        closeSubMenu();
                    }
                }
                else if (InputQueue.matches(327680)) {
                    if (Game.musicEnabled) {
                        MusicPlayer.playTrack(2);
                    }
                    else {
                        MusicPlayer.stopAll();
                    }
                    closeSubMenu();
                    MainMenu.confirmSound = false;
                }
                else if (InputQueue.matches(131072)) {
                    InputQueue.reset();
                    MainMenu.confirmSound = false;
                }
                break;
            }
            case 8: {
                // While key mask 65536 is pressed, nothing else in state 8 is read.
                if (!InputQueue.matches(65536)) {
                    if (InputQueue.matches(131072)) {
                        // Leaving state 8 drops both images and the array itself.
                        for (int i = 0; i < 2; ++i) {
                            MainMenu.wonderImages[i] = null;
                        }
                        MainMenu.wonderImages = null;
                        MainMenu.state = 0;
                        MainMenu.downloadIndex = 0;
                    }
                    else if (InputQueue.matches(4)) {
                        // Both paging keys advance the index modulo 2, so with two images they
                        // land on the same one. The image is reloaded from "wonder1" or "wonder2"
                        // each time.
                        MainMenu.wonderIndex = (MainMenu.wonderIndex + 1) % 2;
                        MainMenu.wonderImages[MainMenu.wonderIndex] = RandomUtil.loadImage("wonder" + (1 + MainMenu.wonderIndex));
                    }
                    else if (InputQueue.matches(8)) {
                        MainMenu.wonderIndex = (MainMenu.wonderIndex + 1) % 2;
                        MainMenu.wonderImages[MainMenu.wonderIndex] = RandomUtil.loadImage("wonder" + (1 + MainMenu.wonderIndex));
                    }
                    break;
                }
                break;
            }
            case 5:
            case 6: {
                // A back press returns to the menu, but the paging checks below still run in the
                // same frame against the restored selectedIndex.
                if (InputQueue.matches(131072)) {
                    InputQueue.reset();
                    MainMenu.state = 0;
                    Game.pageLines = null;
                    MainMenu.selectedIndex = MainMenu.returnIndex;
                }
                if (InputQueue.matches(8)) {
                    // Pages only move within 0 to pageCount - 1 here. paint also wraps any
                    // out-of-range value.
                    if (MainMenu.selectedIndex < MainMenu.pageCount - 1) {
                        ++MainMenu.selectedIndex;
                    }
                    break;
                }
                if (InputQueue.matches(4) && MainMenu.selectedIndex > 0) {
                    --MainMenu.selectedIndex;
                    break;
                }
                break;
            }
            case 7: {
                // Confirm calls Game.quit. The back check below still runs afterwards in the same
                // frame.
                if (InputQueue.matches(327680)) {
                    Game.quit();
                }
                if (InputQueue.matches(131072)) {
                    InputQueue.reset();
                    MainMenu.state = 0;
                    MainMenu.selectedIndex = MainMenu.returnIndex;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Needs init to have run, since backgroundImages is null after release. Anchor 20 is TOP|LEFT.
     */
    private static void drawBackground(final Graphics graphics) {
        graphics.drawImage(MainMenu.backgroundImages[0], 0, 0, 20);
    }
    
    // Moves the selection with the navigation keys, skipping empty entries.
    private static int nextSelectable(final String[] array, int selectedIndex) {
        // Moving forward wraps with modulo and keeps stepping until it finds a non-null, non-empty
        // entry. The array must hold at least one such entry.
        if (InputQueue.matches(10)) {
            for (selectedIndex = (selectedIndex + 1) % array.length; array[selectedIndex] == null || array[selectedIndex].equals(""); selectedIndex = (selectedIndex + 1) % array.length) {}
        }
        else if (InputQueue.matches(5)) {
            // Moving back wraps from -1 to the last index.
            if (--selectedIndex < 0) {
                selectedIndex = array.length - 1;
            }
            // Then keeps stepping back past empty entries. With menuItems, moving up from index 4
            // goes to 3 and then 2, both empty, and stops at 1.
            while (array[selectedIndex] == null || array[selectedIndex].equals("")) {
                if (--selectedIndex > array.length - 1) {
                    selectedIndex = 0;
                }
            }
        }
        return selectedIndex;
    }
    
    /**
     * Must run before paint shows state 0. release is its counterpart.
     */
    public static void init() {
        MainMenu.selectedIndex = 0;
        SaveManager.zeroBasedSlots = true;
        MainMenu.backgroundImages = new Image[] { RandomUtil.loadImage("f1") };
        MainMenu.selectorImage = RandomUtil.loadImage("mainMenuSelector");
        Game.counters[44] = 0;
        final Image strip = RandomUtil.loadImage("mmchar1");
        MainMenu.menuIcons = new Image[MainMenu.menuItems.length];
        int i = 0;
        // Row i of the strip goes to the i-th non-empty entry. Entry 4 is the third non-empty one
        // (after 0 and 1), so it takes row 2, starting 42 pixels down.
        for (int j = 0; j < MainMenu.menuItems.length; ++j) {
            if (MainMenu.menuItems[j] != null && !MainMenu.menuItems[j].equals("")) {
                MainMenu.menuIcons[j] = Image.createImage(strip, 0, i * MainMenu.lineHeight, strip.getWidth(), MainMenu.lineHeight, 0);
                ++i;
            }
        }
        final Image selectedStrip = RandomUtil.loadImage("mmchar2");
        MainMenu.menuIconsSelected = new Image[MainMenu.menuItems.length];
        int k = 0;
        for (int l = 0; l < MainMenu.menuItems.length; ++l) {
            if (MainMenu.menuItems[l] != null && !MainMenu.menuItems[l].equals("")) {
                MainMenu.menuIconsSelected[l] = Image.createImage(selectedStrip, 0, k * MainMenu.lineHeight, selectedStrip.getWidth(), MainMenu.lineHeight, 0);
                ++k;
            }
        }
    }
    
    /**
     * Wraps the text into Game.pageLines and derives pageCount from six lines per page, then shows
     * page 0.
     */
    private static void setPageText(final String s) {
        Game.pageLines = null;
        Game.pageLines = RandomUtil.wrapText(s, Resources.smallFont);
        if (Game.pageLines.length - 1 == 6) {
            MainMenu.pageCount = (Game.pageLines.length - 1) / 6;
        }
        else {
            MainMenu.pageCount = (Game.pageLines.length - 1) / 6 + 1;
        }
        MainMenu.selectedIndex = 0;
    }
    
    /**
     * While the confirm dialog is open it replaces every state's drawing.
     */
    public static void paint(final Graphics graphics) {
        if (MainMenu.dialogOpen) {
            Game.fillBackground(graphics, 0);
            TextDraw.drawText(graphics, "", 160, 142, 32 | 1, 16777215);
            TextDraw.drawText(graphics, "X\u00E1c nh\u1EADn", 2, 235, 4 | 32, 16777215);
            TextDraw.drawText(graphics, "Quay l\u1EA1i", 318, 235, 8 | 32, 16777215);
        }
        else {
            switch (MainMenu.state) {
                case 0: {
                    drawBackground(graphics);
                    if (MainMenu.listOpen) {
                        RandomUtil.drawMenuBackdrop(graphics);
                        // Each visible icon advances y by 10 plus its height before it is drawn.
                        // With 21-pixel icons, y runs 3, 34, 65 and so on, and the empty entries
                        // add nothing.
                        int y = -28;
                        for (int i = 0; i < MainMenu.menuIcons.length; ++i) {
                            if (MainMenu.menuIcons[i] != null) {
                                final Image img = (MainMenu.selectedIndex == i) ? MainMenu.menuIconsSelected[i] : MainMenu.menuIcons[i];
                                y += 10 + img.getHeight();
                                if (MainMenu.selectedIndex == i) {
                                    // The selector is drawn first, 4 pixels higher than the icon,
                                    // so the selected icon sits on top of it.
                                    graphics.drawImage(MainMenu.selectorImage, 160, y - 4, 16 | 1);
                                }
                                graphics.drawImage(img, 160, y, 16 | 1);
                            }
                        }
                        break;
                    }
                    // Before the list opens, the prompt image is shown on seven frames out of
                    // eight, giving a blink.
                    if (++MainMenu.blinkTick % 8 != 0) {
                        if (MainMenu.pageImage == null) {
                            MainMenu.pageImage = RandomUtil.loadImage("renyi");
                        }
                        graphics.drawImage(MainMenu.pageImage, 160, 235, 32 | 1);
                        break;
                    }
                    break;
                }
                case 1:
                case 3: {
                    Game.fillBackground(graphics, 0);
                    drawBackground(graphics);
                    GameCanvas.paint(graphics);
                    break;
                }
                case 4: {
                    Game.fillBackground(graphics, 0);
                    if (!MainMenu.confirmSound) {
                        TextDraw.drawText(graphics, "Thi\u1EBFt l\u1EADp", 160, 60, 16 | 1, 16777215);
                        for (int j = 0; j < MainMenu.soundOptions.length; ++j) {
                            if (j == MainMenu.selectedIndex) {
                                // Option j is drawn at y 120 + 30 × (j − 1), so option 0 sits at
                                // 90 and option 1 at 120.
                                TextDraw.drawText(graphics, MainMenu.soundOptions[j], 160, 120 + 30 * (j - 1), 16 | 1, 16711680);
                            }
                            else {
                                TextDraw.drawText(graphics, MainMenu.soundOptions[j], 160, 120 + 30 * (j - 1), 16 | 1, 16777215);
                            }
                        }
                    }
                    else {
                        // The confirmation text is chosen by the option highlighted when confirm
                        // was pressed.
                        if (MainMenu.selectedIndex == 0) {
                            MainMenu.dialogText = "X\u00E1c nh\u1EADn \u0111\u1EC3 b\u1EADt nh\u1EA1c?";
                        }
                        else {
                            MainMenu.dialogText = "B\u1EA1n c\u00F3 ch\u1EAFc ch\u1EAFn mu\u1ED1n t\u1EAFt nh\u1EA1c kh\u00F4ng?";
                        }
                        TextDraw.drawText(graphics, MainMenu.dialogText, 160, 60, 16 | 1, 16777215);
                    }
                    Game.drawSoftKeys(graphics, "X\u00E1c nh\u1EADn", "Quay l\u1EA1i", 240895);
                    break;
                }
                case 5:
                case 6: {
                    Game.fillBackground(graphics, 0);
                    // Wraps an out-of-range page index back into 0 to pageCount - 1. This relies
                    // on pageCount being at least 1.
                    if (MainMenu.selectedIndex >= MainMenu.pageCount || MainMenu.selectedIndex < 0) {
                        MainMenu.selectedIndex = (MainMenu.selectedIndex + MainMenu.pageCount) % MainMenu.pageCount;
                    }
                    final int firstLine = 6 * MainMenu.selectedIndex;
                    for (int k = 0; k < 6; ++k) {
                        if (firstLine + k < Game.pageLines.length) {
                            BitmapFont.drawAnchoredShadow(graphics, Game.pageLines[firstLine + k], 160, 50 + k * 25, 32 | 1, 16777215, -1);
                        }
                    }
                    // The arrows show only when a previous or next page exists.
                    if (MainMenu.selectedIndex != 0) {
                        BitmapFont.drawAnchoredShadow(graphics, "<<", 146, 200, 8 | 32, 8421504, 16777215);
                    }
                    if (MainMenu.selectedIndex != MainMenu.pageCount - 1) {
                        BitmapFont.drawAnchoredShadow(graphics, ">>", 174, 200, 4 | 32, 8421504, 16777215);
                    }
                    TextDraw.drawText(graphics, "Quay l\u1EA1i", 318, 235, 8 | 32, 16777215);
                    break;
                }
                case 7: {
                    Game.fillBackground(graphics, 0);
                    BitmapFont.drawAnchoredShadow(graphics, "B\u1EA1n c\u00F3 mu\u1ED1n tho\u00E1t kh\u00F4ng?", 160, 120, 32 | 1, 240895, -1);
                    Game.drawSoftKeys(graphics, "X\u00E1c nh\u1EADn", "Quay l\u1EA1i", 240895);
                    break;
                }
                case 8: {
                    Game.fillBackground(graphics, 0);
                    graphics.drawImage(MainMenu.wonderImages[MainMenu.wonderIndex], 160, 1, 16 | 1);
                    Game.drawSoftKeys(graphics, "Download", "Quay l\u1EA1i", 240895);
                    ++MainMenu.animTick;
                    MainMenu.scrollY--;
                    // The condition is true once scrollY drops below 0.
                    if (-MainMenu.scrollY > 0) {
                        MainMenu.scrollY = 170 - MainMenu.wonderImages[MainMenu.wonderIndex].getHeight();
                    }
                    BitmapFont.drawAnchoredShadow(graphics, "<<", 146, 200, 8 | 32, 8421504, 16777215);
                    // Shows the image number as 1 or 2 between the arrows.
                    BitmapFont.drawAnchoredShadow(graphics, String.valueOf(1 + MainMenu.wonderIndex), 160, 200, 32 | 1, 8421504, 16777215);
                    BitmapFont.drawAnchoredShadow(graphics, ">>", 174, 200, 4 | 32, 8421504, 16777215);
                    break;
                }
            }
        }
    }
    
    /**
     * Accepts only the four ids in getLayout. Any other id yields null, and indexing it then
     * throws.
     */
    public final static void drawFrameById(final Graphics graphics, final int layoutId) {
        drawFrame(graphics, getLayout(layoutId)[0]);
    }
    
    /**
     * Each call widens the frame by 8 around the vertical centre of the layout until it reaches
     * full height.
     */
    public final static void drawFrame(final Graphics graphics, final int[] layout) {
        // Example with height 75: half is 37, and slideDistance goes 8, 16, 24, 32, 40. On the
        // next call 40 is not below 37, so it is set to 37 and slideDone is set.
        if (MainMenu.slideDistance < layout[4] >> 1) {
            MainMenu.slideDistance += 8;
        }
        else {
            MainMenu.slideDistance = layout[4] >> 1;
            MainMenu.slideDone = true;
        }
        // Top and bottom are mirrored around layout[2] + layout[4] / 2, which is 175 for the first
        // layout.
        final int top = layout[2] + layout[4] / 2 - MainMenu.slideDistance;
        final int bottom = layout[2] + layout[4] / 2 + MainMenu.slideDistance;
        // The filled body grows with slideDistance, so it opens together with the edges.
        RandomUtil.fillAlphaRect(graphics, -4 + layout[1], 28 + top, 8 + layout[3], -5 + layout[4] / 2 + MainMenu.slideDistance, MainMenu.frameColor);
        // The corner pieces use the image's left columns. Transform 2 is MIDP's TRANS_MIRROR,
        // which flips the left corners to the right side. The right corners are placed from a
        // fixed 320-pixel width, not from layout[3].
        graphics.drawRegion(Game.frameImage, 0, 0, 30, 27, 0, -8 + layout[1], 28 + top, 0);
        graphics.drawRegion(Game.frameImage, 0, 0, 30, 27, 2, 320 + (-8 + layout[1]) - 30, 28 + top, 0);
        graphics.drawRegion(Game.frameImage, 29, 0, 31, 21, 0, -8 + (layout[1] + -1), 6 + bottom, 0);
        graphics.drawRegion(Game.frameImage, 29, 0, 31, 21, 2, 320 + (-8 + layout[1]) - 30, 6 + bottom, 0);
        // Eight 37-pixel pieces, 296 pixels in all, make the top edge.
        for (int i = 0; i < 8; ++i) {
            graphics.drawRegion(Game.frameImage, 30, 20, 37, 3, 0, 26 + (-8 + layout[1]) + i * 37, 32 + (-5 + top), 0);
        }
        // Side pieces are 15 pixels each. Two choices, or none, give 2 pieces (30 pixels), three
        // choices give 4 (60 pixels), and any other count gives 8 (120 pixels).
        int sideCount = 8;
        if (Game.choices != null) {
            switch (Game.choices.length) {
                case 2: {
                    sideCount = 2;
                    break;
                }
                case 3: {
                    sideCount = 4;
                    break;
                }
            }
        }
        else {
            sideCount = 2;
        }
        for (int j = 0; j < sideCount; ++j) {
            graphics.drawRegion(Game.frameImage, 60, 0, 6, 15, 0, -7 + layout[1], 59 + (-4 + top) + j * 15, 0);
        }
        for (int k = 0; k < sideCount; ++k) {
            graphics.drawRegion(Game.frameImage, 60, 0, 6, 15, 2, -7 + (320 + (-8 + layout[1])), 59 + (-4 + top) + k * 15, 0);
        }
        // Five bottom pieces step left from the right corner in 31-pixel steps, and two step right
        // from the left side.
        for (int l = 0; l < 5; ++l) {
            graphics.drawRegion(Game.frameImage, 65, 0, 32, 9, 0, 320 + (-8 + layout[1]) - 61 - l * 31, 17 + bottom, 0);
        }
        for (int index = 0; index < 2; ++index) {
            graphics.drawRegion(Game.frameImage, 65, 0, 32, 9, 0, 20 + layout[1] + index * 31, 17 + bottom, 0);
        }
        // A centre piece and its mirror image sit side by side at x + 82 and x + 120 on the bottom
        // edge.
        graphics.drawRegion(Game.frameImage, 65, 10, 38, 10, 0, 82 + layout[1], 16 + bottom, 0);
        graphics.drawRegion(Game.frameImage, 65, 10, 38, 10, 2, 120 + layout[1], 16 + bottom, 0);
    }
    
    /**
     * A second item with the same code replaces the first. The method always returns true.
     */
    public static boolean addPendingItem(final Item item) {
        MainMenu.pendingInventory.put(String.valueOf(item.getCode()), item);
        return true;
    }
    
    /**
     * Looks for a stored item with the same name by scanning every entry, and adds amount to its
     * count in params[2]. Only when none matches is the item stored under its code, with its count
     * set to amount. Always returns true.
     */
    public static boolean addItem(final Item item, final int amount) {
        final Enumeration keys = MainMenu.inventory.keys();
        while (keys.hasMoreElements()) {
            final String key = (String) keys.nextElement();
            final Item stored = (Item)MainMenu.inventory.get(key);
            if (Item.sameName(stored, item)) {
                final short[] params = stored.params;
                // The sum is cast to short, so a total past 32767 wraps to a negative value.
                params[2] = (short) (amount + params[2]);
                return true;
            }
        }
        item.params[2] = (short)amount;
        // A new item whose code is already a key, but whose name differs, replaces that entry.
        MainMenu.inventory.put(String.valueOf(item.getCode()), item);
        return true;
    }
    
    /**
     * Maps ids 327680 to 327683 onto the four buttonLayouts entries, and returns null for any
     * other id.
     */
    public final static int[][] getLayout(final int layoutId) {
        switch (layoutId) {
            case 327680: {
                return MainMenu.buttonLayouts[0];
            }
            case 327681: {
                return MainMenu.buttonLayouts[1];
            }
            case 327682: {
                return MainMenu.buttonLayouts[2];
            }
            case 327683: {
                return MainMenu.buttonLayouts[3];
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Undoes init. After this, state 0 cannot be painted until init runs again.
     */
    public static void release() {
        SaveManager.zeroBasedSlots = false;
        MainMenu.menuIcons = null;
        MainMenu.menuIconsSelected = null;
        MainMenu.selectorImage = null;
        MainMenu.backgroundImages = null;
        Game.menuLoaded = false;
    }
    
    /**
     * Draws one frame of the story and advances its timeline. loadDialogCover must have run first,
     * since Game.dialogCover is drawn unchecked.
     */
    public static void paintIntro(final Graphics graphics) {
        Game.fillBackground(graphics, 0);
        switch (MainMenu.introPhase) {
            case 0: {
                // introTick is the frame clock. The story text starts at y 179 and rises one pixel
                // per frame inside the box at x 20, y 130, 280 × 90.
                ++MainMenu.introTick;
                MainMenu.introEndTick = TextPainter.drawWrappedText(graphics, "4 n\u0103m tr\u01b0\u1edbc, Victor & Ina \u0111\u00e3 t\u00ecm ra b\u1ea3o t\u00e0ng Atlantis. Trong 4 n\u0103m \u0111\u00f3, hai ng\u01b0\u1eddi b\u1ecdn h\u1ecd c\u00f9ng ch\u00ednh ph\u1ee7 b\u1ed1n mi\u1ec1n \u0111\u00e3 li\u00ean th\u1ee7 l\u00e0m m\u1ed9t. Th\u1ebf gi\u1edbi b\u1ed1n bi\u1ec3n tr\u1edf th\u00e0nh v\u00f9ng \u0111\u1ea5t y\u00ean vui, t\u00e0i nguy\u00ean d\u1ed3i d\u00e0o, ng\u00e0y c\u00e0ng ph\u1ed3n th\u1ecbnh h\u01a1n. 4 n\u0103m sau, v\u00e0o m\u1ed9t ng\u00e0y, xu\u1ea5t hi\u1ec7n m\u1ed9t l\u1eddi \u0111\u1ed3n. Nghe n\u00f3i r\u1eb1ng tr\u00ean l\u01b0u v\u1ef1c d\u00f2ng xo\u00e1y n\u01a1i ph\u00e1t hi\u1ec7n kho b\u00e1u Atlantis x\u01b0a kia xu\u1ea5t hi\u1ec7n nh\u1eefng \u0111\u00e1m m\u00e2y d\u00e0y \u0111\u1eb7c. Th\u1ea5p tho\u00e1ng m\u1ed9t t\u00f2a th\u00e0nh th\u1ea7n b\u00ed, so v\u1edbi Atlantis \u0111\u00e2y c\u00f3 th\u1ec3 l\u00e0 kho b\u00e1u l\u1edbn h\u01a1n g\u1ea5p b\u1ed9i ph\u1ea7n. C\u00f9ng l\u00fac \u0111\u00f3, kh\u00f4ng \u00edt nh\u00e2n v\u1eadt n\u1ed5i ti\u1ebfng trong gi\u1edbi s\u0103n l\u00f9ng kho t\u00e0ng nh\u1eadn \u0111\u01b0\u1ee3c m\u1ed9t phong th\u01b0 k\u1ef3 qu\u00e1i, Victor c\u0169ng kh\u00f4ng ngo\u1ea1i l\u1ec7. Kh\u1ea9u kh\u00ed trong phong th\u01b0 c\u1ef1c k\u1ef3 ng\u1ea1o m\u1ea1n th\u00e1ch th\u1ee9c b\u1ea5t c\u1ee9 th\u1ee3 s\u0103n kho t\u00e0ng n\u00e0o d\u00e1m ti\u1ebfn v\u00e0o Al Rander n\u01a1i t\u1eadn c\u00f9ng c\u1ee7a tr\u00e1i \u0111\u1ea5t. K\u1ebb c\u00f3 th\u1ec3 v\u00e0o s\u1ebd \u0111\u1ea1t \u0111\u01b0\u1ee3c b\u1ea3o t\u00e0ng kh\u1ed5ng l\u1ed3. Gi\u1eefa l\u00fac l\u1eddi \u0111\u1ed3n \u0111\u1ea1i xu\u1ea5t hi\u1ec7n l\u1ea1i th\u00eam s\u1ef1 ph\u00e1t t\u00e1n c\u1ee7a phong th\u01b0 l\u1ea1, k\u1ebft qu\u1ea3 l\u00e0 m\u1ed9t l\u1ea7n n\u1eefa l\u00e0n s\u00f3ng s\u0103n l\u00f9ng kho b\u00e1u l\u1ea1i d\u1ea5y l\u00ean. V\u00e0 l\u1ea7n n\u00e0y s\u1ef1 tr\u1ed7i d\u1eady \u0111\u00f3 c\u00f2n m\u1ea1nh m\u1ebd h\u01a1n 4 n\u0103m v\u1ec1 tr\u01b0\u1edbc......", 180 - MainMenu.introTick - 130, 20, 130, 280, 90, 16 | 1, 16764536, -1);
                graphics.drawImage(Game.dialogCover, 160, 130, 16 | 1);
                // The same cover image is drawn top-anchored at 130 and rotated 180° (MIDP
                // transform 3) bottom-anchored at 230, framing the text box.
                graphics.drawRegion(Game.dialogCover, 0, 0, Game.dialogCover.getWidth(), Game.dialogCover.getHeight(), 3, 160, 230, 32 | 1);
                // Timeline: pictures load at ticks 5, 250 and 470 and start uncovering. They start
                // covering again at 160 and 400, and the first two are dropped at 230 and 460.
                // Each load is skipped if a picture is still held.
                switch (MainMenu.introTick) {
                    case 5: {
                        if (Game.storyImage == null) {
                            MainMenu.imageAlpha = 255;
                            Game.storyImage = RandomUtil.loadImage("gushi1");
                            MainMenu.imageAlphaStep = 4;
                            break;
                        }
                        break;
                    }
                    case 160: {
                        MainMenu.imageAlphaStep = -4;
                        break;
                    }
                    case 230: {
                        Game.storyImage = null;
                        break;
                    }
                    case 250: {
                        if (Game.storyImage == null) {
                            MainMenu.imageAlpha = 255;
                            Game.storyImage = RandomUtil.loadImage("gushi2");
                            MainMenu.imageAlphaStep = 4;
                            break;
                        }
                        break;
                    }
                    case 400: {
                        MainMenu.imageAlphaStep = -4;
                        break;
                    }
                    case 460: {
                        Game.storyImage = null;
                        break;
                    }
                    case 470: {
                        if (Game.storyImage == null) {
                            MainMenu.imageAlpha = 255;
                            Game.storyImage = RandomUtil.loadImage("gushi3");
                            MainMenu.imageAlphaStep = 4;
                            break;
                        }
                        break;
                    }
                }
                if (Game.storyImage != null) {
                    graphics.drawImage(Game.storyImage, 160, 4, 16 | 1);
                    // Example: from 255 with step 4, the cover reaches 3 after 63 frames and is
                    // clamped to 0 on the 64th. The clamps keep the value inside 0 to 255 for the
                    // shift below.
                    MainMenu.imageAlpha -= MainMenu.imageAlphaStep;
                    if (MainMenu.imageAlpha < 0) {
                        MainMenu.imageAlpha = 0;
                    }
                    if (MainMenu.imageAlpha > 255) {
                        MainMenu.imageAlpha = 255;
                    }
                    RandomUtil.fillAlphaRect(graphics, 0, 0, 320, 130, MainMenu.imageAlpha << 24);
                }
                // Ends the story 40 frames after the scroll end reported by drawWrappedText, and
                // starts the fade. fadeAlpha is not reset here, so its static value of 255 is what
                // the fade starts from.
                if (-40 + MainMenu.introTick >= MainMenu.introEndTick) {
                    MainMenu.introTick = 0;
                    MainMenu.introPhase = 1;
                    MainMenu.fadeState = 1;
                    break;
                }
                break;
            }
            // From phase 1 onward, Game.setScene(0) is called every frame while the fade keeps
            // drawing.
            case 1: {
                Game.setScene(0);
                break;
            }
        }
        switch (MainMenu.fadeState) {
            default: {
                break;
            }
            case 1: {
                // Two decrements remove 5 per frame. The overlay is drawn only while the value is
                // still 0 or more, and the first negative value ends the fade.
                --MainMenu.fadeAlpha;
                MainMenu.fadeAlpha -= 4;
                if (MainMenu.fadeAlpha >= 0) {
                    RandomUtil.fillAlphaRect(graphics, 0, 0, 320, 240, MainMenu.fadeAlpha << 24);
                }
                else {
                    MainMenu.fadeState = -1;
                }
            }
        }
    }
    
    /**
     * The id's layout must have a second row. The entry for 327683 has only one, so that id
     * throws.
     */
    public static void drawPointer(final Graphics graphics, final int layoutId) {
        final int[] layout = getLayout(layoutId)[1];
        switch (layoutId) {
            case 327680: {
                // Reaching bobLimit starts a short hop: for 327680 the offset goes -2, -1, 0 and
                // then stays at 0. With the first layout's half-width of 51, the pointer shifts
                // 102, then 51 pixels left before settling.
                if (MainMenu.bobOffset == MainMenu.bobLimit) {
                    MainMenu.bobOffset = -2;
                }
                else {
                    final byte bobOffset = (byte)(1 + MainMenu.bobOffset);
                    MainMenu.bobOffset = bobOffset;
                    if (bobOffset < 0) {
                        MainMenu.bobOffset = bobOffset;
                    }
                    else {
                        MainMenu.bobOffset = 0;
                    }
                }
                break;
            }
            case 327681: {
                // The mirror case hops right instead: the offset goes 2, 1, 0.
                if (MainMenu.bobOffset == MainMenu.bobLimit) {
                    MainMenu.bobOffset = 2;
                }
                else {
                    final byte nextOffset = (byte)(-1 + MainMenu.bobOffset);
                    MainMenu.bobOffset = nextOffset;
                    if (nextOffset > 0) {
                        MainMenu.bobOffset = nextOffset;
                    }
                    else {
                        MainMenu.bobOffset = 0;
                    }
                }
                break;
            }
        }
        // Ids 327682 and 327683 do not change the offset, so they draw at whatever shift it
        // already holds.
        final int half = layout[3] >> 1;
        // The pointer is bottom-left anchored 9 pixels above the row's bottom, which is y 167 for
        // the first layout. Its label is drawn 14 pixels above the row, shifted by the same
        // amount.
        graphics.drawImage(Game.pointerImage, 2 + (layout[1] + half * MainMenu.bobOffset), -9 + (layout[2] + layout[4]), 32 | 4);
        TextDraw.drawText(graphics, Game.pointerLabel, 7 + (half + layout[1] + half * MainMenu.bobOffset), -14 + layout[2], 16 | 1, Game.pointerLabelColor);
    }
    
    /**
     * Only the phase is reset. Both ways out of the story already set introTick back to 0.
     */
    public static void resetIntro() {
        MainMenu.introPhase = 0;
    }
    
    /**
     * Returns to the list with the entry that opened the last sub-screen selected. Its body is
     * identical to closeSubMenu.
     */
    public static void showMenu() {
        MainMenu.selectedIndex = MainMenu.returnIndex;
        MainMenu.state = 0;
    }
    
    private static void closeSubMenu() {
        MainMenu.selectedIndex = MainMenu.returnIndex;
        MainMenu.state = 0;
    }
    
    /**
     * Key mask 16 skips the story. It restarts the fade from 255 and moves the phase on, and a
     * second press moves it past 1.
     */
    public static void updateIntro() {
        if (InputQueue.matches(16)) {
            MainMenu.fadeAlpha = 255;
            MainMenu.fadeState = 1;
            MainMenu.introTick = 0;
            MainMenu.introPhase++;
        }
        // Once the phase is past 0, whether from the skip or from paintIntro's natural end, every
        // call hands Game.nextScene to Game.setScene.
        if (MainMenu.introPhase > 0) {
            Game.setScene(Game.nextScene);
        }
    }
    
    /**
     * Must run before paintIntro, which draws this image without a null check.
     */
    public static void loadDialogCover() {
        Game.dialogCover = RandomUtil.loadImage("dialogCover");
    }
}
