/*
 * The app's start. Sets up MicroEmulator's Android device (input method, 320x240 display, fonts,
 * resources from the assets, record stores in the app's files) and starts, off the UI thread, the
 * MIDlet named by R.string.class_name, or by the class_name extra of the starting intent. When the
 * MIDlet ends itself, the activity finishes. The MIDlet's Canvas shows in a PKCanvasView.
 */
package com.dratelor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.AndroidDevice;
import org.microemu.android.device.AndroidDeviceDisplay;
import org.microemu.android.device.AndroidFontManager;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.android.device.ui.AndroidCanvasUI;
import org.microemu.android.device.ui.CanvasView;
import org.microemu.app.Common;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;

public class MainActivity extends MicroEmulatorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are final so the anonymous context hands back the same three instances on every
		// call.
		final AndroidInputMethod inputMethod = new AndroidInputMethod();
		final AndroidDeviceDisplay deviceDisplay = new AndroidDeviceDisplay(this);
		final AndroidFontManager fontManager = new AndroidFontManager();
		EmulatorContext context = new EmulatorContext() {
			public DisplayComponent getDisplayComponent() {
				return null;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				try {
					// Asset paths are relative, so a leading slash is dropped: "/bin/scene.bin"
					// opens asset "bin/scene.bin". A missing asset yields null instead of an
					// exception.
					return getAssets().open(name.startsWith("/") ? name.substring(1) : name);
				} catch (IOException e) {
					return null;
				}
			}

			public boolean platformRequest(String url) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// False after starting the viewer means, in MIDP terms, that the MIDlet need not
				// exit for the request to be served.
				return false;
			}
		};
		Common common = new Common(context) {
			public void notifyDestroyed(MIDletContext midletContext) {
				// The MIDlet may end itself from its own thread, so finish is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
			}
		};
		FileRecordStoreManager recordStoreManager = new FileRecordStoreManager() {
			protected File getSuiteFolder() {
				// Record stores are kept in the app's private files directory.
				return getFilesDir();
			}
		};
		recordStoreManager.init(common);
		common.setRecordStoreManager(recordStoreManager);
		common.setDevice(new AndroidDevice(context, this));

		// An extra in the starting intent takes priority over the name in the resources.
		String extra = getIntent().getStringExtra("class_name");
		final String className = extra != null ? extra : getString(R.string.class_name);
		// The MIDlet is created and started off the UI thread, so a slow startApp does not stall
		// onCreate.
		new Thread(new Runnable() {
			public void run() {
				try {
					// The context is set on this thread before the MIDlet is constructed, so both
					// construction and startApp run under it.
					MIDletBridge.setThreadMIDletContext(new MIDletContext());
					// The class needs a public no-argument constructor and must extend MIDlet. A
					// missing class or a failed cast lands in the catch, which only logs, and the
					// activity stays open.
					MIDlet midlet = (MIDlet) Class.forName(className).newInstance();
					MIDletBridge.setCurrentMIDlet(midlet);
					MIDletBridge.getMIDletAccess(midlet).startApp();
				} catch (Exception e) {
					Log.e("MainActivity", "cannot start " + className, e);
				}
			}
		}, "MIDlet").start();
	}

	@Override
	public CanvasView createCanvasView(AndroidCanvasUI ui) {
		// Every Canvas the MIDlet shows is drawn through a PKCanvasView.
		return new PKCanvasView(this, ui);
	}
}
