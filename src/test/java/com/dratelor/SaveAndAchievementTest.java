package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import unnamed.BattleHero;
import unnamed.Dash;
import unnamed.Game;
import unnamed.GameData;
import unnamed.SaveManager;

/** The game's achievements, saves and continues on the launcher's device and record stores. */
@RunWith(ShellTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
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
}
