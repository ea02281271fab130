/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the UI of a MIDP Canvas.
 * When the Canvas is shown, the activity's view for it (MicroEmulatorActivity.createCanvasView)
 * becomes the activity's content.
 */
package org.microemu.android.device.ui;

import java.util.Vector;

import org.microemu.android.MicroEmulatorActivity;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;

import javax.microedition.lcdui.CommandListener;

public class AndroidCanvasUI implements CanvasUI {

	private final MicroEmulatorActivity activity;
	private final Vector<CommandUI> commands = new Vector<CommandUI>();
	private volatile CanvasView view;

	public AndroidCanvasUI(MicroEmulatorActivity activity) {
		this.activity = activity;
	}

	public void showNotify() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (view == null) {
					view = activity.createCanvasView(AndroidCanvasUI.this);
				}
				activity.setContentView(view);
				view.requestFocus();
			}
		});
	}

	public void hideNotify() {
	}

	public void invalidate() {
		CanvasView v = view;
		if (v != null) {
			v.postInvalidate();
		}
	}

	public void addCommandUI(CommandUI cmd) {
		commands.add(cmd);
	}

	public void removeCommandUI(CommandUI cmd) {
		commands.remove(cmd);
	}

	public void setCommandListener(CommandListener l) {
	}

	public Vector getCommandsUI() {
		return commands;
	}
}
