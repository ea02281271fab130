package com.dratelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.microemu.android.device.AndroidInputMethod;
import org.microemu.device.DeviceFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher under Robolectric and drives it as a phone would; for the tests and the start. */
public final class Shell {

	/** Starts MainActivity, with the MIDlet of that class name, or R.string.class_name's for null. */
	public static MainActivity launch(String midlet) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (midlet != null) {
			intent.putExtra("class_name", midlet);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Lets that many milliseconds pass, on the UI thread's clock too. */
	public static void pass(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			pass(10);
		}
	}

	public static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static Bitmap screenshot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A finger going down, moving or up at that point of the screen. */
	public static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key pressed and released, given to the device's input method. */
	public static void key(int keyCode) {
		AndroidInputMethod inputMethod = (AndroidInputMethod) DeviceFactory.getDevice().getInputMethod();
		inputMethod.buttonPressed(keyCode);
		inputMethod.buttonReleased(keyCode);
	}

	/** Keys pressed and released one after another, a few frames apart. */
	public static void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			key(code);
			pass(250);
		}
	}
}
