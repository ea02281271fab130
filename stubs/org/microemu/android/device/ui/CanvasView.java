/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the android View that
 * shows a MIDP Canvas. onDraw paints the device's 320x240 frame through the matrix scale and
 * leaves the canvas so transformed and clipped to 320x240, for subclasses to draw on top. Touches
 * go to the input method as pointer events. The base fits the screen into the view, centred; a
 * subclass that sets its own scale maps its touches to 320x240 itself.
 */
package org.microemu.android.device.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.microemu.android.device.AndroidDeviceDisplay;
import org.microemu.android.device.AndroidImage;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.device.DeviceFactory;

public class CanvasView extends View {

	/** Takes a touch first when set, as PKCanvasView asks it. */
	protected View overlay;

	private final Matrix fitted = new Matrix();
	protected Matrix scale = fitted;

	public CanvasView(Context context, AndroidCanvasUI ui) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setFocusable(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (scale == fitted) {
			float s = Math.min(w / (float) AndroidDeviceDisplay.WIDTH, h / (float) AndroidDeviceDisplay.HEIGHT);
			fitted.setScale(s, s);
			fitted.postTranslate((w - AndroidDeviceDisplay.WIDTH * s) / 2, (h - AndroidDeviceDisplay.HEIGHT * s) / 2);
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		c.concat(scale);
		c.clipRect(0, 0, AndroidDeviceDisplay.WIDTH, AndroidDeviceDisplay.HEIGHT);
		Bitmap frame = ((AndroidImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getBitmap();
		synchronized (frame) {
			c.drawBitmap(frame, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float[] point = {event.getX(), event.getY()};
		if (scale == fitted) {
			Matrix inverse = new Matrix();
			fitted.invert(inverse);
			inverse.mapPoints(point);
		}
		int x = (int) point[0];
		int y = (int) point[1];
		AndroidInputMethod inputMethod = (AndroidInputMethod) DeviceFactory.getDevice().getInputMethod();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			inputMethod.pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			inputMethod.pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
			inputMethod.pointerReleased(x, y);
			break;
		}
		return true;
	}
}
