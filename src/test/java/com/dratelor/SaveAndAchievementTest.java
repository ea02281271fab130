package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BattleHero;
import unnamed.BonusInfo;
import unnamed.Dash;
import unnamed.Game;
import unnamed.GameData;
import unnamed.SaveManager;

/** The game's achievements, saves and continues on the launcher's device and record stores. */
@RunWith(ShellTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndAchievementTest {

	private BattleHero hero;

	@Before
	public void heroInPlay() throws Exception {
		Shell.launch(TestMIDlet.class.getName());
		Shell.waitFor(() -> TestMIDlet.painted);
		GameData.load();
		SaveManager.baseSlot = 1;
		Game.achieved = new boolean[3][30];
		hero = new BattleHero();
		hero.setAttributes(new short[40]);
		Game.player = hero;
		Game.players = new BattleHero[] {hero};
	}

	private static Dash coin(int value) {
		Dash coin = new Dash();
		short[] attributes = new short[40];
		attributes[1] = 5;
		attributes[15] = (short) value;
		coin.setAttributes(attributes);
		return coin;
	}

	@Test
	public void pickingUpTheHundredThousandthCoinUnlocksAnAchievement() throws Exception {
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
	}

	@Test
	public void aSavedGameIsListedAndContinuesWhereItWas() throws Exception {
		hero.levelUp(4);
		hero.setPosition((short) 300, (short) 200);
		hero.animOffsets = new short[] {1, 2}; // as its first draw sets them
		Game.mapIndex = 2;
		Game.money = 1234;
		Game.pendingValue = 7;
		Game.achieved[1][4] = true;
		SaveManager.slotPlayTime[1] = 3723000;
		SaveManager.baseSlot = 2;
		SaveManager.saveGame();

		Game.player = null;
		Game.mapIndex = 0;
		Game.money = 0;
		Game.pendingValue = 0;
		Game.achieved = new boolean[3][30];
		Game.slotFlags = new boolean[3];
		SaveManager.slotPlayTime[1] = 0;
		SaveManager.zeroBasedSlots = true;
		SaveManager.refreshSlotInfo();
		assertEquals("Lưu trữ chưa được sử dụng!", SaveManager.slotInfo[0]);
		assertEquals("Chức nghiệp: Kiếm kháchĐẳng cấp:5&Thời gian:1 Giờ 2 Phút 3 Giây ", SaveManager.slotInfo[1]);

		assertTrue(SaveManager.continueGame(2));
		BattleHero loaded = Game.player;
		assertNotSame(hero, loaded);
		assertSame(loaded, Game.findEntity(loaded.attributes[1]));
		assertEquals(5, loaded.motion[0]);
		assertEquals(300, loaded.attributes[8]);
		assertEquals(200, loaded.attributes[9]);
		assertEquals(2, Game.mapIndex);
		assertEquals(1234, Game.money);
		assertEquals(7, BonusInfo.currentIndex);
		assertTrue(Game.achieved[1][4]);
		assertEquals(2, loaded.animOffsets[1]);
	}
}
