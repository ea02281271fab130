/*
 * Launches the launcher with TestMIDlet instead of the game and checks each bridge in turn:
 * painting at the fitted scale, keys with their game actions, touches mapped back to screen
 * coordinates, record stores kept as files, and a text box command. TestMIDlet reports what
 * arrived through its static fields, which the tests poll with Shell.waitFor.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.device.ui.CanvasView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The launcher with a test MIDlet, on a 1024x600 screen: PKCanvasView starts at the whole scale 2, from x 192, y 60. */
@RunWith(ShellTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest {

	private MainActivity start() throws InterruptedException {
		// Reset before launch, so the wait only ends on a paint from this launch.
		TestMIDlet.painted = false;
		MainActivity activity = Shell.launch(TestMIDlet.class.getName());
		Shell.waitFor(() -> TestMIDlet.painted && Shell.content(activity) instanceof CanvasView
				&& Shell.content(activity).getWidth() > 0);
		return activity;
	}

	/** The colour that the screen's pixel x, y shows on the view. */
	private static int at(Bitmap shot, int x, int y) {
		return shot.getPixel(192 + 2 * x + 1, 60 + 2 * y + 1);
	}

	@Test
	public void theMidletClassComesFromTheResources() {
		assertEquals("unnamed.CMIDlet", RuntimeEnvironment.getApplication().getString(R.string.class_name));
	}

	@Test
	public void canvasPaintsIntoTheViewAtTheFittedScale() throws Exception {
		Bitmap shot = Shell.screenshot(start());
		// View x 50 lies left of the screen, which starts at 192, so it is the black border.
		assertEquals(0xff000000, shot.getPixel(50, 300));
		assertEquals(0xff0000ff, at(shot, 20, 20));
		assertEquals(0xffffffff, at(shot, 20, 40));
		assertEquals(0xffff0000, at(shot, 50, 100));
		assertEquals(0xffff0000, at(shot, 40, 15));
		assertEquals(0xffffffff, at(shot, 50, 20));
		assertEquals(0xff00ff00, at(shot, 165, 15));
		assertEquals(0xffffff00, at(shot, 175, 15));
		assertEquals(0xffffff00, at(shot, 205, 15));
		assertEquals(0xff00ff00, at(shot, 215, 15));
		// The asset drawn over white is what the view should show at screen 255, 75, compared by
		// its pixel 15, 15.
		Bitmap num = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		num.eraseColor(0xffffffff);
		new android.graphics.Canvas(num).drawBitmap(
				BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("num.png")), 0, 0, null);
		assertEquals(num.getPixel(15, 15), at(shot, 255, 75));
		int halfRed = at(shot, 285, 15);
		// Alpha and red must be full and blue within 2 of 0x7f, about half of 0xff.
		assertEquals(0xffff0000, halfRed & 0xffff0000);
		assertEquals(0x7f, halfRed & 0xff, 2);
		int dark = 0;
		for (int x = 100; x < 160; x++) {
			for (int y = 10; y < 30; y++) {
				// Counts pixels with blue below 0x80 in a 60x20 area; more than 20 of them is
				// taken as drawn text.
				dark += (at(shot, x, y) & 0xff) < 0x80 ? 1 : 0;
			}
		}
		assertTrue("text drawn", dark > 20);
	}

	@Test
	public void keyReachesKeyPressedWithItsGameAction() throws Exception {
		start();
		// 53, the 5 key, must arrive with FIRE, and -1 with UP.
		Shell.key(53);
		Shell.waitFor(() -> TestMIDlet.keyCode == 53);
		assertEquals(Canvas.FIRE, TestMIDlet.gameAction);
		Shell.key(-1);
		Shell.waitFor(() -> TestMIDlet.keyCode == -1);
		assertEquals(Canvas.UP, TestMIDlet.gameAction);
	}

	@Test
	public void touchReachesPointerPressedInScreenCoordinates() throws Exception {
		MainActivity activity = start();
		// View point 392, 460 is screen 100, 200 at scale 2 from 192, 60.
		Shell.touch(activity, MotionEvent.ACTION_DOWN, 192 + 2 * 100, 60 + 2 * 200);
		Shell.waitFor(() -> TestMIDlet.pointerX == 100);
		assertEquals(200, TestMIDlet.pointerY);
	}

	@Test
	public void recordsAreKeptInTheAppsFiles() throws Exception {
		MainActivity activity = start();
		File[] files = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("scores"));
		assertEquals(1, files.length);
		// ISO-8859-1 maps each byte to one char, so the record's text can be found in the raw
		// file.
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1").contains("record 1"));
	}

	@Test
	public void textBoxCommandReachesItsListenerWithTheText() throws Exception {
		MainActivity activity = start();
		// The pound key opens the text box, which replaces the canvas as the content view, with
		// its edit text first and its OK button second.
		Shell.key(Canvas.KEY_POUND);
		Shell.waitFor(() -> Shell.content(activity) instanceof LinearLayout);
		LinearLayout box = (LinearLayout) Shell.content(activity);
		((EditText) box.getChildAt(0)).setText("abc");
		assertEquals("OK", ((Button) box.getChildAt(1)).getText().toString());
		box.getChildAt(1).performClick();
		Shell.waitFor(() -> "OK".equals(TestMIDlet.command));
		assertEquals("abc", TestMIDlet.text);
	}
}
