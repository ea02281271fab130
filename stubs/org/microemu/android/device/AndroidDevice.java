/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the emulated device. It
 * takes its input method, display and font manager from the EmulatorContext and makes the UIs of
 * Canvas, TextBox and Command; it has pointer events and vibrates through the phone's vibrator.
 */
package org.microemu.android.device;

import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.EmulatorContext;
import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.ui.AndroidCanvasUI;
import org.microemu.android.device.ui.AndroidTextBoxUI;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.ui.CommandImplUI;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

public class AndroidDevice implements Device {

	private final EmulatorContext context;
	private final MicroEmulatorActivity activity;
	private EventDispatcher eventDispatcher;

	private final UIFactory uiFactory = new UIFactory() {
		public EventDispatcher createEventDispatcher(Display display) {
			eventDispatcher = new EventDispatcher();
			Thread thread = new Thread(eventDispatcher, EventDispatcher.EVENT_DISPATCHER_NAME);
			thread.setDaemon(true);
			thread.start();
			return eventDispatcher;
		}

		public CanvasUI createCanvasUI(Canvas canvas) {
			return new AndroidCanvasUI(activity);
		}

		public TextBoxUI createTextBoxUI(TextBox textBox) {
			return new AndroidTextBoxUI(activity, textBox, eventDispatcher);
		}

		public CommandUI createCommandUI(Command command) {
			return new CommandImplUI(command);
		}

		// Alert, Form and List throw in this stub, whereas MicroEmulator's Android port builds a
		// UI for each of them.
		public AlertUI createAlertUI(Alert alert) {
			throw new UnsupportedOperationException("Alert");
		}

		public FormUI createFormUI(Form form) {
			throw new UnsupportedOperationException("Form");
		}

		public ListUI createListUI(List list) {
			throw new UnsupportedOperationException("List");
		}
	};

	public AndroidDevice(EmulatorContext context, MicroEmulatorActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void init() {
	}

	public void destroy() {
	}

	public String getName() {
		return "Android";
	}

	public InputMethod getInputMethod() {
		return context.getDeviceInputMethod();
	}

	public FontManager getFontManager() {
		return context.getDeviceFontManager();
	}

	public DeviceDisplay getDeviceDisplay() {
		return context.getDeviceDisplay();
	}

	public UIFactory getUIFactory() {
		return uiFactory;
	}

	public Image getNormalImage() {
		return null;
	}

	public Image getOverImage() {
		return null;
	}

	public Image getPressedImage() {
		return null;
	}

	public Vector getSoftButtons() {
		return new Vector();
	}

	public Vector getButtons() {
		return new Vector();
	}

	public boolean hasPointerEvents() {
		return true;
	}

	public boolean hasPointerMotionEvents() {
		return true;
	}

	public boolean hasRepeatEvents() {
		return false;
	}

	public boolean vibrate(int duration) {
		((Vibrator) activity.getSystemService("vibrator")).vibrate(duration);
		return true;
	}

	public Map getSystemProperties() {
		return new HashMap();
	}
}
