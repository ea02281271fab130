/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the 320x240 screen of
 * the device. The MIDlet paints into a frame bitmap on the event thread; the current view shows
 * that bitmap. Images come from the app's assets, bytes or streams, decoded by BitmapFactory.
 */
package org.microemu.android.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.MutableImage;

public class AndroidDeviceDisplay implements DeviceDisplay {

	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;

	/** Set by the view from its size; nothing reads it. */
	public static int bitmapScale = 1;

	private final Context context;
	private final AndroidImage frame = new AndroidImage(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888), true);
	private final Canvas frameCanvas = new Canvas(frame.getBitmap());
	private final AndroidDisplayGraphics graphics = new AndroidDisplayGraphics(frameCanvas, WIDTH, HEIGHT);

	public AndroidDeviceDisplay(Context context) {
		this.context = context;
	}

	/** The frame; draw it while holding its bitmap's lock. */
	public MutableImage getDisplayImage() {
		return frame;
	}

	public int getWidth() {
		return WIDTH;
	}

	public int getHeight() {
		return HEIGHT;
	}

	public int getFullWidth() {
		return WIDTH;
	}

	public int getFullHeight() {
		return HEIGHT;
	}

	public boolean isColor() {
		return true;
	}

	public boolean isFullScreenMode() {
		return true;
	}

	public int numAlphaLevels() {
		return 256;
	}

	public int numColors() {
		return 1 << 24;
	}

	/** Paints the current Displayable into the frame, then has its view show the frame. */
	public void repaint(int x, int y, int width, int height) {
		MIDletAccess midletAccess = MIDletBridge.getMIDletAccess();
		DisplayAccess displayAccess = midletAccess == null ? null : midletAccess.getDisplayAccess();
		if (displayAccess == null || displayAccess.getCurrent() == null) {
			return;
		}
		synchronized (frame.getBitmap()) {
			graphics.setCanvas(frameCanvas);
			graphics.reset(x, y, width, height);
			displayAccess.paint(graphics);
		}
		displayAccess.getCurrentUI().invalidate();
	}

	public void setScrollDown(boolean state) {
	}

	public void setScrollUp(boolean state) {
	}

	public Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		return new AndroidImage(bitmap, true);
	}

	/** Opens the asset of that name, a leading "/" dropped. */
	public Image createImage(String name) throws IOException {
		InputStream in = context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		try {
			return createImage(in);
		} finally {
			in.close();
		}
	}

	public Image createImage(Image source) {
		if (!source.isMutable()) {
			return source;
		}
		return new AndroidImage(((AndroidImage) source).getBitmap().copy(Bitmap.Config.ARGB_8888, false), false);
	}

	public Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (bitmap == null) {
			throw new IllegalArgumentException("not an image");
		}
		return new AndroidImage(bitmap, false);
	}

	public Image createImage(InputStream is) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (bitmap == null) {
			throw new IOException("not an image");
		}
		return new AndroidImage(bitmap, false);
	}

	public Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new AndroidDisplayGraphics(new Canvas(bitmap), width, height).drawRGB(rgb, 0, width, 0, 0, width, height, processAlpha);
		return new AndroidImage(bitmap, false);
	}

	public Image createImage(Image image, int x, int y, int width, int height, int transform) {
		boolean swap = transform >= javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
		Bitmap bitmap = Bitmap.createBitmap(swap ? height : width, swap ? width : height, Bitmap.Config.ARGB_8888);
		new AndroidDisplayGraphics(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight())
				.drawRegion(image, x, y, width, height, transform, 0, 0, Graphics.TOP | Graphics.LEFT);
		return new AndroidImage(bitmap, false);
	}
}
