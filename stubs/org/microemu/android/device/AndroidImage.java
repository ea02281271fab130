/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): a MIDP Image held in an
 * android Bitmap. A mutable one gives a Graphics that draws into the bitmap.
 */
package org.microemu.android.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.MutableImage;

public class AndroidImage extends MutableImage {

	private final Bitmap bitmap;
	private final boolean mutable;

	public AndroidImage(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public boolean isMutable() {
		return mutable;
	}

	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("image is immutable");
		}
		return new AndroidDisplayGraphics(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public int[] getData() {
		int[] data = new int[getWidth() * getHeight()];
		getRGB(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
		return data;
	}
}
