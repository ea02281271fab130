/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the base activity of an
 * app that runs a MIDlet. It keeps the running activity in the static instance, for code that needs
 * a Context, and the device settings in the static config. A subclass may supply its own view
 * for the MIDlet's Canvas.
 */
package org.microemu.android;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import org.microemu.android.device.ui.AndroidCanvasUI;
import org.microemu.android.device.ui.CanvasView;

public class MicroEmulatorActivity extends Activity {

	/** The running activity; empty until the first onCreate. */
	public static WeakReference<MicroEmulatorActivity> instance = new WeakReference<MicroEmulatorActivity>(null);

	public static AndroidConfig config = new AndroidConfig();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<MicroEmulatorActivity>(this);
	}

	/** The view that shows a Canvas; called on the UI thread when the Canvas is first shown. */
	public CanvasView createCanvasView(AndroidCanvasUI ui) {
		return new CanvasView(this, ui);
	}
}
