package com.dratelor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.device.DeviceFactory;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import portal.PortalServer;

/**
 * The start command (README): runs the launcher under Robolectric on a 1024x600 landscape screen,
 * gives it the steps of -Dsteps one by one and writes the screen after each as
 * target/start-NN.png (start-00.png before the first). Steps, separated by commas: "tap X Y",
 * "down X Y", "move X Y", "up X Y" (a finger at pixel X, Y of the screen), "key CODE" (a key
 * pressed and released), "press CODE", "release CODE", "wait MILLIS". -Dmidlet=CLASS starts that
 * MIDlet instead of R.string.class_name's. The stand-in portal server runs on 127.0.0.1 meanwhile,
 * and the mbox.portal setting points the game at it. The app's log goes to the output. The app's
 * files (its record stores) are kept in target/start-files from one start to the next, as a phone
 * keeps them. Not a test: surefire runs it only when named.
 */
@RunWith(ShellTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		File kept = new File("target", "start-files");
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		copy(kept, files);
		PortalServer portal = new PortalServer(0);
		System.setProperty("mbox.portal", portal.url());
		MainActivity activity = Shell.launch(System.getProperty("midlet"));
		Shell.pass(1000);
		write(activity, 0, "start");
		String steps = System.getProperty("steps", "").trim();
		int n = 0;
		for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
			String[] words = step.trim().split("\\s+");
			AndroidInputMethod inputMethod = (AndroidInputMethod) DeviceFactory.getDevice().getInputMethod();
			switch (words[0]) {
			case "tap":
				Shell.touch(activity, MotionEvent.ACTION_DOWN, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
				Shell.pass(100);
				Shell.touch(activity, MotionEvent.ACTION_UP, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
				break;
			case "down":
			case "move":
			case "up":
				int action = words[0].equals("down") ? MotionEvent.ACTION_DOWN
						: words[0].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
				Shell.touch(activity, action, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
				break;
			case "key":
				Shell.key(Integer.parseInt(words[1]));
				break;
			case "press":
				inputMethod.buttonPressed(Integer.parseInt(words[1]));
				break;
			case "release":
				inputMethod.buttonReleased(Integer.parseInt(words[1]));
				break;
			case "wait":
				Shell.pass(Long.parseLong(words[1]));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			Shell.pass(300);
			write(activity, ++n, step.trim());
			if (activity.isFinishing()) {
				System.out.println("start: the MIDlet has ended");
				break;
			}
		}
		portal.stop();
		copy(files, kept);
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		File[] names = from.listFiles();
		for (File file : names == null ? new File[0] : names) {
			if (file.isFile()) {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void write(Activity activity, int n, String step) throws IOException {
		File file = new File("target", String.format("start-%02d.png", n));
		try (FileOutputStream out = new FileOutputStream(file)) {
			Shell.screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: " + step + " -> " + file);
	}
}
