/*
 * Boots the game through the real launcher under Robolectric, with a local portal server, and
 * drives it as a player would, with key codes and touches sent through Shell. Results are checked
 * in the game's static state and in screenshots. start leaves every test at the sound prompt with
 * the view laid out, and end quits the game if it is still running. Pixels are read through at,
 * which maps a 320x240 screen point into the scaled view.
 */
package com.dratelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.device.DeviceFactory;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import portal.PortalServer;
import unnamed.Game;
import unnamed.MainMenu;
import unnamed.MusicPlayer;
import unnamed.SpriteSheet;

/**
 * The game as the launcher starts it (unnamed.CMIDlet) on a 1024x600 screen, where PKCanvasView
 * shows the 320x240 screen at scale 2 from x 192, y 60; keys go to the device as a phone's would.
 */
@RunWith(ShellTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {

	private PortalServer portal;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		portal = new PortalServer(0);
		System.setProperty("mbox.portal", portal.url());
		activity = Shell.launch(null);
		// State 1 is the sound prompt; the width check waits for layout, because Shell.screenshot
		// sizes its bitmap from the view.
		Shell.waitFor(() -> Game.gameState == 1 && Shell.content(activity) instanceof PKCanvasView
				&& Shell.content(activity).getWidth() > 0);
		Shell.pass(200);
	}

	@After
	public void end() {
		if (Game.screen != null) {
			Game.quit();
		}
		portal.stop();
	}

	/** Through the sound prompt (music off) and the loading to the title, and the list opened. */
	private static void openList() throws InterruptedException {
		// -7 answers the prompt with music off; 53, the 5 key, is the fire key that opens the list
		// once the title, state 2, is up.
		Shell.keys(-7);
		Shell.waitFor(() -> Game.gameState == 2);
		Shell.keys(53);
		assertTrue(MainMenu.listOpen);
	}

	/** The colour that the view shows for the screen's pixel x, y at scale 2. */
	private Bitmap shot() {
		return Shell.screenshot(activity);
	}

	private static int at(Bitmap shot, int x, int y) {
		// Each screen pixel covers a 2x2 block starting at 192 + 2x, 60 + 2y, and the +1 samples
		// its inner corner: screen point 160, 120 is view pixel 513, 301.
		return shot.getPixel(192 + 2 * x + 1, 60 + 2 * y + 1);
	}

	/** The title's colour, 0x1a2340, as near as the 16-bit frame keeps it. */
	private static void assertTitle(int colour) {
		for (int shift = 0; shift < 24; shift += 8) {
			// Red, green and blue are compared one byte at a time, each within 8 of the title
			// colour, since the 16-bit frame drops their low bits.
			assertEquals(0x1a2340 >> shift & 0xff, colour >> shift & 0xff, 8);
		}
	}

	/** Whether the two shots differ in the screen's rectangle. */
	private static boolean differ(Bitmap a, Bitmap b, int x, int y, int w, int h) {
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				if (at(a, i, j) != at(b, i, j)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void firstScreenIsTheSoundPromptScaledToFitTheView() {
		Bitmap shot = shot();
		int left = shot.getWidth(), right = 0, top = shot.getHeight(), bottom = 0;
		for (int x = 0; x < shot.getWidth(); x++) {
			for (int y = 0; y < shot.getHeight(); y++) {
				// Blue above 0x80 picks out the bright text, and y > 60 leaves out everything
				// above the screen's top edge.
				if ((shot.getPixel(x, y) & 0xff) > 0x80 && y > 60) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		// The prompt's line at y 120 and the soft keys' labels at x 2 and 318, y 235, twice as large.
		assertTrue(left >= 192 && left < 192 + 10);
		// 832 is 192 + 2 * 320, the screen's right edge in the view; top and bottom must fall
		// between screen rows 100-120 and 220-236.
		assertTrue(right <= 832 && right > 832 - 10);
		assertTrue(top > 60 + 2 * 100 && top < 60 + 2 * 120);
		assertTrue(bottom <= 60 + 2 * 236 && bottom > 60 + 2 * 220);
	}

	@Test
	public void promptLoadingTitleAndTheListSkipsItsBlankEntries() throws Exception {
		Shell.keys(-6);
		assertTrue(Game.musicEnabled);
		Shell.waitFor(() -> Game.gameState == 2);
		Shell.pass(200);
		assertTitle(at(shot(), 160, 120));
		assertFalse(MainMenu.listOpen);
		Shell.keys(53);
		assertTrue(MainMenu.listOpen);
		// Down twice: to "continue", then past the two blank entries to the settings.
		Shell.keys(-2, -2, -5);
		assertEquals(4, MainMenu.state);
		// Back, then up from the settings skips them again to "continue", which opens the slots.
		Shell.keys(-7, -1, -5);
		assertEquals(3, MainMenu.state);
	}

	@Test
	public void aSheetReadFromAStreamThatHandsOutOneByteAtATimeIsTheSheetReadWhole() throws Exception {
		// Once the load steps are done, none opens an asset (which may close another) meanwhile.
		Shell.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().equals("unnamed.UpdateThread")));
		SpriteSheet whole = SpriteSheet.read(Game.openResource("bin/sheet0.bin"));
		DataInputStream asset = Game.openResource("bin/sheet0.bin");
		// Every bulk read is capped at one byte, so the result matches the whole read only if
		// SpriteSheet.read keeps reading after short reads.
		SpriteSheet pieces = SpriteSheet.read(new DataInputStream(new FilterInputStream(asset) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		}));
		assertEquals(-1, asset.read());
		assertEquals(whole.slotCount, pieces.slotCount);
		for (int s = 0; s < whole.slotCount; s++) {
			assertEquals(whole.getCount(s), pieces.getCount(s));
			assertEquals(whole.getAnchorX(s), pieces.getAnchorX(s));
			assertEquals(whole.getWidth(s), pieces.getWidth(s));
			assertEquals(whole.getHeight(s), pieces.getHeight(s));
			for (int f = 0; f < whole.getCount(s); f++) {
				for (byte table = 1; table <= 2; table++) {
					// The clone fixes whole's frame before pieces' buffer is fetched, so even if
					// both calls handed out one shared array the comparison would still hold what
					// whole read.
					assertArrayEquals(whole.getBuffer(table, s, f).clone(), pieces.getBuffer(table, s, f));
				}
			}
		}
	}

	@Test
	public void aKeyHeldDownIsOnePress() throws Exception {
		openList();
		AndroidInputMethod inputMethod = (AndroidInputMethod) DeviceFactory.getDevice().getInputMethod();
		// The key is held 600 ms before release; one step down puts the selection on continue,
		// which fire opens as the slot list, state 3, while a second step would give the settings'
		// state 4.
		inputMethod.buttonPressed(-2);
		Shell.pass(600);
		inputMethod.buttonReleased(-2);
		Shell.keys(-5);
		assertEquals(3, MainMenu.state);
	}

	private static Player track2() throws Exception {
		// players is private and static, so it is read by reflection; entry 2 is the track the
		// settings test watches.
		Field players = MusicPlayer.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((Player[]) players.get(null))[2];
	}

	@Test
	public void settingsConfirmedTwiceTurnMusicOnAndOff() throws Exception {
		openList();
		// After down twice, fire, up and fire, track 2 must still not be playing; the next fire
		// turns music on, starts it and returns to state 0.
		Shell.keys(-2, -2, -5, -1, -5);
		assertNotEquals(Player.STARTED, track2().getState());
		Shell.keys(-5);
		assertTrue(Game.musicEnabled);
		assertEquals(Player.STARTED, track2().getState());
		assertEquals(0, MainMenu.state);
		Shell.keys(-5, -2, -5, -5);
		assertFalse(Game.musicEnabled);
		assertNotEquals(Player.STARTED, track2().getState());
	}

	@Test
	public void aboutAndHelpShowPagesThatLeftAndRightTurn() throws Exception {
		openList();
		// Three steps down reach about, state 5; 54 and 52, the 6 and 4 keys, turn its page right
		// and back left.
		Shell.keys(-2, -2, -2, -5);
		assertEquals(5, MainMenu.state);
		Bitmap first = shot();
		Shell.keys(54);
		Bitmap second = shot();
		assertTrue(differ(first, second, 10, 40, 300, 150));
		Shell.keys(52);
		assertFalse(differ(first, shot(), 10, 40, 300, 150));
		Shell.keys(-7, -2, -5);
		assertEquals(6, MainMenu.state);
		assertTrue(differ(first, shot(), 10, 40, 300, 150));
	}

	@Test
	public void confirmingTheQuitPromptEndsTheMidletAndTheActivity() throws Exception {
		openList();
		// Up from the first entry wraps to quit, state 7, and confirming it must finish the
		// activity and clear Game.screen.
		Shell.keys(-1, -5);
		assertEquals(7, MainMenu.state);
		Shell.keys(-5);
		assertTrue(activity.isFinishing());
		assertNull(Game.screen);
	}

	@Test
	public void touchesOnTheMenuShowTheButtonsThatFadeAndTheDownArrowMovesTheSelection() throws Exception {
		Shell.keys(-7);
		Shell.waitFor(() -> Game.gameState == 2);
		// A tap anywhere opens the list; the buttons show from the next touch on.
		Shell.touch(activity, MotionEvent.ACTION_DOWN, 512, 300);
		Shell.touch(activity, MotionEvent.ACTION_UP, 512, 300);
		Shell.pass(300);
		assertTrue(MainMenu.listOpen);
		Bitmap plain = shot();
		// Screen point 49, 205 is held for 700 ms; pixel 36, 195 must differ between the plain and
		// the shown list, and between shown and pressed.
		Shell.touch(activity, MotionEvent.ACTION_DOWN, 192 + 2 * 49, 60 + 2 * 205);
		Shell.pass(700);
		Bitmap pressed = shot();
		Shell.touch(activity, MotionEvent.ACTION_UP, 192 + 2 * 49, 60 + 2 * 205);
		Shell.pass(300);
		Bitmap shown = shot();
		assertNotEquals(at(plain, 36, 195), at(shown, 36, 195));
		assertNotEquals(at(shown, 36, 195), at(pressed, 36, 195));
		// The fade starts with the first drawing 3 s after the last touch, and takes half a second.
		Shell.pass(3000);
		// This screenshot is the drawing that starts the fade, and the next 600 ms outlast its
		// half second.
		shot();
		Shell.pass(600);
		assertEquals(at(plain, 36, 195), at(shot(), 36, 195));
		// Fire now opens the slot list, state 3, as after one step down, so the touch on the arrow
		// moved the selection.
		Shell.keys(-5);
		assertEquals(3, MainMenu.state);
	}

	@Test
	public void aTapSkipsTheStoryIntroToTheFirstScene() throws Exception {
		openList();
		// Fire on the first entry and again on the slot list starts the story intro, state 15.
		Shell.keys(-5, -5);
		assertEquals(15, Game.gameState);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			Shell.pass(500);
			assertEquals(15, Game.gameState);
			Shell.touch(activity, MotionEvent.ACTION_DOWN, 512, 300);
			Shell.touch(activity, MotionEvent.ACTION_UP, 512, 300);
			// Until the levels come, setScene stops there.
			Shell.waitFor(() -> Game.gameState != 15 || log.toString().contains("issue 8: scene"));
		} finally {
			System.setErr(err);
		}
	}

	@Test
	public void theFullScreenIconSwitchesTheScaleBetween2And2point5() throws Exception {
		Shell.keys(-7);
		Shell.waitFor(() -> Game.gameState == 2);
		Shell.pass(200);
		assertEquals(0xff000000, shot().getPixel(150, 300));
		Shell.touch(activity, MotionEvent.ACTION_DOWN, 990, 30);
		Shell.touch(activity, MotionEvent.ACTION_UP, 990, 30);
		Shell.pass(300);
		// At scale 2.5 the 800x600 screen starts at x 112, y 0, so view point 150, 300 is screen
		// 15, 120, inside the title.
		assertTitle(shot().getPixel(150, 300));
		Shell.touch(activity, MotionEvent.ACTION_DOWN, 990, 30);
		Shell.touch(activity, MotionEvent.ACTION_UP, 990, 30);
		Shell.pass(300);
		assertEquals(0xff000000, shot().getPixel(150, 300));
	}

	@Test
	public void theBottomLeftTouchOnTheSoundPromptPlaysFightMid() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Shell.touch(activity, MotionEvent.ACTION_DOWN, 192 + 2 * 20, 60 + 2 * 225);
		Shell.touch(activity, MotionEvent.ACTION_UP, 192 + 2 * 20, 60 + 2 * 225);
		Shell.waitFor(() -> PKCanvasView.soundOn);
		assertTrue(PKCanvasView.mp.isPlaying());
		MediaPlayer first = PKCanvasView.mp;
		PKCanvasView.Sound("fight.mid");
		// Playing another sound ends the previous player and leaves a new one playing, after which
		// the prompt still goes on to the title.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(PKCanvasView.mp.isPlaying());
		Shell.waitFor(() -> Game.gameState == 2);
	}
}
