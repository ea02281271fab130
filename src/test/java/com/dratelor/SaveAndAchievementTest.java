/*
 * Runs the game through the launcher to check a money achievement, a save kept across a restart
 * and a cleared slot. Each test starts the game with newGame or startGame, acts through keys and
 * the game's static fields, and ends it with endGame before the next launch.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BattleHero;
import unnamed.CMIDlet;
import unnamed.Dash;
import unnamed.Game;
import unnamed.MainMenu;
import unnamed.SaveManager;

/** The game's achievements, saves and continues on the launcher's device and record stores. */
@RunWith(ShellTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndAchievementTest {

	/** The game started afresh, music off, at its menu. */
	private static void startGame() throws InterruptedException {
		Shell.launch(null);
		Shell.waitFor(() -> Game.gameState == 1);
		Shell.pass(200);
		Shell.keys(-7);
		Shell.waitFor(() -> Game.gameState == 2);
	}

	/** A new game in slot 1, the story skipped: the hero in the first level. */
	private static BattleHero newGame() throws InterruptedException {
		startGame();
		// 53 opens the list, fire picks the first entry and then slot 1, and 48, the 0 key, skips
		// the story; state 4 is play in the level.
		Shell.keys(53, -5, -5, 48);
		Shell.waitFor(() -> Game.gameState == 4);
		return Game.player;
	}

	private static void endGame() {
		Game.screen = null;
		CMIDlet.instance.notifyDestroyed();
	}

	private static Dash coin(int value) {
		Dash coin = new Dash();
		short[] attributes = new short[40];
		attributes[1] = 5;
		// handleRequest adds this value to Game.money: 99990 + 10 reaches 100000 in the test
		// below.
		attributes[15] = (short) value;
		coin.setAttributes(attributes);
		return coin;
	}

	@Test
	public void pickingUpTheHundredThousandthCoinUnlocksAnAchievement() throws Exception {
		BattleHero hero = newGame();
		// A fresh table, so the achievement at 0, 4 cannot already be set before the coin is
		// picked up.
		Game.achieved = new boolean[3][30];
		Game.money = 99990;
		Game.points = 0;
		short defence = hero.motion[7];
		coin(10).handleRequest(hero);
		assertEquals(100000, Game.money);
		assertEquals(15, Game.points);
		assertEquals(defence + 25, hero.motion[7]);
		assertTrue(Game.achieved[0][4] && hero.unlocked[4]);
		assertTrue(Game.messageVisible);
		assertTrue(Game.message, Game.message.startsWith("Tiểu Hữu Phú Dư(đã đạt)"));
		Shell.waitFor(() -> !Game.messageVisible);
		endGame();
	}

	@Test
	public void aSavedGameIsListedAfterARestartAndContinuesWhereItWas() throws Exception {
		BattleHero saved = newGame();
		// Four levels up gives the 5 that motion[0] holds after loading, and x 200 comes back as
		// attributes[8].
		saved.levelUp(4);
		saved.setPosition((short) 200, saved.attributes[9]);
		Game.money = 1234;
		Game.achieved[0][4] = true;
		SaveManager.saveGame();
		endGame();

		startGame();
		// 53, down and fire take continue, which opens the slot list, state 3.
		Shell.keys(53, -2, -5);
		Shell.waitFor(() -> MainMenu.state == 3);
		assertTrue(SaveManager.slotInfo[0], SaveManager.slotInfo[0].startsWith("Chức nghiệp: Kiếm kháchĐẳng cấp:5&Thời gian:0 Giờ 0 Phút "));
		assertEquals("Lưu trữ chưa được sử dụng!", SaveManager.slotInfo[1]);
		Shell.keys(-5);
		Shell.waitFor(() -> Game.gameState == 4);
		BattleHero loaded = Game.player;
		// The loaded hero is a new object, yet Game.findEntity returns it for its id.
		assertNotSame(saved, loaded);
		assertSame(loaded, Game.findEntity(loaded.attributes[1]));
		assertEquals(5, loaded.motion[0]);
		assertEquals(200, loaded.attributes[8]);
		assertEquals(0, Game.mapIndex);
		assertEquals(1234, Game.money);
		assertTrue(Game.achieved[0][4]);
		endGame();
	}

	@Test
	public void aClearedSlotIsListedUnusedAfterARestartThoughItsPublicFlagStaysSet() throws Exception {
		newGame();
		SaveManager.saveGame();
		// Clearing record 1 of the save store is enough for every slot to be listed unused after
		// the restart, while slotFlags[0] stays true.
		SaveManager.clearRecord("RMS_SJL_ROL_HD2", 1);
		endGame();

		startGame();
		Shell.keys(53, -2, -5);
		Shell.waitFor(() -> MainMenu.state == 3);
		// Once the frame that opened the list is over, its lines are built.
		int frame = Game.frameCounter;
		Shell.waitFor(() -> Game.frameCounter != frame);
		assertTrue(Game.slotFlags[0]);
		for (int i = 0; i < 3; i++) {
			assertEquals("Lưu trữ chưa được sử dụng!", SaveManager.slotInfo[i]);
		}
		endGame();
	}
}
