/*
 * The game's canvas and its shared state. Actors live in one table, entities, at the index of
 * their spawn id attributes[1]; register puts an actor there and lists its index in entityIndex,
 * the list that the hit tests walk. getEntity clones a prototype into a free slot. The camera is
 * the world position of the screen's top-left corner, kept inside walkArea, and viewBounds is
 * the world rectangle on screen. Assets open through AndroidAssetStream. The canvas runs the
 * main loop (run): one frame reads the keys, updates and paints the current screen. The screens
 * before a level are its own: 1 the sound prompt, 0 loading (the load steps run on an
 * UpdateThread), 2 the title and main menu, 15 the story intro; the others show the world.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.dratelor.fgraph;

public class Game extends Canvas implements Runnable {
    /**
     * The current screen: 1 sound prompt, 2 main menu, 4 play, 5 the in-game menu (GameMenu), 8
     * and 9 cutscene and dialog, 14 small dialog, 15 story intro, 17 end of a run, 78 revive or
     * result.
     */
    public static int gameState;
    public static int nextScene;
    /**
     * The screen that a stage-mode clear goes to: it loads the scene again for the next stage.
     */
    public static int restartState = 10;
    /**
     * The running canvas.
     */
    public static Game screen;

    public static BattleHero player;
    /**
     * [0] is the hero.
     */
    public static BattleHero[] players;
    public static boolean reviveAvailable;
    public static short startClass;
    public static boolean resetPlayer;
    public static boolean statsDirty;
    public static boolean skipNextHit;
    public static boolean hardMode;

    public static Sprite2[] entities = new Sprite2[256];
    /**
     * Indexes into entities of the registered actors; the first entityCount are used.
     */
    public static short[] entityIndex = new short[256];
    public static int entityCount;
    public static Sprite2 selectedEntity;
    public static Object selectionInfo;
    public static Level currentLevel;
    /**
     * Damage and gain popups on screen.
     */
    public static Vector popups = new Vector();

    /**
     * The loaded sheets, indexed by attributes[6].
     */
    public static SpriteSheet[] spriteSheets;
    /**
     * The shared effects sheet, an index into spriteSheets.
     */
    public static short effectSheet;
    /**
     * The sheet of the HUD, an index into spriteSheets.
     */
    public static short hudSheet;
    /**
     * Per-class tables indexed by attributes[0].
     */
    public static short[] classFlags;
    public static short[] classTypes;
    public static short[] entityCategories;
    public static TileMap tileMap;
    /**
     * Number of the map's image pages, TileMap.sprites.
     */
    public static int spriteCount;
    /**
     * Zoom bits 2 and 4 for the map.
     */
    public static int displayFlags;
    public static short mapIndex;
    public static short startX;
    public static short startY;

    public static int cameraX;
    public static int cameraY;
    private static Sprite2 cameraTarget;
    private static int cameraSpeed;
    /**
     * {left, top, right, bottom} in world pixels.
     */
    public static short[] viewBounds = new short[4];
    public static short[] walkArea;

    /**
     * Milliseconds a frame lasts: 70, or 150 in slow motion.
     */
    public static long frameDelay = 70L;
    /**
     * Milliseconds the last frame took.
     */
    public static int frameTime;
    public static int frameCounter;
    public static long timeLimit;
    public static boolean unlimitedTime;
    public static long startTick;

    /**
     * Cutscene tracks [script][track], 9 bytes per keyframe.
     */
    public static byte[][][] scriptData;
    public static int scriptIndex;
    public static int scriptFrame;
    public static int scriptTick;
    public static byte scriptCue;

    public static int money;
    /**
     * Tutorial progress: below 3 the hero takes no damage and skills cost nothing.
     */
    public static int stage;
    public static int points;
    public static int combo;
    public static int enemyKills;
    /**
     * Script and world variables.
     */
    public static short[] counters = new short[100];
    public static short[] worldFlags;
    /**
     * 0, 1 or 2: enemies get +0, +50 or +100 %.
     */
    public static byte bookIndex;
    /**
     * [save slot][achievement id].
     */
    public static boolean[][] achieved = new boolean[3][30];
    public static boolean[] slotFlags = new boolean[3];
    public static boolean[] unlockedA = new boolean[10];
    public static boolean[] unlockedB = new boolean[10];
    public static boolean[] unlockedC = new boolean[10];
    public static int pendingValue;
    public static int nextMenuGroup;
    public static int nextMenuId;
    public static boolean musicEnabled;

    /**
     * The text dialog, drawn while messageVisible.
     */
    public static String message;
    public static boolean messageVisible;
    public static String[] messageLines;
    public static boolean useWideLayout;
    public static boolean awaitingResponse;
    public static boolean loading;
    public static boolean recordSubmitted;
    /**
     * The opponent's record, fields in ScoreReporter.submitRecord's order.
     */
    public static String[] config;
    public static boolean inBattle;
    public static String[] texts;
    public static boolean hasFocus;
    /**
     * Quest trackers: five strings per item quest, four per kill quest.
     */
    public static Vector entries;
    public static Vector messageLog;

    public static String[] pageLines;
    public static String[] aboutTexts;
    public static String[] choices;
    public static String pointerLabel;
    public static int pointerLabelColor = 0xFFE070;
    public static Image frameImage;
    public static Image pointerImage;
    public static Image dialogCover;
    public static Image storyImage;
    public static Image barImage;
    public static Image digitImage;
    public static Image digitDownImage;
    public static Image digitUpImage;
    public static boolean menuLoaded;
    public static boolean checkBeforeStart;

    /**
     * Frame of the prompt that drawPrompt plays: {frame, sub-step}.
     */
    private static short[] promptFrame = new short[2];

    /**
     * Load steps run so far, of LOAD_STEPS.
     */
    private static int loadStep;
    private static final int LOAD_STEPS = 7;

    /**
     * A new run of the game: the sound prompt first, while the load steps run.
     */
    public Game() {
        setFullScreenMode(true);
        screen = this;
        gameState = 1;
        loadStep = 0;
        MainMenu.state = 0;
        MainMenu.listOpen = false;
        InputQueue.reset();
        new UpdateThread().start();
    }

    /**
     * The main loop, until another canvas takes over or the MIDlet ends: keys, the current
     * screen's update, paint, then a sleep to fill frameDelay; frameTime is the whole frame's
     * milliseconds.
     */
    public void run() {
        while (screen == this) {
            long start = System.currentTimeMillis();
            InputQueue.advance();
            try {
                update();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            repaint();
            serviceRepaints();
            frameCounter++;
            long rest = frameDelay - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    return;
                }
            }
            frameTime = (int) (System.currentTimeMillis() - start);
        }
    }

    private static void update() {
        switch (gameState) {
            case 0:
                if (loadProgress() >= 100) {
                    changeState(2);
                }
                break;
            case 1:
                // Left soft key: music on; right soft key: off.
                if (InputQueue.matches(65536 | 131072)) {
                    musicEnabled = InputQueue.matches(65536);
                    InputQueue.reset();
                    changeState(0);
                }
                break;
            case 2:
                MainMenu.update();
                break;
            case 15:
                MainMenu.updateIntro();
                break;
            default:
                updateWorld();
        }
    }

    protected void paint(Graphics g) {
        Graphics buffer = fgraph.createGraphics(g);
        try {
            switch (gameState) {
                case 0:
                    fillBackground(buffer, 0);
                    TextDraw.drawText(buffer, "\u0110ang t\u1ea3i...", 160, 110, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF);
                    buffer.setColor(0xFFFFFF);
                    buffer.drawRect(60, 120, 200, 8);
                    buffer.fillRect(60, 120, 2 * loadProgress(), 8);
                    break;
                case 1:
                    fillBackground(buffer, 0);
                    TextDraw.drawText(buffer, "B\u1eadt \u00e2m thanh?", 160, 120, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFFFF);
                    drawSoftKeys(buffer, "C\u00f3", "Kh\u00f4ng", 0xFFFFFF);
                    break;
                case 2:
                    MainMenu.paint(buffer);
                    break;
                case 15:
                    MainMenu.paintIntro(buffer);
                    break;
                default:
                    paintWorld(buffer);
            }
            GameCanvas.paintFade(buffer);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            fgraph.copyGraphics(buffer, g);
        }
    }

    /**
     * Key codes as InputQueue.keyMask takes them: MIDP's negative codes (-1 to -7: up, down,
     * left, right, fire, left and right soft key) by their size. The keys held stay in
     * InputQueue.pending; an open MessagePanel also gets the key.
     */
    protected void keyPressed(int keyCode) {
        int key = Math.abs(keyCode);
        InputQueue.pending |= InputQueue.keyMask(key);
        InputQueue.push(InputQueue.pending);
        if (MessagePanel.initialized) {
            MessagePanel.instance.handleKey(key);
        }
    }

    protected void keyReleased(int keyCode) {
        InputQueue.pending &= ~InputQueue.keyMask(Math.abs(keyCode));
    }

    /**
     * Puts the actor at its id attributes[1] and lists it for the hit tests.
     */
    public static void register(Sprite2 actor) {
        short id = actor.attributes[1];
        entities[id] = actor;
        for (int i = 0; i < entityCount; i++) {
            if (entityIndex[i] == id) {
                return;
            }
        }
        entityIndex[entityCount++] = id;
    }

    /**
     * The actor with that spawn id, or null.
     */
    public static Sprite2 findEntity(int id) {
        if (id < 0 || id >= entities.length) {
            return null;
        }
        return entities[id];
    }

    /**
     * A free index of entities, or -1 when the table is full.
     */
    public static int allocSlot() {
        for (int i = 0; i < entities.length; i++) {
            if (entities[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new actor of the prototype's class in a free slot, with copies of its attributes and
     * motion, registered; arm also makes it drawn and updated. Null when the table is full.
     */
    public static Sprite2 getEntity(Sprite2 prototype, boolean arm) {
        int slot = allocSlot();
        if (slot == -1) {
            return null;
        }
        Sprite2 actor;
        try {
            actor = (Sprite2) prototype.getClass().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (prototype.motion != null) {
            actor.motion = new short[prototype.motion.length];
            System.arraycopy(prototype.motion, 0, actor.motion, 0, prototype.motion.length);
        }
        short[] attributes = new short[prototype.attributes.length];
        System.arraycopy(prototype.attributes, 0, attributes, 0, attributes.length);
        return place(actor, attributes, slot, arm);
    }

    /**
     * A new actor of class attributes[0] in a free slot, or null when the table is full.
     */
    public static Sprite2 spawnUnit(short[] attributes, boolean arm) {
        int slot = allocSlot();
        if (slot == -1) {
            return null;
        }
        return place(newActor(attributes[0]), attributes, slot, arm);
    }

    /**
     * An actor of the class that a record's attributes[0] names.
     */
    static Sprite2 newActor(int classIndex) {
        switch (classIndex) {
            case 0:
                return new BattleHero();
            case 1:
                return new Level();
            case 2:
                return new Enemy3();
            case 3:
                return new Enemy2();
            case 4:
                return new Dash();
            case 5:
                return new Npc();
            case 6:
                return new Spawner();
            case 7:
                return new MessagePanel();
            case 8:
                return new Indicator();
            case 9:
                return new SelectableItem();
            case 10:
                return new Effect();
            case 11:
                return new Enemy();
            case 12:
                return new BattleScene();
            case 13:
                return new CombatUnit();
            default:
                throw new IllegalArgumentException("actor class " + classIndex);
        }
    }

    private static Sprite2 place(Sprite2 actor, short[] attributes, int slot, boolean arm) {
        attributes[1] = (short) slot;
        actor.setAttributes(attributes);
        if (arm) {
            actor.setStatusFlags();
        }
        return actor;
    }

    /**
     * Once the player stands inside the actor's bounds, the actor is marked collided and its
     * event, the actor whose id is in attributes[5], is armed; a MessagePanel event starts its
     * key sequence.
     */
    public static void checkHit(Sprite2 actor) {
        if (player == null || !RandomUtil.containsPoint(player.attributes[8], player.attributes[9], actor.getBounds())) {
            return;
        }
        actor.collided = true;
        Sprite2 event = findEntity(actor.attributes[5]);
        if (event != null) {
            event.clearFlags(8192);
            event.setStatusFlags();
            if (event instanceof MessagePanel) {
                ((MessagePanel) event).attach(event);
            } else if (event instanceof Npc) {
                startEvent(event.motion);
            }
        }
    }

    /**
     * The line of the open dialogue, and the line after its last.
     */
    private static int dialogueLine;
    private static int dialogueEnd;
    /**
     * The chosen entry of Game.choices on screens 17 and 78.
     */
    private static int choice;

    /**
     * An Npc event, from its motion[14..18]: kind 0 opens the dialogue of texts motion[15] to
     * motion[15] + motion[16] - 1 on screen 9; kind 1 plays cutscene script motion[15] on screen
     * 8: the actor with spawn id motion[16] follows track 0, the hero walks to x motion[17], and
     * the scripted keys wait motion[18] frames, then press 5, which ends it.
     */
    static void startEvent(short[] event) {
        if (event[14] == 0) {
            dialogueLine = event[15];
            dialogueEnd = event[15] + event[16];
            showLine();
            gameState = 9;
            return;
        }
        scriptIndex = event[15];
        scriptTick = 0;
        scriptFrame = 0;
        for (int i = 0; i < entityCount; i++) {
            entities[entityIndex[i]].animIndex = -1;
        }
        Sprite2 actor = findEntity(event[16]);
        actor.animIndex = 0;
        actor.keyIndex = 0;
        player.setTarget(event[17], player.attributes[9], 1);
        InputQueue.load(new int[] {5, 0, 0, event[18], 5, 0, 1, 0});
        gameState = 8;
    }

    /**
     * A dialogue line, "speaker: words": the speaker is the pointer's label, the words, wrapped,
     * are Game.choices.
     */
    private static void showLine() {
        String line = texts[dialogueLine];
        int colon = line.indexOf(": ");
        pointerLabel = line.substring(0, colon);
        choices = RandomUtil.wrapText(line.substring(colon + 2), 270);
        MainMenu.slideDistance = 8;
    }

    /**
     * Screens over the world: in play (4) the left soft key opens the in-game menu (5), which holds
     * the world still while it is open; the cutscene (8) runs the world until 5; the dialogue (9) moves on
     * with 5; the end of a run (17) and the revive prompt (78) hold it still while left and right
     * choose and 5 or the left soft key confirm; the right soft key takes the second choice. 17
     * plays the scene again or goes to the menu, 78 revives the hero or ends the run.
     */
    private static boolean updateScreen() {
        if (gameState == 4 && InputQueue.matches(65536)) {
            GameMenu.open();
        } else if (gameState == 5) {
            GameMenu.update();
        } else if (gameState == restartState) {
            int stages = Level.stageCounter;
            loadScene(sceneIndex);
            Level.stageCounter = stages;
        } else if (gameState == 8) {
            if (InputQueue.matches(262144)) {
                gameState = 4;
            }
            return false;
        } else if (gameState == 9) {
            if (InputQueue.matches(262144)) {
                if (++dialogueLine < dialogueEnd) {
                    showLine();
                } else {
                    choices = null;
                    gameState = 4;
                }
            }
        } else if (gameState == 17 || gameState == 78) {
            if (InputQueue.matches(4)) {
                choice = 0;
            } else if (InputQueue.matches(8)) {
                choice = 1;
            } else if (InputQueue.matches(327680 | 131072)) {
                if (InputQueue.matches(131072)) {
                    choice = 1;
                }
                choices = null;
                if (gameState == 78 && choice == 1) {
                    player.clearFlags(8);
                    player.setState((short) 29);
                    GameCanvas.startFade(31);
                    changeState(17);
                } else if (gameState == 17 && choice == 1) {
                    changeState(2);
                } else {
                    player.motion[2] = player.motion[3];
                    player.motion[4] = player.motion[5];
                    player.clearFlags(16384);
                    player.setState((short) 0);
                    player.setStatusFlags();
                    reviveAvailable = false;
                    if (gameState == 17) {
                        loadScene(sceneIndex);
                    }
                    gameState = 4;
                }
                return true;
            }
            pointerLabel = choices[choice];
        } else {
            return false;
        }
        return true;
    }

    /**
     * Plays animation id of the effects sheet at x, y one step per call; true once it has run
     * through, unless loop is set.
     */
    public static boolean drawPrompt(Graphics g, byte layer, int id, int x, int y, boolean loop) {
        spriteSheets[effectSheet].drawAt(g, id, promptFrame, x, y);
        return !loop && promptFrame[0] == 0 && promptFrame[1] == 0;
    }

    /**
     * The camera follows the actor, moving at most speed pixels a frame (see followCamera).
     */
    public static void attachTo(Sprite2 actor, int speed) {
        cameraTarget = actor;
        cameraSpeed = speed;
    }

    /**
     * One frame of following: steps toward the view centred on the attached actor.
     */
    static void followCamera() {
        if (cameraTarget != null) {
            int dx = cameraTarget.attributes[8] - 160 - cameraX;
            int dy = cameraTarget.attributes[9] - 120 - cameraY;
            setCamera(cameraX + Math.max(-cameraSpeed, Math.min(cameraSpeed, dx)),
                    cameraY + Math.max(-cameraSpeed, Math.min(cameraSpeed, dy)));
        }
    }

    /**
     * Moves the top-left corner to x, y, kept inside walkArea, and updates viewBounds.
     */
    public static void setCamera(int x, int y) {
        if (walkArea != null) {
            x = Math.max(walkArea[0], Math.min(x, walkArea[2] - 320));
            y = Math.max(walkArea[1], Math.min(y, walkArea[3] - 240));
        }
        cameraX = x;
        cameraY = y;
        viewBounds[0] = (short) x;
        viewBounds[1] = (short) y;
        viewBounds[2] = (short) (x + 320);
        viewBounds[3] = (short) (y + 240);
    }

    /**
     * Copies the bounds (getBounds hands out a reused array) into walkArea.
     */
    public static void setCameraBounds(short[] bounds) {
        walkArea = new short[4];
        System.arraycopy(bounds, 0, walkArea, 0, 4);
        setCamera(cameraX, cameraY);
    }

    /**
     * Hit and landing feedback: vibrates for ms; kind 0 stops the vibration.
     */
    public static void vibrate(int kind, int ms) {
        Display.getDisplay(CMIDlet.instance).vibrate(kind == 0 ? 0 : ms);
    }

    /**
     * The asset at that relative path, or null when it cannot be opened.
     */
    public static DataInputStream openResource(String path) {
        try {
            InputStream in = AndroidAssetStream.openAsset("".getClass(), "/" + path);
            return in == null ? null : new DataInputStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Big-endian: (1, 2) gives 258.
     */
    public static short toShort(byte high, byte low) {
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    public static void fillBackground(Graphics g, int color) {
        g.setClip(0, 0, 320, 240);
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
    }

    /**
     * Labels in the bottom corners, left soft key on the left.
     */
    public static void drawSoftKeys(Graphics g, String left, String right, int color) {
        TextDraw.drawText(g, left, 2, 235, Graphics.LEFT | Graphics.BOTTOM, color);
        TextDraw.drawText(g, right, 318, 235, Graphics.RIGHT | Graphics.BOTTOM, color);
    }

    public static void quit() {
        CMIDlet.instance.destroyApp(true);
        CMIDlet.instance.notifyDestroyed();
    }

    /**
     * True while loading is not done.
     */
    public static boolean blocksStart() {
        return loadProgress() < 100;
    }

    /**
     * A new run starts with no keys, no actors and none of the last run's gains.
     */
    public static void prepareGame() {
        InputQueue.reset();
        for (int i = 0; i < entities.length; i++) {
            entities[i] = null;
        }
        entityCount = 0;
        player = null;
        currentLevel = null;
        popups.removeAllElements();
        money = 0;
        points = 0;
        stage = 0;
        enemyKills = 0;
        mapIndex = 0;
        counters = new short[100];
        Level.stageCounter = 0;
    }

    /**
     * Shows that screen, after its entry steps: the menu is loaded again after a release and
     * plays track 2; the intro starts from its beginning.
     */
    public static void changeState(int state) {
        if (state == 2) {
            if (!menuLoaded) {
                MainMenu.init();
                menuLoaded = true;
            }
            MusicPlayer.playTrack(2);
        } else if (state == 15) {
            MainMenu.loadDialogCover();
            MainMenu.resetIntro();
        } else if (state == 17 || state == 78) {
            choice = 0;
            choices = state == 17 ? new String[] {"Ch\u01a1i l\u1ea1i", "V\u1ec1 menu"} : new String[] {"H\u1ed3i sinh", "K\u1ebft th\u00fac"};
            pointerLabel = choices[0];
            MainMenu.slideDistance = 8;
        }
        gameState = state;
    }

    public static int loadProgress() {
        return loadStep * 100 / LOAD_STEPS;
    }

    /**
     * Runs the next load step; the count moves on first, so a step that fails is passed over.
     */
    public static void loadNext() {
        switch (loadStep++) {
            case 0:
                new MusicPlayer();
                break;
            case 1:
                GameData.load();
                break;
            case 2:
                FlyerData.loadFlyerData();
                break;
            case 3:
                loadSheets();
                break;
            case 4:
                new UiLayout();
                UiLayout.loadForm();
                break;
            case 5:
                frameImage = RandomUtil.loadImage("frame");
                pointerImage = RandomUtil.loadImage("pointer");
                barImage = RandomUtil.loadImage("bar");
                aboutTexts = new String[] {readText("about.txt")};
                break;
            case 6:
                MainMenu.init();
                menuLoaded = true;
                MainMenu.loadDialogCover();
                break;
        }
    }

    /**
     * A UTF-8 text asset.
     */
    private static String readText(String path) {
        try {
            DataInputStream in = openResource(path);
            java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                text.write(b);
            }
            in.close();
            return new String(text.toByteArray(), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Leaves the intro for scene n and starts it; called again for the scene that is already
     * running, it does nothing.
     */
    public static void setScene(int scene) {
        if (gameState == 4 && scene == sceneIndex) {
            return;
        }
        loadScene(scene);
    }

    /**
     * The scene whose actors fill the table, -1 before the first.
     */
    static int sceneIndex = -1;
    /**
     * False until the new scene's map has been drawn whole into the tile buffer.
     */
    private static boolean mapDrawn;

    /**
     * Reads scene n of bin/scene.bin: the class tables (flags, type and category per class
     * index), then per scene its map, the hero's start, the scene after it, the story progress it
     * brings (Game.stage, kept when higher; below 3 is the tutorial) and its actors as short[]
     * records ({short n, short[n]}, class index in [0], spawn id in [1]). Actors are made in file
     * order; the hero's record makes the hero, with its stats worked out, only when there is none
     * yet. The scene's first Level is handed every other actor and starts its round; the screen
     * becomes 4.
     */
    static void loadScene(int scene) {
        try {
            DataInputStream in = openResource("bin/scene.bin");
            int count = in.readShort();
            classFlags = new short[count];
            classTypes = new short[count];
            entityCategories = new short[count];
            for (int i = 0; i < count; i++) {
                classFlags[i] = in.readShort();
                classTypes[i] = in.readShort();
                entityCategories[i] = in.readShort();
            }
            in.readShort();
            for (int s = 0; s < scene; s++) {
                in.skipBytes(10);
                for (int actors = in.readShort(); actors > 0; actors--) {
                    in.skipBytes(2 * in.readShort());
                }
                readTexts(in);
            }
            mapIndex = in.readShort();
            startX = in.readShort();
            startY = in.readShort();
            nextScene = in.readShort();
            stage = Math.max(stage, in.readShort());
            entities = new Sprite2[256];
            entityCount = 0;
            currentLevel = null;
            selectedEntity = null;
            Sprite.entities.removeAllElements();
            popups.removeAllElements();
            Bullet.removeAll();
            Sprite2.resetFlags();
            if (tileMap == null) {
                tileMap = new TileMap();
                spriteCount = 64;
                TileMap.sprites = new PaletteSprite[spriteCount];
            }
            TileMap.initScale();
            TileMap.reset();
            tileMap.loadMap(mapIndex);
            mapDrawn = false;
            Level level = null;
            Vector members = new Vector();
            for (int actors = in.readShort(); actors > 0; actors--) {
                short[] record = new short[in.readShort()];
                for (int i = 0; i < record.length; i++) {
                    record[i] = in.readShort();
                }
                if (record[0] == 0) {
                    if (player == null) {
                        player = new BattleHero();
                        player.setAttributes(record);
                        player.recalcStats((byte) 1, false);
                        // Its outfit mask, as setPartFrame makes it when an item is first worn;
                        // a save writes it.
                        player.animOffsets = spriteSheets[player.attributes[6]].copyDefaults();
                        players = new BattleHero[]{player};
                    } else {
                        register(player);
                    }
                    continue;
                }
                Sprite2 actor = newActor(record[0]);
                actor.setAttributes(record);
                // A pickup placed in the scene, not a drop's prototype, lies there as a drop does.
                if (actor instanceof Enemy2 && record[1] != Enemy2.typeId && record[1] != Enemy2.altTypeId) {
                    Sprite.entities.addElement(actor);
                }
                if (level == null && actor instanceof Level) {
                    level = (Level) actor;
                } else {
                    members.addElement(actor);
                }
            }
            readTexts(in);
            in.close();
            player.setPosition(startX, startY);
            player.setStatusFlags();
            attachTo(player, 15);
            setCamera(startX - 160, startY - 120);
            for (int i = 0; i < members.size(); i++) {
                level.addEntity((Sprite2) members.elementAt(i));
            }
            level.startRound();
            sceneIndex = scene;
            gameState = 4;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A scene's texts (short n, n UTF strings) into Game.texts, and its cutscene scripts (short
     * n; per script short tracks; per track short length and its keyframe bytes) into scriptData.
     */
    private static void readTexts(DataInputStream in) throws IOException {
        texts = new String[in.readShort()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = in.readUTF();
        }
        scriptData = new byte[in.readShort()][][];
        for (int s = 0; s < scriptData.length; s++) {
            scriptData[s] = new byte[in.readShort()][];
            for (int t = 0; t < scriptData[s].length; t++) {
                scriptData[s][t] = new byte[in.readShort()];
                in.readFully(scriptData[s][t]);
            }
        }
    }

    /**
     * Shows the level's opening banner, animation phase of the effects sheet, mid-screen.
     */
    public static void startPhase(short phase) {
        EffectSprite.addPoolEffect(effectSheet, phase, 160, 120);
    }

    /**
     * The actor that a selected area stands for: the one with that spawn id.
     */
    public static Object getInfo(short id) {
        return findEntity(id);
    }

    /**
     * Loads the actor and effect sheets into spriteSheets: a load step, before anything touches HudRenderer.
     * Sheets are bin/sheet0.bin, bin/sheet1.bin, ... up to the first missing one: 0 and 1 the
     * hero's two classes, 2 the enemy, 3 the effects, 4 the item icons of the HUD, 5 the pickups.
     * Bullet templates come from bin/bullet.bin: {byte n, n x byte[8]}.
     */
    public static void loadSheets() {
        SpriteSheet.setPages(new PaletteSprite[256]);
        spriteSheets = new SpriteSheet[16];
        effectSheet = 3;
        hudSheet = 4;
        try {
            DataInputStream in;
            for (int k = 0; k < spriteSheets.length && (in = openResource("bin/sheet" + k + ".bin")) != null; k++) {
                spriteSheets[k] = SpriteSheet.read(in);
                in.close();
            }
            in = openResource("bin/bullet.bin");
            Bullet.templates = new byte[in.readByte()][8];
            for (int i = 0; i < Bullet.templates.length; i++) {
                in.readFully(Bullet.templates[i]);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One tick of the world on the in-level screens: every armed actor (flag 8, not 8192) runs
     * its state and steps its animation, a running script moves its actors, bullets fly, the
     * camera follows the hero. A finished level loads the next scene, and the game is saved there;
     * when the time limit runs out the hero falls.
     */
    public static void updateWorld() {
        if (updateScreen()) {
            return;
        }
        boolean finished = false;
        for (int i = 0; i < entityCount; i++) {
            Sprite2 actor = entities[entityIndex[i]];
            if (actor != null && actor.hasFlag(8) && !actor.hasFlag(8192)) {
                if (actor.processState() && actor == currentLevel) {
                    finished = true;
                }
                actor.resolveFrame();
            }
        }
        if (gameState == 8 && scriptData != null) {
            scriptFrame = ++scriptTick / 3;
            for (int i = 0; i < entityCount; i++) {
                Sprite2 actor = entities[entityIndex[i]];
                if (actor != null && actor.animIndex != -1) {
                    actor.updateFrame();
                }
            }
        }
        Bullet.updateAll();
        followCamera();
        if (!unlimitedTime && timeLimit <= 0 && player.attributes[3] != 31) {
            player.setState((short) 31);
        }
        if (finished) {
            // A level that ends a chapter names it in attributes[37] (motion[38]): 1 the prologue.
            if (currentLevel.motion[38] > 0) {
                Achievements.checkProgress((byte) 6, 24 + currentLevel.motion[38]);
            }
            // The next scene's enemies start from the first stage.
            Level.stageCounter = 0;
            loadScene(nextScene);
            SaveManager.saveGame();
        }
    }

    /**
     * Draws the map, the shown actors (flag 16) less the camera, bullets, effects, popups, the
     * message panel and the HUD (UI form 0): health and mana bars, level and money; then the
     * screen over the world.
     */
    public static void paintWorld(Graphics g) {
        fillBackground(g, 0);
        tileMap.updateView(cameraX, cameraY, !mapDrawn);
        mapDrawn = true;
        tileMap.render(g, cameraX, cameraY);
        for (int i = 0; i < entityCount; i++) {
            Sprite2 actor = entities[entityIndex[i]];
            if (actor != null && actor.hasFlag(16) && !actor.hasFlag(8192)) {
                actor.draw(g, actor.attributes[8] - cameraX, actor.attributes[9] - cameraY);
            }
        }
        for (int i = 0; i < Bullet.pool.length; i++) {
            if (Bullet.pool[i].attrs[0] >= 0) {
                Bullet.pool[i].draw(g, Bullet.pool[i].attrs[6] - cameraX, Bullet.pool[i].attrs[7] - cameraY);
            }
        }
        EffectSprite.updateAndDrawAll(g);
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (((DamagePopup) popups.elementAt(i)).draw(g)) {
                popups.removeElementAt(i);
            }
        }
        if (MessagePanel.initialized) {
            MessagePanel.instance.draw(g);
        }
        g.setClip(0, 0, 320, 240);
        HudRenderer.drawTwoToneBar(g, 0, 0, 80, 80 * Math.max(0, player.motion[2]) / Math.max(1, player.motion[3]), 0xD03030, 0x202020);
        HudRenderer.drawTwoToneBar(g, 0, 1, 80, 80 * Math.max(0, player.motion[4]) / Math.max(1, player.motion[5]), 0x3050E0, 0x202020);
        HudRenderer.drawNumber(g, player.motion[0], 0, 2, 0);
        HudRenderer.drawNumber(g, money, 0, 3, 0);
        if (gameState == 9) {
            int layout = 327680 + (dialogueLine & 1);
            MainMenu.drawFrameById(g, layout);
            MainMenu.drawPointer(g, layout);
            for (int i = 0; i < choices.length; i++) {
                TextDraw.drawText(g, choices[i], 24, 172 + 16 * i, Graphics.LEFT | Graphics.TOP, 0xFFFFFF);
            }
        } else if ((gameState == 17 || gameState == 78) && choices != null) {
            MainMenu.drawFrameById(g, 327683);
            TextDraw.drawText(g, gameState == 17 ? "Th\u1ea5t b\u1ea1i" : "H\u1ed3i sinh?", 160, 100, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            TextDraw.drawText(g, choices[1 - choice], choice == 0 ? 261 : 60, choice == 0 ? 144 : 146, Graphics.HCENTER | Graphics.TOP, 0x909090);
            MainMenu.drawPointer(g, 327680 + choice);
            drawSoftKeys(g, "X\u00e1c nh\u1eadn", choices[1], 0xFFFFFF);
        } else if (gameState == 5) {
            GameMenu.paint(g);
        }
    }
}
