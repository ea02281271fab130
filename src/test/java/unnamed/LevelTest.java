/*
 * Runs the game under Robolectric through Shell: newGame plays a new game up to its first level
 * and end resets the statics that tests change. Tests that need exact timing call stopLoop and
 * then advance the world themselves through tick, on which faceEnemy, strikeDown, killEnemy, idle,
 * press and choose are built. The remaining tests leave the game's loop running and act through
 * key codes, touches on the view and screenshots. Private values such as Enemy3's health and popup
 * text are read and set by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.dratelor.MainActivity;
import com.dratelor.Shell;
import com.dratelor.ShellTestRunner;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first level of a new game, reached as a player reaches it on the real game (the launcher's
 * MIDlet, keys given to the device): the sound prompt, the menu's new game, the first save slot
 * and the story intro skipped with 0. The job tests then end the game's loop, as on exit, and run
 * its ticks themselves: per tick the keys' masks, Game.updateWorld and Game.paintWorld.
 */
@RunWith(ShellTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {

    /**
     * The launched activity, needed for screenshots and touch events on its view.
     */
    private MainActivity activity;
    /**
     * Off-screen graphics for the test's own paints; set only by stopLoop, so tick is used only
     * after it.
     */
    private Graphics screen;

    @Before
    public void newGame() throws Exception {
        activity = Shell.launch(null);
        // Each step waits for its gameState so that the next keys go to the screen that expects
        // them.
        Shell.waitFor(() -> Game.gameState == 1);
        Shell.pass(200);
        Shell.keys(-7);
        Shell.waitFor(() -> Game.gameState == 2);
        // 53 is the key code of digit 5; with the two keys after it this reaches new game and the
        // first save slot, which the first test sees as SaveManager.baseSlot 1.
        Shell.keys(53, -5, -5);
        Shell.waitFor(() -> Game.gameState == 15);
        // 48 is the digit 0 that skips the intro; state 4 is the running level that every test
        // starts from.
        Shell.keys(48);
        Shell.waitFor(() -> Game.gameState == 4);
    }

    @After
    public void end() {
        // These statics outlive the test, so each is reset here: enemies unfrozen, quest entries
        // and config dropped, and Game.screen cleared so that a loop still running stops before
        // the MIDlet is destroyed.
        Sprite2.freezeEnemies = false;
        Game.entries = null;
        Game.config = null;
        Game.screen = null;
        CMIDlet.instance.notifyDestroyed();
    }

    /** Ends the game's loop, as on exit, and waits until its thread has left Game.run, so that the test runs the ticks. */
    private void stopLoop() throws InterruptedException {
        // Clearing Game.screen ends the game's loop; the wait scans the stacks of all live threads
        // until no frame is in Game.run, so that no tick of the game's thread overlaps the test's
        // ticks.
        Game.screen = null;
        Shell.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(Game.class.getName()) && frame.getMethodName().equals("run")));
        screen = Image.createImage(320, 240).getGraphics();
    }

    /** Key masks held this tick (0 for none), then one tick of the world and its paint. */
    private void tick(int mask) {
        // The mask set in pending is taken in by advance before the world updates, so a mask for
        // one tick followed by 0 gives a press and a release, as press uses it.
        InputQueue.pending = mask;
        InputQueue.advance();
        Game.updateWorld();
        Game.paintWorld(screen);
    }

    @Test
    public void aNewGameLeadsThroughTheSlotAndTheSkippedIntroToTheHeroInTheFirstMap() throws Exception {
        BattleHero hero = Game.player;
        // The hero is entity 0 and starts at level 1 in motion[0]; the first map's enemy is entity
        // 2.
        assertSame(hero, Game.findEntity(0));
        assertEquals(1, hero.motion[0]);
        assertEquals(1, SaveManager.baseSlot);
        assertTrue(Game.currentLevel.hasFlag(8));
        assertTrue(Game.findEntity(2) instanceof Enemy3);
        // The loop still runs here; half a second lets it settle the hero before its x is compared
        // with the start.
        Shell.pass(500);
        assertEquals(Game.startX, hero.attributes[8]);
        // The hero's blue body on the view, which shows the screen at scale 2 from 192, 60.
        Bitmap shot = Shell.screenshot(activity);
        // A world point maps to view pixels as 192 plus twice its offset from the camera, and
        // likewise 60 plus twice for y; 8 above the hero's y hits its body. For example x 100 with
        // cameraX 0 gives view x 392.
        int colour = shot.getPixel(192 + 2 * (hero.attributes[8] - Game.cameraX), 60 + 2 * (hero.attributes[9] - Game.cameraY - 8));
        // Each colour channel is compared with a tolerance of 8.
        assertEquals(0x30, colour >> 16 & 0xff, 8);
        assertEquals(0x70, colour >> 8 & 0xff, 8);
        assertEquals(0xe0, colour & 0xff, 8);
    }

    /** The hero just left of the enemy, facing it, both on the enemy's line. */
    private Enemy3 faceEnemy(BattleHero hero) {
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        // State 0 makes the enemy stand; the hero is put 24 pixels left of it on its ground line.
        enemy.setState((short) 0);
        hero.setPosition((short) (enemy.attributes[8] - 24), enemy.groundY);
        // One tick walking right and one with no key turn the hero to face right; the walk moves
        // it, so it is placed again.
        tick(8);
        tick(0);
        hero.setPosition((short) (enemy.attributes[8] - 24), enemy.groundY);
        return enemy;
    }

    @Test
    public void theHeroWalksStrikesDashesAndUsesSkillsAndTheEnemyFightsBack() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        // The enemy stands still (its frame events' freeze) until its own part below.
        Sprite2.freezeEnemies = true;
        int x = hero.attributes[8];
        // Thirty ticks of mask 8 walk the hero more than 80 pixels right, far enough for the
        // camera to scroll.
        for (int i = 0; i < 30; i++) {
            tick(8);
        }
        assertTrue(hero.attributes[8] > x + 80);
        assertTrue(Game.cameraX > 0);
        // A long walk left brings the camera back to 0 and the hero to the map's left edge, where
        // ten more ticks keep its x in 16 to 31.
        for (int i = 0; i < 100; i++) {
            tick(4);
        }
        assertEquals(0, Game.cameraX);
        for (int i = 0; i < 10; i++) {
            tick(4);
            assertTrue(hero.attributes[8] >= 16 && hero.attributes[8] < 32);
        }

        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        // Enough life to stand the strikes, dashes and skill below and still fight back.
        for (String name : new String[] {"hpMax", "hpCurrent"}) {
            java.lang.reflect.Field field = Enemy3.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(enemy, 1000);
        }
        int life = hp(enemy);
        // Strikes with 5 (mask 262144) from in front of the enemy, up to 15 tries since a strike
        // can be dodged; popups are cleared first so the check sees those of the landing try.
        for (int attempt = 0; attempt < 15 && hp(enemy) == life; attempt++) {
            idle(hero);
            Game.popups.removeAllElements();
            faceEnemy(hero);
            tick(262144);
            for (int i = 0; i < 3; i++) {
                tick(0);
            }
        }
        assertTrue(hp(enemy) < life);
        assertTrue(Game.popups.size() > 0);

        boolean dashed = false;
        // Right, release, right within three ticks is a dash, seen as the hero's state 2 in
        // attributes[3]; tried up to five times.
        for (int attempt = 0; attempt < 5 && !dashed; attempt++) {
            idle(hero);
            tick(8);
            tick(0);
            tick(8);
            dashed = hero.attributes[3] == 2;
        }
        assertTrue(dashed);

        // Mask 32 casts skill 0: the hero enters state 11, mana in motion[4] drops and the
        // cooldown starts.
        hero.skills[0].activate();
        idle(hero);
        // Away from the enemy, whose part below needs it standing.
        hero.setPosition((short) 40, hero.attributes[9]);
        int mana = hero.motion[4];
        tick(32);
        assertEquals(11, hero.attributes[3]);
        assertTrue(hero.motion[4] < mana);
        assertTrue(hero.skills[0].getCooldown() > 0);
        idle(hero);
        // A second cast in the cooldown leaves the hero idle and shows the skill's not-ready popup
        // instead.
        tick(32);
        assertEquals(0, hero.attributes[3]);
        assertTrue(shows("K\u1ef9 n\u0103ng ch\u01b0a h\u1ed3i!"));

        Sprite2.freezeEnemies = false;
        faceEnemy(hero);
        int health = hero.motion[3];
        // motion[2] is current health and motion[3] its maximum; starting full makes any hurt show
        // as a drop.
        hero.motion[2] = (short) health;
        int enemyX = enemy.attributes[8];
        boolean moved = false;
        boolean shot = false;
        boolean hurt = false;
        // Up to 3000 ticks for the freed enemy to move, fire a bullet and hurt the hero, ending
        // early once all three are seen.
        for (int i = 0; i < 3000 && !(moved && shot && hurt); i++) {
            tick(0);
            moved |= enemy.attributes[8] != enemyX;
            shot |= Bullet.count > 0;
            hurt |= hero.motion[2] < health;
            // Healed each tick, so that the hero stands until the enemy has shown all it does;
            // once struck, further off on its line, where it shoots rather than strikes.
            hero.motion[2] = (short) health;
            if (hurt && !shot && hero.attributes[3] == 0) {
                hero.setPosition((short) (enemy.attributes[8] - 100), enemy.attributes[9]);
            }
        }
        assertTrue(moved);
        assertTrue(shot);
        assertTrue(hurt);
    }

    /**
     * Strikes until the enemy falls, then lets its death play out until the drops lie still; the
     * tutorial's rule keeps the hero unhurt meanwhile.
     */
    private Enemy3 killEnemy(BattleHero hero) throws Exception {
        Enemy3 enemy = strikeDown(hero);
        // Waits up to 100 ticks for flag 8192, which marks the death as done, then 30 more ticks
        // for the drops.
        for (int i = 0; i < 100 && !enemy.hasFlag(8192); i++) {
            tick(0);
        }
        for (int i = 0; i < 30; i++) {
            tick(0);
        }
        // strikeDown leaves stage 0, in which hits don't hurt the hero; the later checks expect
        // stage 3.
        Game.stage = 3;
        return enemy;
    }

    /** Strikes the enemy, frozen, until its health is gone; its death has just begun. Leaves Game.stage at 0. */
    private Enemy3 strikeDown(BattleHero hero) throws Exception {
        // A frozen enemy and stage 0 keep the hero unhurt while it strikes.
        Sprite2.freezeEnemies = true;
        Game.stage = 0;
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        // Up to 30 tries of a strike and three ticks, each stopping as soon as health reaches 0,
        // so the enemy's death has just begun on return.
        for (int attempt = 0; attempt < 30 && hp(enemy) > 0; attempt++) {
            idle(hero);
            faceEnemy(hero);
            tick(262144);
            for (int i = 0; i < 3 && hp(enemy) > 0; i++) {
                tick(0);
            }
        }
        return enemy;
    }

    @Test
    public void aKilledEnemyGivesExperienceAndDropsThatTheHeroPicksUp() throws Exception {
        stopLoop();
        // Only the enemy's drops: the pickups that lie in the level from its start are taken away.
        Sprite.entities.removeAllElements();
        BattleHero hero = Game.player;
        int health = hero.motion[3];
        int attack = hero.motion[6];
        killEnemy(hero);
        // One kill gives enough experience for level 2, with higher maximum health in motion[3]
        // and attack in motion[6], and leaves at least two drops.
        assertEquals(1, Game.enemyKills);
        assertEquals(2, hero.motion[0]);
        assertTrue(hero.motion[3] > health);
        assertTrue(hero.motion[6] > attack);
        assertTrue(Sprite.entities.size() >= 2);

        int drops = Sprite.entities.size();
        int money = Game.money;
        int stored = hero.storage.size();
        for (int i = 0; i < drops; i++) {
            // Always element 0, since each taken drop leaves Sprite.entities; the hero stands on
            // it and presses 5.
            Enemy2 drop = (Enemy2) Sprite.entities.elementAt(0);
            idle(hero);
            hero.setPosition(drop.attributes[8], drop.attributes[9]);
            Game.popups.removeAllElements();
            tick(262144);
            assertEquals(drops - i - 1, Sprite.entities.size());
            assertTrue(Game.popups.size() > 0);
        }
        assertTrue(Game.money > money);
        assertTrue(hero.storage.size() > stored);
    }

    @Test
    public void belowHalfHealthTheHeroDrinksAPotion() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        // Two items of kind 0, 0 are stored; countItem counts them both.
        Item potion = Item.create((short) 0, (short) 0, null);
        hero.storeItem(potion, false, null);
        hero.storeItem(Item.create((short) 0, (short) 0, null), false, null);
        assertEquals(2, hero.countItem(potion));
        // Just above half of maximum health no potion is used; just below one is, and health
        // rises. With a maximum of 100 that is 51 against 49.
        hero.motion[2] = (short) (hero.motion[3] / 2 + 1);
        tick(0);
        assertEquals(2, hero.countItem(potion));
        int health = hero.motion[3] / 2 - 1;
        hero.motion[2] = (short) health;
        tick(0);
        assertEquals(1, hero.countItem(potion));
        assertTrue(hero.motion[2] > health);
    }

    @Test
    public void hitsLoseTheDefenceAndAreFeltOnlyPastTheTutorial() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        int life = hp(enemy);
        // canPass applies a hit of that strength less the enemy's defence in motion[7]: defence
        // plus 30 costs 30, and a hit equal to the defence still costs 1.
        enemy.canPass(hero, enemy.motion[7] + 30);
        assertEquals(life - 30, hp(enemy));
        enemy.canPass(hero, enemy.motion[7]);
        assertEquals(life - 31, hp(enemy));

        int health = hero.motion[2];
        // The hero loses 30 the same way; invulnerableTicks is set to -1 before each further hit
        // so that the next one is applied.
        hero.canPass(enemy, hero.motion[7] + 30);
        assertEquals(health - 30, hero.motion[2]);
        health = hero.motion[2];
        hero.invulnerableTicks = -1;
        hero.canPass(enemy, hero.motion[7]);
        // A hit equal to the hero's defence costs 0 to 5, rather than the enemy's fixed 1.
        assertTrue(hero.motion[2] <= health && hero.motion[2] > health - 6);
        // In stage 0 even a hit 30 above defence leaves the hero's health as it was.
        Game.stage = 0;
        health = hero.motion[2];
        hero.invulnerableTicks = -1;
        hero.canPass(enemy, hero.motion[7] + 30);
        assertEquals(health, hero.motion[2]);
        Game.stage = 3;
    }

    @Test
    public void enoughExperienceRaisesTheLevelUpToTheCap() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        int cap = hero.experienceCap;
        // One point below experienceCap keeps level 1; reaching it gives level 2, experience 0 and
        // a higher cap.
        hero.experience = cap - 1;
        tick(0);
        assertEquals(1, hero.motion[0]);
        hero.experience = cap;
        tick(0);
        assertEquals(2, hero.motion[0]);
        assertEquals(0, hero.experience);
        assertTrue(hero.experienceCap > cap);
        // At level 60 levelUp leaves the level at 60.
        hero.motion[0] = 60;
        hero.levelUp(1);
        assertEquals(60, hero.motion[0]);
    }

    @Test
    public void anEnemyDropsItsOwnItemOnlyWhenItHasOne() throws Exception {
        stopLoop();
        // Only the enemy's drops: the pickups that lie in the level from its start are taken away.
        Sprite.entities.removeAllElements();
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        // With the level's motion[41] at -1 and the enemy's motion[46] at 0, a kill leaves exactly
        // one drop; with motion[39] also -1 it leaves none.
        Game.currentLevel.motion[41] = -1;
        enemy.motion[46] = 0;
        killEnemy(Game.player);
        assertEquals(1, Sprite.entities.size());

        // Reloading scene 0 gives a new enemy 2 and the level's own pickups again, which are
        // cleared as before.
        Game.loadScene(0);
        Sprite.entities.removeAllElements();
        enemy = (Enemy3) Game.findEntity(2);
        Game.currentLevel.motion[41] = -1;
        enemy.motion[46] = 0;
        enemy.motion[39] = -1;
        killEnemy(Game.player);
        assertEquals(0, Sprite.entities.size());
    }

    /** Ticks with no key until the condition holds, at most n. */
    private void tickUntil(int n, BooleanSupplier condition) {
        for (int i = 0; i < n && !condition.getAsBoolean(); i++) {
            tick(0);
        }
        // Fails if the condition still doesn't hold after n ticks.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theFallenHeroEndsTheRunOrIsRevivedAndTheEndScreenPlaysTheSceneAgain() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        // With a revive available, a hit of 10000 downs the hero into state 78; 5 there revives it
        // at full health and uses up the revive.
        Game.reviveAvailable = true;
        hero.canPass(enemy, 10000);
        tickUntil(50, () -> Game.gameState == 78);
        tick(262144);
        assertEquals(4, Game.gameState);
        assertEquals(hero.motion[3], hero.motion[2]);
        assertEquals(false, Game.reviveAvailable);

        // A second fall with no revive left leads to state 17 with the hero in state 29.
        hero.setPosition((short) 100, (short) 100);
        hero.invulnerableTicks = -1;
        hero.canPass(enemy, 10000);
        tickUntil(50, () -> Game.gameState == 17);
        assertEquals(29, hero.attributes[3]);
        // Mask 8 moves the pointer to the back-to-menu choice and mask 4 moves it off again; 5
        // then plays the scene again, with the hero idle at startX.
        tick(8);
        assertEquals("V\u1ec1 menu", Game.pointerLabel);
        tick(4);
        tick(262144);
        assertEquals(4, Game.gameState);
        assertEquals(Game.startX, hero.attributes[8]);
        assertEquals(0, hero.attributes[3]);
        // A time limit of 1, once the time counts, ends the run into state 17 again; mask 131072
        // there goes to the menu of state 2.
        Game.unlimitedTime = false;
        Game.timeLimit = 1;
        tickUntil(50, () -> Game.gameState == 17);
        tick(131072);
        assertEquals(2, Game.gameState);
        // The fall's fade from black runs out, as the stopped loop would have painted it.
        for (int i = 0; i < 31; i++) {
            GameCanvas.paintFade(screen);
        }
    }

    @Test
    public void clearingTheFirstLevelLoadsTheNextAndCountsTheChapter() throws Exception {
        stopLoop();
        killEnemy(Game.player);
        // The clear loads the next scene within 300 ticks, with the hero again entity 0 at startX,
        // and records achievement 25 of group 0.
        tickUntil(300, () -> Game.sceneIndex == 1);
        assertEquals(4, Game.gameState);
        assertSame(Game.player, Game.findEntity(0));
        assertEquals(Game.startX, Game.player.attributes[8]);
        assertTrue(Game.achieved[0][25]);
        assertTrue(Game.messageVisible);
        // Closes the achievement message shown by the clear.
        AchievementNotifier.dismiss();
    }

    @Test
    public void inStageModeAClearLoadsTheSceneAgainForTheNextStageAndTheLastStagePassesTheDoors() throws Exception {
        stopLoop();
        // attributes[34] of 1 turns on stage mode; with the counter at 2, the clear loads scene 0
        // again, the counter becomes 3 and the new enemy 2 has 1 + 3 in attributes[46].
        Game.currentLevel.attributes[34] = 1;
        Level.stageCounter = 2;
        Enemy3 enemy = killEnemy(Game.player);
        // A different object for entity 2 shows that the scene has been loaded again.
        tickUntil(5, () -> Game.findEntity(2) != enemy);
        assertEquals(4, Game.gameState);
        assertEquals(0, Game.sceneIndex);
        assertEquals(3, Level.stageCounter);
        assertEquals(1 + 3, Game.findEntity(2).attributes[46]);
        assertTrue(Game.achieved[0][18]);
        assertTrue(Game.messageVisible);
        AchievementNotifier.dismiss();
    }

    @Test
    public void aTutorialPromptACutsceneAndADialogueStartWhereTheHeroSteps() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        // Stepping to 80, 270 opens the tutorial panel; key -4, queued through the shell, closes
        // it within 20 ticks.
        hero.setPosition((short) 80, (short) 270);
        tick(0);
        assertTrue(MessagePanel.initialized);
        Shell.keys(-4);
        tickUntil(20, () -> !MessagePanel.initialized);

        // Entity 9 is moved by the cutscene that starts at 230 (state 8): it walks to 280, the
        // hero passes 230, and the state returns to 4.
        Sprite2 companion = Game.findEntity(9);
        hero.setPosition((short) 230, (short) 270);
        tick(0);
        assertEquals(8, Game.gameState);
        tickUntil(40, () -> companion.attributes[8] == 280);
        assertTrue(hero.attributes[8] > 230);
        tickUntil(30, () -> Game.gameState == 4);
        // The scripted keys' last release frame.
        tick(0);
        // At 390 a dialogue starts in state 9 with the pointer label An; 5 shows the first choice,
        // and another 5 after a release ends it.
        hero.setPosition((short) 390, (short) 270);
        tick(0);
        assertEquals(9, Game.gameState);
        assertEquals("An", Game.pointerLabel);
        tick(262144);
        assertEquals("H\u00e3y c\u1ea9n th\u1eadn!", Game.choices[0]);
        tick(0);
        tick(262144);
        assertEquals(4, Game.gameState);
    }

    @Test
    public void theHerosMaskedDrawGivesItsPartPositionsWhenAskedFor() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        SpriteSheet sheet = hero.getAnimation();
        // With its last argument true, drawWithMask returns the part positions, which must equal
        // what drawParts gives for the same frame, place and flip, and must not be empty.
        int[] positions = sheet.drawWithMask(screen, hero.attributes[7], hero.frameOffset[0], 100, 120, false, hero.animOffsets, true);
        assertArrayEquals(sheet.drawParts(screen, hero.attributes[7], hero.frameOffset[0], 100, 120, false, true), positions);
        assertTrue(positions.length > 0);
    }

    /** From the bag, back to the list and down to the equipment page, where the first row's armour is taken off. */
    private void takeOffTheArmour(BattleHero hero) {
        // 131072 leaves the bag for the list, 2 steps down and 5 opens page 2, the equipment page.
        press(131072);
        press(2);
        press(262144);
        assertEquals(2, GameMenu.page);
        choose(1);
        // getSlotItem(23, 0) gives the code of the armour worn, or -1 once it is off.
        assertEquals(-1, hero.getSlotItem(23, 0));
    }

    /** Presses and lets go of the key of that mask, a tick each. */
    private void press(int mask) {
        tick(mask);
        tick(0);
    }

    /** Chooses row n of the open page and presses 5 on it. */
    private void choose(int n) {
        // Mask 2 steps the selection down; the loop relies on it reaching row n.
        while (GameMenu.selected != n) {
            press(2);
        }
        press(262144);
    }

    /** The four pickups at the hero's start, taken with 5 one by one; the menu opened on its list. */
    private BattleHero takeTheKitAndOpenTheMenu() throws InterruptedException {
        stopLoop();
        Sprite2.freezeEnemies = true;
        BattleHero hero = Game.player;
        // Each press of 5 takes one of the pickups under the hero, after it is idle.
        for (int i = 0; i < 4; i++) {
            idle(hero);
            press(262144);
        }
        assertEquals(0, Sprite.entities.size());
        assertEquals(3, hero.inventory.size());
        // Mask 65536 opens the menu, state 5, on its list.
        press(65536);
        assertEquals(5, Game.gameState);
        return hero;
    }

    /** The row of the named item in the bag, as the bag and upgrade pages list it. */
    private static int row(String name) {
        Vector bag = GameMenu.bag();
        for (int i = 0; i < bag.size(); i++) {
            if (((Item) bag.elementAt(i)).getName().equals(name)) {
                return i;
            }
        }
        // An unknown name fails with that name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void theLeftSoftKeyButtonOpensTheMenuOverTheStillWorldAndItsLastEntryEndsTheRun() throws Exception {
        // Touches are in view pixels, 192 plus twice the screen x and 60 plus twice the screen y;
        // 20, 225 on screen becomes 232, 510.
        Shell.touch(activity, MotionEvent.ACTION_DOWN, 192 + 2 * 20, 60 + 2 * 225);
        Shell.pass(200);
        Shell.touch(activity, MotionEvent.ACTION_UP, 192 + 2 * 20, 60 + 2 * 225);
        Shell.waitFor(() -> Game.gameState == 5);
        // While the menu is open the level's pauseTimer stays the same over half a second.
        int ticks = Game.currentLevel.pauseTimer;
        Shell.pass(500);
        assertEquals(ticks, Game.currentLevel.pauseTimer);
        // A touch at 297, 225 closes the menu, and the world runs on, seen as pauseTimer rising
        // again.
        Shell.touch(activity, MotionEvent.ACTION_DOWN, 192 + 2 * 297, 60 + 2 * 225);
        Shell.pass(200);
        Shell.touch(activity, MotionEvent.ACTION_UP, 192 + 2 * 297, 60 + 2 * 225);
        Shell.waitFor(() -> Game.gameState == 4 && Game.currentLevel.pauseTimer > ticks);
        // Keys -6, -1 and -5 reach the menu's last entry and choose it, which ends the run at
        // state 2.
        Shell.keys(-6, -1, -5);
        Shell.waitFor(() -> Game.gameState == 2);
    }

    /** The skill buttons along the bottom end with '#', after '*'. */
    @Test
    public void theHashButtonHoldsItsKey() throws Exception {
        // At screen point 265, 230 the button holds keyMask(35), the mask of key code 35, while
        // pressed; letting go clears all masks.
        Shell.touch(activity, MotionEvent.ACTION_DOWN, 192 + 2 * 265, 60 + 2 * 230);
        Shell.waitFor(() -> (InputQueue.pending & InputQueue.keyMask(35)) != 0);
        Shell.touch(activity, MotionEvent.ACTION_UP, 192 + 2 * 265, 60 + 2 * 230);
        Shell.waitFor(() -> InputQueue.pending == 0);
    }

    @Test
    public void inTheBagPiecesArePutOnWhenTheHeroMayWearThemAndGoodsAreUsedAndTheEquipmentPageTakesThemOff() throws Exception {
        BattleHero hero = takeTheKitAndOpenTheMenu();
        int health = hero.motion[3];
        // 5 on the list's first entry opens the bag.
        press(262144);
        // Putting on the armour gives the first equip message and raises maximum health.
        choose(row("\u00c1o v\u1ea3i"));
        assertEquals(BattleHero.equipMessages[0], GameMenu.result);
        assertTrue(hero.motion[3] > health);
        // Choosing the stone gives the third equip message and puts nothing in slot 26.
        choose(row("C\u00f4ng k\u00edch th\u1ea1ch"));
        assertEquals(BattleHero.equipMessages[2], GameMenu.result);
        assertEquals(-1, hero.getSlotItem(26, 0));
        int hurt = hero.motion[2];
        // Using the potion gives the first use message, raises health and empties the storage.
        choose(row("B\u00ecnh m\u00e1u 1"));
        assertEquals(BattleHero.useMessages[0], GameMenu.result);
        assertTrue(hero.motion[2] > hurt);
        assertEquals(0, hero.storage.size());
        // Choosing the worn armour again gives the fourth equip message.
        choose(row("\u00c1o v\u1ea3i"));
        assertEquals(BattleHero.equipMessages[3], GameMenu.result);

        takeOffTheArmour(hero);
        // With the armour off, maximum health is back to its first value; two presses of 131072
        // return to the level.
        assertEquals(health, hero.motion[3]);
        press(131072);
        press(131072);
        assertEquals(4, Game.gameState);
    }

    @Test
    public void anUpgradeTakesTheStoneAndRaisesTheSwordUntilNoStoneIsLeftOrItIsAtItsCap() throws Exception {
        takeTheKitAndOpenTheMenu();
        // Three steps down and 5 open page 4, the upgrade page.
        for (int i = 0; i < 3; i++) {
            press(2);
        }
        press(262144);
        assertEquals(4, GameMenu.page);
        Item sword = (Item) GameMenu.bag().elementAt(row("Ki\u1ebfm g\u1ed7"));
        // One upgrade of the sword gives the success message with +10% attack, stat 4 of 22 and
        // level 2 in params[4], and the bag drops to three rows.
        choose(row("Ki\u1ebfm g\u1ed7"));
        assertEquals(Item.messages[2] + " C\u00f4ng k\u00edch +10%", GameMenu.result);
        assertEquals(22, sword.stats[4]);
        assertEquals(2, sword.params[4]);
        assertEquals(3, GameMenu.bag().size());
        // With no stone left a further 5 gives message 1; with params[4] at its cap in params[5],
        // message 0.
        press(262144);
        assertEquals(Item.messages[1], GameMenu.result);
        sword.params[4] = sword.params[5];
        press(262144);
        assertEquals(Item.messages[0], GameMenu.result);
    }

    @Test
    public void skillsAreRaisedWithPointsAndPutOnASkillKey() throws Exception {
        BattleHero hero = takeTheKitAndOpenTheMenu();
        // Two steps down and 5 open page 3, the skills page; 5 on skill 0 with no points gives
        // message 1 and leaves its level at 0.
        press(2);
        press(2);
        press(262144);
        assertEquals(3, GameMenu.page);
        press(262144);
        assertEquals(Skill.MESSAGES[1], GameMenu.result);
        assertEquals(0, hero.skills[0].getLevel());
        // With two points in motion[11], skill 1 rises to level 1 for one point; mask 32 then puts
        // it on the first skill key as id 12.
        hero.motion[11] = 2;
        choose(1);
        assertEquals(1, hero.skills[1].getLevel());
        assertEquals(1, hero.motion[11]);
        press(32);
        assertEquals(12, hero.skillIds[0]);
        press(131072);
        press(131072);
        idle(hero);
        // Back in the level, mask 32 casts that skill: state 12.
        tick(32);
        assertEquals(12, hero.attributes[3]);
    }

    @Test
    public void aSaveAfterTheMenuKeepsTheWornPiecesTheSkillsAndTheBag() throws Exception {
        BattleHero hero = takeTheKitAndOpenTheMenu();
        press(262144);
        choose(row("\u00c1o v\u1ea3i"));
        choose(row("B\u00ecnh m\u00e1u 1"));
        // The save keeps the armour worn, the potion used and skill 1 at level 1 on key slot 0.
        hero.motion[11] = 1;
        hero.skills[1].upgrade();
        hero.skills[1].setSlotValue(0);
        SaveManager.saveGame();
        press(131072);
        // Four steps down and 5 choose the list's fifth entry, which leaves the run for the menu
        // of state 2.
        for (int i = 0; i < 4; i++) {
            press(2);
        }
        press(262144);
        assertEquals(2, Game.gameState);

        // continueGame(1) loads slot 1 into a new hero object, which must keep the armour with
        // params[6] 1, the maximum health, three inventory entries, an empty storage and the skill
        // on its key.
        assertTrue(SaveManager.continueGame(1));
        BattleHero loaded = Game.player;
        assertNotSame(hero, loaded);
        Item armour = (Item) loaded.inventory.get(String.valueOf(loaded.getSlotItem(23, 0)));
        assertEquals("\u00c1o v\u1ea3i", armour.getName());
        assertEquals(1, armour.params[6]);
        assertEquals(hero.motion[3], loaded.motion[3]);
        assertEquals(3, loaded.inventory.size());
        assertEquals(0, loaded.storage.size());
        assertEquals(1, loaded.skills[1].getLevel());
        assertTrue(loaded.skills[1].isActive());
        assertEquals(12, loaded.skillIds[0]);
    }

    @Test
    public void aSkillPaysItsManaCostOnce() throws Exception {
        stopLoop();
        Sprite2.freezeEnemies = true;
        BattleHero hero = Game.player;
        hero.skills[0].activate();
        idle(hero);
        int mana = hero.motion[4];
        int cost = hero.skills[0].getPrimaryValue();
        // A cost above 1 keeps the tolerance of 1 from hiding the charge, and mana above twice the
        // cost leaves room for a second charge to show.
        assertTrue(cost > 1 && mana > 2 * cost);
        tick(32);
        assertEquals(11, hero.attributes[3]);
        // Give or take the one point that regeneration may add in the tick.
        assertEquals(mana - cost, hero.motion[4], 1);
    }

    @Test
    public void atTheHighestComboStepAStrikeDealsMoreThanAtTheStepBelow() throws Exception {
        stopLoop();
        Sprite2.freezeEnemies = true;
        BattleHero hero = Game.player;
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        for (String name : new String[] {"hpMax", "hpCurrent"}) {
            java.lang.reflect.Field field = Enemy3.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(enemy, 30000);
        }
        // No critical hit, so that only the combo's step raises the strike.
        hero.motion[8] = 0;
        int attack = 1;
        BattleHero.peakDamage = 0;
        // Until a strike lands: a dodged one takes only the 0 of the frame's effect.
        for (int attempt = 0; attempt < 15 && BattleHero.peakDamage < attack; attempt++) {
            idle(hero);
            faceEnemy(hero);
            // A combo of 200, whose achievements raise the attack in the next ticks.
            hero.comboMeter = 200 * 50;
            hero.frameTimer = 0;
            tick(0);
            tick(0);
            // Attack is read after the two ticks, once the combo's achievements have raised it,
            // and peakDamage is cleared just before the strike so only its damage counts.
            attack = hero.motion[6];
            BattleHero.peakDamage = 0;
            tick(262144);
            for (int i = 0; i < 3; i++) {
                tick(0);
            }
        }
        // At 150 the strike is doubled, at most 2.18 times the attack; 200 adds 150 percent.
        assertTrue(BattleHero.peakDamage >= attack * 5 / 2);
    }

    @Test
    public void aStrikeThatTheHeroSendsFlyingTakesTheHerosCriticalChance() throws Exception {
        stopLoop();
        Sprite2.freezeEnemies = true;
        BattleHero hero = Game.player;
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        // The shared FlyerData tables are swapped for one group and restored in finally, so later
        // tests see the game's own data.
        short[][][] groups = FlyerData.hitBoxes;
        short[][][] frames = FlyerData.spriteFrames;
        // Group 0: one unit on the hero's strike, at the hero, standing, through walls and on
        // after a hit (flags 1, 2 and 16).
        FlyerData.hitBoxes = new short[][][] {{{0, 0, 0, 0}}};
        FlyerData.spriteFrames = new short[][][] {{{0, hero.attributes[6], 3, 0, 0, 0, -1, 0, 0, 0, 0, 19, 0, 0}}};
        try {
            // A critical chance of 100 in motion[8]; the flying unit's hit then leaves the enemy
            // highlighted.
            hero.motion[8] = 100;
            int life = hp(enemy);
            for (int attempt = 0; attempt < 15 && hp(enemy) == life; attempt++) {
                idle(hero);
                faceEnemy(hero);
                // Launches group 0 from the hero; six ticks let it reach the enemy, tried up to 15
                // times until health drops.
                CombatUnit.spawnGroup((short) 0, hero);
                for (int i = 0; i < 6; i++) {
                    tick(0);
                }
            }
            assertTrue(hp(enemy) < life);
            assertTrue(enemy.highlighted);
        } finally {
            FlyerData.hitBoxes = groups;
            FlyerData.spriteFrames = frames;
        }
    }

    @Test
    public void aHitBelowTheDefenceOfABattleSceneLeavesItsHealth() throws Exception {
        stopLoop();
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        short[] record = enemy.attributes.clone();
        // The enemy's record with class 12 spawns a BattleScene; a hit of 0 leaves its health, and
        // a hit 5 above its defence takes exactly 5.
        record[0] = 12;
        BattleScene scene = (BattleScene) Game.spawnUnit(record, true);
        int health = scene.motion[2];
        assertTrue(scene.motion[7] > 0);
        scene.canPass(Game.player, 0);
        assertEquals(health, scene.motion[2]);
        scene.canPass(Game.player, scene.motion[7] + 5);
        assertEquals(health - 5, scene.motion[2]);
    }

    @Test
    public void aDrainKillsTheHero() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        // The drain takes health to 0 or below and puts the hero in state 31.
        hero.applyDrain();
        assertTrue(hero.motion[2] <= 0);
        assertEquals(31, hero.attributes[3]);
    }

    @Test
    public void aNewRoundClearsTheDyingMarkOfItsEnemies() throws Exception {
        stopLoop();
        Enemy3 enemy = (Enemy3) Game.findEntity(2);
        assertEquals(0, enemy.attributes[17]);
        // Flag 1024 is set by hand on an enemy with 0 in attributes[17]; startRound must clear it.
        enemy.setFlags(1024);
        Game.currentLevel.startRound();
        assertFalse(enemy.hasFlag(1024));
    }

    @Test
    public void wornPiecesKeepTheirResistancesWhenAnotherIsPutOnOrTakenOff() throws Exception {
        BattleHero hero = takeTheKitAndOpenTheMenu();
        press(262144);
        // Resistances as the armour's third roll may give them: key 0 (motion 42) and 3 (41).
        ((Item) GameMenu.bag().elementAt(row("\u00c1o v\u1ea3i"))).resistBonuses = new short[] {0, 20, 3, 5};
        choose(row("\u00c1o v\u1ea3i"));
        choose(row("Ki\u1ebfm g\u1ed7"));
        // Putting on the sword after the armour must keep the armour's resistances in motion[42]
        // and motion[41]; taking the armour off returns both to 0.
        assertEquals(20, hero.motion[42]);
        assertEquals(5, hero.motion[41]);

        takeOffTheArmour(hero);
        assertEquals(0, hero.motion[42]);
        assertEquals(0, hero.motion[41]);
    }

    @Test
    public void twoWornPiecesOfTheFirstSeriesGiveTheirSetBonus() throws Exception {
        BattleHero hero = takeTheKitAndOpenTheMenu();
        press(262144);
        choose(row("\u00c1o v\u1ea3i"));
        Item armour = (Item) hero.inventory.get(String.valueOf(hero.getSlotItem(23, 0)));
        // A second piece, worn in the next row, as the data here has one piece per row.
        Item second = Item.create(armour.params[0], armour.params[1], null);
        hero.addNewItem(second, false, null);
        // The second piece goes in the row given by motion[24], place 0, and the stats are
        // recalculated so bonus holds the value before the pieces form a set.
        hero.equipSlots[hero.motion[24]][0] = second.getCode();
        hero.recalcStats((byte) 1, false);
        int bonus = hero.motion[32];
        // Both pieces as pieces of series 0 (codes 50 to 53).
        armour.params[1] = 50;
        second.params[1] = 51;
        hero.recalcStats((byte) 1, false);
        // Both pieces counted in series 0 raise motion[32] by 10.
        assertEquals(bonus + 10, hero.motion[32]);
    }

    /** An enemy struck down whose death ends while no level is set still drops and is counted. */
    @Test
    public void anEnemyDiesWhileNoLevelIsSet() throws Exception {
        stopLoop();
        Sprite.entities.removeAllElements();
        Enemy3 enemy = strikeDown(Game.player);
        // State 19 shows the death under way before flag 8192 is set; with the level then cleared
        // the death must still finish and count the kill.
        tickUntil(20, () -> enemy.attributes[3] == 19);
        assertTrue(!enemy.hasFlag(8192));
        Game.currentLevel = null;
        tickUntil(100, () -> enemy.hasFlag(8192));
        assertEquals(1, Game.enemyKills);
        Game.stage = 3;
    }

    /** A drop placed in the floor's wall lands on the free tile beside the requested point. */
    @Test
    public void aDropInTheWallLandsBesideItsPoint() throws Exception {
        stopLoop();
        Enemy2 drop = (Enemy2) Sprite.entities.elementAt(0);
        int tile = Game.tileMap.getTileWidth();
        // The tenth tile across, half a tile above the map's bottom, lies in the wall; with
        // 16-pixel tiles that is x 160 and the height less 8. setPosition moves the drop at most a
        // tile, to a free point.
        int x = 10 * tile;
        int y = Game.tileMap.getPixelHeight() - tile / 2;
        assertTrue(Game.tileMap.isBlocked(x, y));
        drop.setPosition((short) x, (short) y);
        assertTrue(Math.abs(drop.attributes[8] - x) <= tile);
        assertTrue(Math.abs(drop.attributes[9] - y) <= tile);
        assertTrue(!Game.tileMap.isBlocked(drop.attributes[8], drop.attributes[9]));
    }

    /** A drop just below the map's top wall hops, lands and can be taken. */
    @Test
    public void aDropNearTheTopOfTheMapLandsAndIsTaken() throws Exception {
        stopLoop();
        Sprite2.freezeEnemies = true;
        Enemy2 drop = (Enemy2) Sprite.entities.elementAt(0);
        drop.setPosition((short) 100, (short) 20);
        // Placed in the air the drop is in state 1; it lands within 40 ticks, state 0, and 5 on it
        // takes it.
        assertEquals(1, drop.attributes[3]);
        tickUntil(40, () -> drop.attributes[3] == 0);
        BattleHero hero = Game.player;
        int drops = Sprite.entities.size();
        idle(hero);
        hero.setPosition(drop.attributes[8], drop.attributes[9]);
        tick(262144);
        assertEquals(drops - 1, Sprite.entities.size());
        assertTrue(!Sprite.entities.contains(drop));
    }

    /** A pickup whose request slot is neither an item nor a good counts nothing for the quests. */
    @Test
    public void onlyATakenItemCountsForTheQuests() throws Exception {
        stopLoop();
        Sprite2.freezeEnemies = true;
        // Quest entries; element 4 starts at 0 and must become 1 from the potion only.
        Game.entries = new Vector();
        for (String value : new String[] {"0", "0", "0", "5", "0"}) {
            Game.entries.addElement(value);
        }
        BattleHero hero = Game.player;
        Enemy2 potion = (Enemy2) Sprite.entities.elementAt(0);
        // The potion's request slot in motion[14] is 0 and counts; the other drop's 2 counts
        // nothing.
        potion.motion[14] = 0;
        potion.motion[15] = 0;
        Enemy2 other = (Enemy2) Sprite.entities.elementAt(1);
        other.motion[14] = 2;
        for (Enemy2 drop : new Enemy2[] {potion, other}) {
            idle(hero);
            hero.setPosition(drop.attributes[8], drop.attributes[9]);
            tick(262144);
            assertTrue(!Sprite.entities.contains(drop));
        }
        assertEquals("1", Game.entries.elementAt(4));
    }

    /** A companion with 100 health made from the hero's record, taken as the hero's partner, dx from it. */
    private Sprite companion(BattleHero hero, int dx) {
        Sprite pet = new Sprite();
        short[] record = hero.attributes.clone();
        // The copy of the hero's record gets its own free slot as id and index 17 cleared.
        record[1] = (short) Game.allocSlot();
        record[17] = 0;
        pet.setAttributes(record);
        pet.motion[2] = pet.motion[3] = 100;
        // setPartner must accept it; it is placed dx to the right, negative for left.
        assertTrue(hero.setPartner(pet));
        pet.setPosition((short) (hero.attributes[8] + dx), hero.attributes[9]);
        return pet;
    }

    @Test
    public void theCompanionFollowsTheHeroWhilePickupsLieFarOff() throws Exception {
        stopLoop();
        Sprite2.freezeEnemies = true;
        BattleHero hero = Game.player;
        // Near the map's upper right every pickup is at least 300 away, so the companion 150 to
        // the left must come within 80 of the hero in 100 ticks.
        hero.setPosition((short) (Game.tileMap.getPixelWidth() - 40), (short) 40);
        for (int i = 0; i < Sprite.entities.size(); i++) {
            Enemy2 drop = (Enemy2) Sprite.entities.elementAt(i);
            int dx = drop.attributes[8] - hero.attributes[8];
            int dy = drop.attributes[9] - hero.attributes[9];
            assertTrue(RandomUtil.isqrt(dx * dx + dy * dy) >= 300);
        }
        Sprite pet = companion(hero, -150);
        tickUntil(100, () -> Math.abs(pet.attributes[8] - hero.attributes[8]) < 80);
    }

    @Test
    public void theCompanionGoesForTheDropsWhileTheHeroStrikesAndNoEnemyIsLeft() throws Exception {
        stopLoop();
        BattleHero hero = Game.player;
        killEnemy(hero);
        // Away from the drops and the lower edge's prompts, so that 5 strikes rather than takes one.
        idle(hero);
        hero.setPosition((short) 180, (short) 110);
        Sprite pet = companion(hero, 0);
        int x = pet.attributes[8];
        int y = pet.attributes[9];
        // 5 away from the drops starts a strike; while the hero is in combat and no enemy is left,
        // the companion moves from its place.
        tick(262144);
        assertTrue(hero.inCombatState());
        for (int i = 0; i < 10 && hero.inCombatState(); i++) {
            tick(0);
        }
        assertTrue(pet.attributes[8] != x || pet.attributes[9] != y);
    }

    @Test
    public void aDuelOpponentWearsItsPairedPiecesInTheirOwnRow() throws Exception {
        stopLoop();
        Game.config = new String[] {"0", "5", "20", "10", "100", "0", "0", "0", "0", "0", "-1", "-1", "-1", "-1", "-1", "-1", "0"};
        MonsterBrain opponent = new MonsterBrain();
        short[] record = Game.player.attributes.clone();
        record[1] = (short) Game.allocSlot();
        opponent.setAttributes(record);
        // Row 0 of equipSlots holds one place, and the row named by motion[26] holds two for the
        // paired pieces.
        assertEquals(1, opponent.equipSlots[0].length);
        assertEquals(2, opponent.equipSlots[opponent.motion[26]].length);
    }

    /** An animation on an empty sheet slot draws nothing and ends; given offsets or the world's place, it draws there. */
    @Test
    public void anAnimationDrawsAtItsOffsetsOrItsWorldPlaceAndEndsOnAnEmptySheet() throws Exception {
        stopLoop();
        int empty = Game.spriteSheets.length - 1;
        assertEquals(null, Game.spriteSheets[empty]);
        // draw returns true for an animation on the empty last sheet slot.
        assertTrue(new AnimationPlayer((short) empty, (short) 0, 0, 0, 0, 0, false, 1, 100).draw(screen, 100, 100));

        SpriteSheet sheet = Game.spriteSheets[Game.effectSheet];
        Image expected = Image.createImage(320, 240);
        // Frame 51 of the effect sheet drawn at 130, 90; an animation with offsets 30, -10 drawn
        // at 100, 100 and one placed in the world at 130 plus cameraX, 90 plus cameraY must each
        // give the same pixels.
        sheet.drawParts(expected.getGraphics(), 51, 0, 130, 90, false, false);
        Image drawn = Image.createImage(320, 240);
        new AnimationPlayer(Game.effectSheet, (short) 51, 0, 0, 30, -10, false, 1, 100).draw(drawn.getGraphics(), 100, 100);
        assertSamePixels(expected, drawn);
        drawn = Image.createImage(320, 240);
        new AnimationPlayer(Game.effectSheet, (short) 51, 130 + Game.cameraX, 90 + Game.cameraY, 0, 0, true, 1, 100).draw(drawn.getGraphics(), 100, 100);
        assertSamePixels(expected, drawn);
    }

    private static void assertSamePixels(Image expected, Image drawn) {
        int[] want = new int[320 * 240];
        int[] got = new int[320 * 240];
        expected.getRGB(want, 0, 320, 0, 0, 320, 240);
        drawn.getRGB(got, 0, 320, 0, 0, 320, 240);
        // The expected image must hold more than one colour, so that two empty images can't match.
        assertTrue(Arrays.stream(want).distinct().count() > 1);
        assertTrue(Arrays.equals(want, got));
    }

    /** Ticks until the hero stands idle. */
    private void idle(BattleHero hero) {
        // Gives up after 100 ticks without failing.
        for (int i = 0; i < 100 && hero.attributes[3] != 0; i++) {
            tick(0);
        }
    }

    /** Whether a popup with that text is on screen. */
    private static boolean shows(String text) throws Exception {
        // Reads each popup's private text by reflection.
        java.lang.reflect.Field field = DamagePopup.class.getDeclaredField("text");
        field.setAccessible(true);
        for (int i = 0; i < Game.popups.size(); i++) {
            if (text.equals(field.get(Game.popups.elementAt(i)))) {
                return true;
            }
        }
        return false;
    }

    private static int hp(Enemy3 enemy) throws Exception {
        // Reads Enemy3's private hpCurrent by reflection.
        java.lang.reflect.Field field = Enemy3.class.getDeclaredField("hpCurrent");
        field.setAccessible(true);
        return field.getInt(enemy);
    }
}
