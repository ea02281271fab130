/*
 * Maps touches and overlay drawing for an emulated 320x240 game screen onto an Android view of any
 * size. onSizeChanged picks a scale and centring offsets, and setScreenScale builds the drawing
 * matrix from them; onTouchEvent maps raw touches back into 320x240 coordinates with the inverse
 * of that matrix. Touches are then turned into key presses through two paths: the Element
 * overlay's on-screen buttons, and per-screen hit rectangles chosen from Screen.gameState().
 * pressedKey and releasedKey share the single currentKeyCode slot, which MRect.draw also reads to
 * show the pressed image. The static Sound/StopSound pair drives the shared MediaPlayer held in
 * mp.
 */
package com.dratelor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region.Op;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.AndroidDeviceDisplay;
import org.microemu.android.device.AndroidFontManager;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.android.device.ui.AndroidCanvasUI;
import org.microemu.android.device.ui.CanvasView;
import org.microemu.device.DeviceFactory;

import sound.AndroidSound;

/**
 * Emulator canvas that adds on-screen buttons, a full-screen toggle and screen-dependent
 * touch-to-key mapping.
 */
public class PKCanvasView extends CanvasView {

	/**
	 * Element is an inner class, so this initializer runs after super(context, ui) returns and
	 * getResources() is already usable in its constructor.
	 */
	Element mElement = new Element();
	/**
	 * Deadline in milliseconds after which doDraw starts hiding the overlay; each touch pushes it
	 * 3000 ms ahead.
	 */
	private long lastTouchTime = 0;

	public PKCanvasView(Context context, AndroidCanvasUI ui) {
		super(context, ui);
	}

	/**
	 * Both edges are inclusive, so a width of w accepts w + 1 columns; for example x1 = 206 with w
	 * = 46 accepts x from 206 to 252.
	 */
	public boolean inRect(int x, int y, int x1, int y1, int w, int h) {
		x = x - x1;
		y = y - y1;
		if (x >= 0 && x <= w && y >= 0 && y <= h) {
			return true;
		}
		return false;

	}

	/**
	 * originScale is the exact fit factor and currentScale the one in use; they differ only when
	 * the integer fit has been chosen over the fractional one.
	 */
	float currentScale, originScale;
	int screenWidth, screenHeight;
	/**
	 * Offset and factors used to turn view coordinates into 320x240 coordinates; setScreenScale
	 * keeps them in step with the drawing matrix.
	 */
	int screenX, screenY;
	float screenScaleX = 1.0f, screenScaleY = 1.0f;

	@Override
	public void onDraw(Canvas c) {
		// The overlay is drawn after the emulator frame, and only while Screen.isListOpen() is true,
		// gameState() is none of the listed values and menuState() is not 4.
		super.onDraw(c);
		if (Screen.isListOpen() && Screen.gameState() != 8 && Screen.gameState() != 15 && Screen.gameState() != 9
				&& Screen.gameState() != 10 && Screen.gameState() != 3 && Screen.gameState() != 1
				&& Screen.gameState() != 0 && Screen.menuState() != 4) {
			mElement.doDraw(c);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Fits 320x240 into the view; for 1024x600 the ratios are 3.2 and 2.5, so originScale is
		// 2.5.
		originScale = Math.min(w / 320f, h / 240f);
		// Bitmap scale is the fit rounded up, held to 1..3: 2.5 gives 1 + (int) 2.4 = 3, while an
		// exact 2.0 gives 1 + (int) 1.9 = 2.
		AndroidDeviceDisplay.bitmapScale = 1 + ((int) (originScale - 0.1));
		if (AndroidDeviceDisplay.bitmapScale > 3) {
			AndroidDeviceDisplay.bitmapScale = 3;
		} else if (AndroidDeviceDisplay.bitmapScale < 1) {
			AndroidDeviceDisplay.bitmapScale = 1;
		}
		// Starts at the whole-number scale (2 for 2.5), which leaves a border; the full-screen
		// icon can later switch to the fractional fit.
		currentScale = (int) originScale;
		screenWidth = w;
		screenHeight = h;
		setScreenScale(currentScale);
		AndroidFontManager.clear();
		// Font sizes shrink as the scale grows, because the text is enlarged again by the scale
		// matrix; at scale 2 they become 14, 10 and 8. Cached fonts are cleared first so the new
		// sizes take effect.
		MicroEmulatorActivity.config.FONT_SIZE_LARGE = (int) (28f / currentScale);
		MicroEmulatorActivity.config.FONT_SIZE_MEDIUM = (int) (20f / currentScale);
		MicroEmulatorActivity.config.FONT_SIZE_SMALL = (int) (16f / currentScale);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Set by the thread started from screen 1 once Sound has been called; read by the screen 2 and
	 * screen 4 branches.
	 */
	public static boolean soundOn = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The inherited overlay gets first claim on a touch; if it consumes the event, no key
		// mapping happens.
		if (overlay != null && overlay.onTouchEvent(event)) {
			return true;
		}

		// The overlay is only shown here, never hidden; hiding is left to the timeout in doDraw.
		if (!mElement.visible) {
			if (Screen.menuState() != 4 && Screen.isListOpen() && Screen.gameState() != 8 && Screen.gameState() != 15
					&& Screen.gameState() != 9 && Screen.gameState() != 10 && Screen.gameState() != 3
					&& Screen.gameState() != 1 && Screen.gameState() != 0) {
				mElement.setVisible(true);
			} else {
				mElement.setVisible(false);
			}
		}

		// Keeps the overlay visible for 3 seconds after the most recent touch of any kind.
		lastTouchTime = System.currentTimeMillis() + 3000;

		AndroidInputMethod inputMethod = (AndroidInputMethod) DeviceFactory
				.getDevice().getInputMethod();

		// transform ui coordinate system to screen coordinate system;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Inverse of the drawing matrix: at scale 2 with offsets 192 and 60, a touch at view (832,
		// 300) becomes (320, 120).
		x = (int) ((x - screenX) / screenScaleX);
		y = (int) ((y - screenY) / screenScaleY);
		// The event is rewritten in place, so super.onTouchEvent also receives 320x240
		// coordinates.
		event.setLocation(x, y);

		// The screen is read before the overlay's key reaches the game, which may change it.
		int screen = Screen.gameState();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Overlay buttons answer down events whether or not they are currently visible.
			mElement.onPressed(inputMethod, x, y);
			break;
		case MotionEvent.ACTION_UP:
			// Releases whatever key is held; the releasedKey calls in the branches below then find
			// currentKeyCode at 0 and do nothing.
			releasedKey(inputMethod);
			break;
		}

		Log.d("trangthaigame ", Screen.gameState() + " : " + Screen.menuState() + " : " + Screen.isListOpen());

		// Each screen value has its own fixed hit rectangles in 320x240 coordinates. A pressedKey
		// here releases a key already recorded by the overlay before it records its own.
		if (screen == 17) {
			if (inRect(x, y, 206, 202, 46, 29)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, -7);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 76, 202, 42, 29)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, -6);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 236, 18, 29, 24)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 54);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 57, 17, 26, 26)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 52);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 206, 38, 46, 111)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 54);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 56, 38, 77, 133)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 52);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 126, 38, 68, 65)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 53);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			}
		} else if (screen == 15) {
			// The whole screen acts as a single key on this screen.
			if (inRect(x, y, 0, 0, 320, 240)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 48);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			}
		} else if (screen == 9) {
			if (inRect(x, y, 0, 0, 320, 240)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 53);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			}
		} else if (screen == 8) {
			if (inRect(x, y, 0, 0, 320, 240)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 53);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			}

		} else if (screen == 1) {
			if (inRect(x, y, 0, 215, 45, 25)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, -7);
					// Sound blocks in MediaPlayer.prepare, so it runs off the UI thread; soundOn is
					// only set after Sound returns.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Sound("fight.mid");
							soundOn = true;
						}
					}).start();
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 275, 215, 45, 25)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, -6);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			}
		} else if (screen == 14) {
			if (inRect(x, y, 132, 160, 41, 22)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, -7);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 0, 159, 40, 25)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, -6);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			}
		} else if (screen == 2) {
			if (inRect(x, y, 193, 202, 62, 29)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, -7);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 74, 202, 57, 29)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, -6);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (Screen.isListOpen()) {
				if (Screen.menuState() == 4) {
					if (inRect(x, y, 94, 69, 134, 31)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, 56);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 94, 107, 134, 33)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, 50);
							// When soundOn is false there is no break, so the down event falls
							// through to the release and the key is pressed and released within
							// the same event.
							if (soundOn) {
								break;
							}
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 0, 198, 94, 42)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, -6);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 228, 198, 92, 42)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, -7);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					}
				} else if (Screen.menuState() == 5) {
					if (inRect(x, y, 174, 178, 52, 43)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, 54);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 105, 178, 55, 43)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, 52);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 0, 220, 50, 18)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, -6);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 266, 220, 54, 20)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, -7);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					}
				} else if (Screen.menuState() == 6) {
					if (inRect(x, y, 174, 178, 52, 43)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, 54);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 105, 178, 55, 43)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, 52);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 0, 220, 50, 18)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, -6);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					} else if (inRect(x, y, 266, 220, 54, 20)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressedKey(inputMethod, -7);
							break;
						case MotionEvent.ACTION_UP:
							releasedKey(inputMethod);
							break;
						}
					}
				}
			} else {
				if (inRect(x, y, 0, 0, 320, 240)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pressedKey(inputMethod, 53);
						break;
					case MotionEvent.ACTION_UP:
						releasedKey(inputMethod);
						break;
					}
				}
			}
		} else if (screen == 4) {
			// Every touch on this screen, down, up or move, stops mp and calls
			// AndroidSound.playLooped while soundOn is true.
			if (soundOn) {
				StopSound();

				AndroidSound.playLooped(true);
			}
			if (inRect(x, y, 155, 221, 18, 19)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 49);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 176, 221, 18, 19)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 51);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 197, 221, 16, 19)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 55);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			}
			// This chain is separate from the one above, so a touch is tested against both sets of
			// rectangles.
			if (inRect(x, y, 216, 221, 17, 19)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 57);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 236, 221, 16, 19)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 42);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			} else if (inRect(x, y, 256, 221, 19, 19)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedKey(inputMethod, 35);
					break;
				case MotionEvent.ACTION_UP:
					releasedKey(inputMethod);
					break;
				}
			}

		}

		// Always passes the rewritten event to the emulator canvas, even after a key was mapped
		// here.
		return super.onTouchEvent(event);
	}

	/**
	 * The one key currently held, or 0 for none; every path that presses a key goes through
	 * pressedKey, so only one key is tracked at a time.
	 */
	int currentKeyCode;

	void pressedKey(AndroidInputMethod inputMethod, int keycode) {
		releasedKey(inputMethod);
		currentKeyCode = keycode;
		inputMethod.buttonPressed(keycode);
	}

	/**
	 * The 0 check makes repeated releases harmless and keeps a release from being sent when no key
	 * is held.
	 */
	void releasedKey(AndroidInputMethod inputMethod) {
		if (currentKeyCode != 0) {
			inputMethod.buttonReleased(currentKeyCode);
			currentKeyCode = 0;
		}
	}

	/**
	 * Centres the scaled screen and re-derives the fonts. Example: view 1024x600 at scale 2 gives
	 * offsets (1024 - 640) / 2 = 192 and (600 - 480) / 2 = 60; at 2.5 they are 112 and 0.
	 */
	public void setScreenScale(float scale) {
		currentScale = scale;

		int newOffsetX = ((int) (screenWidth - (320 * scale))) / 2;
		int newOffsetY = ((int) (screenHeight - (240 * scale))) / 2;

		this.offsetX = newOffsetX;
		this.offsetY = newOffsetY;
		// offsetX/offsetY are kept for the full-screen icon position, and screenX/screenY for the
		// touch mapping; both get the same values.
		setScreenScale(newOffsetX, newOffsetY, scale, scale);

		AndroidFontManager.clear();
		MicroEmulatorActivity.config.FONT_SIZE_LARGE = (int) (28f / scale);
		MicroEmulatorActivity.config.FONT_SIZE_MEDIUM = (int) (20f / scale);
		MicroEmulatorActivity.config.FONT_SIZE_SMALL = (int) (16f / scale);
	}

	int offsetX, offsetY;
	int W, H;

	public void setScreenScale(int x, int y, float scaleX, float scaleY) {
		screenX = x;
		screenY = y;
		screenScaleX = scaleX;
		screenScaleY = scaleY;
		// postScale followed by postTranslate maps a point p to p * scale + offset, the exact
		// inverse of the transform in onTouchEvent.
		scale = new Matrix();
		scale.postScale(scaleX, scaleY);
		scale.postTranslate(x, y);
	}

	public static long endTime = 0;

	/**
	 * On-screen button overlay with a timed fade, plus the full-screen toggle icon.
	 */
	public class Element {

		Bitmap fullScreenOn;
		Bitmap fullScreenOff;
		long startTime = 0;
		/**
		 * Inside Element this field shadows the static PKCanvasView.endTime.
		 */
		long endTime = 0;
		int startAlpha = 0, endAlpha = 0;
		public boolean visible = false;

		Bitmap pushup, pushright, pushdown, pushleft, push, push3, push1,
				pushjt;
		/**
		 * Draw and hit-test order; onPressed stops at the first region that contains the touch.
		 */
		Vector<MRect> regions;
		int alpha = 100;

		public Element() {
			try {

				// num.png becomes the pressed image shared by the arrow and number buttons.
				InputStream in = getResources().getAssets().open("num.png");
				push = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("fs-on.png");
				fullScreenOn = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("fs-off.png");
				fullScreenOff = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("jt.png");
				pushjt = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("push3.png");
				push3 = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("push1.png");
				push1 = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("pushup.png");
				pushup = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("pushleft.png");
				pushleft = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("pushdown.png");
				pushdown = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open("pushright.png");
				pushright = BitmapFactory.decodeStream(in);
				in.close();

				// The soft-key pressed images are only held long enough to be passed to their
				// MRect objects.
				Bitmap left_key_down = null, right_key_down = null;
				in = getResources().getAssets()
						.open("left-soft-key-down.png");
				left_key_down = BitmapFactory.decodeStream(in);
				in.close();

				in = getResources().getAssets().open(
						"right-soft-key-down.png");
				right_key_down = BitmapFactory.decodeStream(in);
				in.close();

				// Each entry pairs a rectangle with its key code: left-soft-key.png with -6,
				// right-soft-key.png with -7, the left, up, down and right arrows with 52, 50, 56
				// and 54, Num5.png with -5 and Num0.png with 48.
				regions = new Vector<MRect>();
				in = getResources().getAssets().open("left-soft-key.png");
				regions.add(new MRect(0, 215, 45, 25, BitmapFactory.decodeStream(in),
						left_key_down, true, -6));
				in.close();

				in = getResources().getAssets().open("right-soft-key.png");
				regions.add(new MRect(275, 215, 45, 25, BitmapFactory.decodeStream(in),
						right_key_down, true, -7));
				in.close();

				in = getResources().getAssets().open("left.png");
				regions.add(new MRect(4, 158, 30, 29, BitmapFactory.decodeStream(in), push,
						true, 52));
				in.close();

				in = getResources().getAssets().open("up.png");
				regions.add(new MRect(34, 126, 30, 32, BitmapFactory.decodeStream(in), push,
						true, 50));
				in.close();

				in = getResources().getAssets().open("down.png");
				regions.add(new MRect(34, 187, 30, 37, BitmapFactory.decodeStream(in), push,
						true, 56));
				in.close();

				in = getResources().getAssets().open("right.png");
				regions.add(new MRect(64, 158, 34, 29, BitmapFactory.decodeStream(in), push,
						true, 54));
				in.close();

				in = getResources().getAssets().open("Num5.png");
				regions.add(new MRect(238, 152, 38, 37, BitmapFactory.decodeStream(in),
						push, true, -5));
				in.close();

				in = getResources().getAssets().open("Num0.png");
				regions.add(new MRect(290, 147, 25, 32, BitmapFactory.decodeStream(in), push,
						true, 48));
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void doDraw(Canvas g) {

			Paint paint = new Paint();
			long t = System.currentTimeMillis();
			// Starts the fade-out once 3 seconds have passed since the last touch; setVisible
			// ignores repeated calls.
			if (t > lastTouchTime) {
				setVisible(false);
			}
			boolean shouldDraw = visible;
			// startTime and endTime both start at 0, so before the first setVisible this window
			// never matches and the division by zero is never reached.
			if (t >= startTime && t <= endTime) {
				// Linear ramp: 250 ms into a fade-in from 0 to 220 gives 0 + 220 * 250 / 500 =
				// 110. Outside the ramp the paint keeps its default alpha.
				int fadeAlpha = (int) (startAlpha + (endAlpha - startAlpha)
						* (t - startTime) / (endTime - startTime));
				paint.setAlpha(fadeAlpha);
				shouldDraw = true;
			}
			if (shouldDraw) {
				try {
					for (MRect region : regions) {
						region.draw(g, paint);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The icon is shown only when the fit factor has a fractional part, since otherwise
			// both scales would be the same.
			if (currentScale != 0 && originScale - (int) originScale > 0.01) {
				Rect current = g.getClipBounds();
				// Widens the clip so the icon can be drawn outside the 320x240 area, then puts the
				// previous clip back.
				g.clipRect(new Rect(-320, -240, 640, 480), Op.REPLACE);
				// Places the icon at the view's top-right corner: at scale 2 with offsets 192 and
				// 60, posX = (1024 - 192) / 2 = 416 and posY = -60 / 2 = -30.
				int posX = (int) ((screenWidth - offsetX) / currentScale);
				int posY = (int) (-offsetY / currentScale);
				// Shows fs-on while the integer scale is in use and fs-off while the fractional
				// fit is in use.
				if (originScale - currentScale > 0.01) {
					g.drawBitmap(fullScreenOn, posX - 30, posY, new Paint());
				} else {
					g.drawBitmap(fullScreenOff, posX - 30, posY,
							new Paint());
				}
				g.clipRect(current, Op.REPLACE);
			}
		}

		/**
		 * x and y are already in 320x240 coordinates.
		 */
		public void onPressed(AndroidInputMethod inputMethod, int x, int y) {
			for (MRect region : regions) {
				if (region.checkPressed(inputMethod, x, y)) {
					break;
				}
			}

			// Uses the same posX/posY as doDraw, so the 30x30 hit box to the left of posX matches
			// where the icon is drawn.
			if (currentScale != 0 && originScale - (int) originScale > 0.01) {// can toggle full screen
				int posX = (int) ((screenWidth - offsetX) / currentScale);
				int posY = (int) (-offsetY / currentScale);
				if (x <= posX && x >= posX - 30 && y >= posY && y <= posY + 30) {
					// Switches between the fractional fit and its truncated value; setScreenScale
					// recomputes offsets, matrix and fonts.
					if (originScale - currentScale > 0.01) {
						setScreenScale(originScale);
					} else {
						setScreenScale((int) originScale);
					}
				}
			}
		}

		/**
		 * Starts a 500 ms fade between alpha 0 and 220. The early return keeps repeated calls from
		 * restarting a fade that is already running.
		 */
		public void setVisible(boolean visible) {
			if (this.visible == visible) {
				return;
			}
			this.visible = visible;
			startTime = System.currentTimeMillis();
			endTime = startTime + 500; // 0.5 seconds
			if (visible) {
				startAlpha = 0;
				endAlpha = 220;
			} else {
				startAlpha = 220;
				endAlpha = 0;
			}
		}

	}
	/**
	 * A hit rectangle tied to a key code, with a normal image and a pressed image, each centred on
	 * the rectangle.
	 */
	class MRect {

		int x, y;
		int right, bottom;
		int keyCode;
		Bitmap normal;
		Bitmap push;
		int nx, ny, ox, oy;
		boolean isOverlay;

		public boolean inRect(int x, int y) {
			// Inclusive on all sides, with right = x + w and bottom = y + h.
			if (this.x <= x && x <= right && this.y <= y && y <= bottom) {
				return true;
			}
			return false;
		}

		public MRect(int x, int y, int w, int h, Bitmap normal, Bitmap push,
				boolean isOverlay, int keyCode) {
			this.x = x;
			this.y = y;
			right = x + w;
			bottom = y + h;
			this.isOverlay = isOverlay;
			this.keyCode = keyCode;
			this.normal = normal;
			this.push = push;

			if (normal != null) {
				// Centres a bitmap that may be larger than the rectangle: a 40-pixel-wide image on
				// a 30-pixel rectangle at x = 4 is drawn from x = -1.
				nx = x - (normal.getWidth() - w) / 2;
				ny = y - (normal.getHeight() - h) / 2;
			}
			if (push != null) {
				ox = x - (push.getWidth() - w) / 2;
				oy = y - (push.getHeight() - h) / 2;
			}
		}

		/**
		 * On a hit, records the key in the outer currentKeyCode and vibrates for 25 ms if the
		 * activity is still reachable.
		 */
		public boolean checkPressed(AndroidInputMethod inputMethod, int _x, int _y) {

			if (inRect(_x, _y)) {
				pressedKey(inputMethod, keyCode);
				if (MicroEmulatorActivity.instance.get() != null) {
					((Vibrator) MicroEmulatorActivity.instance.get().getSystemService("vibrator"))
							.vibrate(25);
				}
				return true;
			}
			return false;
		}

		public void draw(Canvas g, Paint paint) {
			// A region appears pressed while its key is the one held in currentKeyCode. isOverlay
			// draws the normal image under the pressed one; every region here passes true.
			if (currentKeyCode == keyCode) {
				if (isOverlay)
					g.drawBitmap(normal, nx, ny, paint);
				g.drawBitmap(push, ox, oy, paint);
			} else {
				g.drawBitmap(normal, nx, ny, paint);
			}
		}
	}

	/**
	 * Releases the shared mp and replaces it with a new player that loops the given asset file,
	 * which is opened from the application's assets as a file descriptor.
	 */
	public static void  Sound(final String fileName) {
		  System.currentTimeMillis ();
		  mp.release ();
		  mp = new MediaPlayer (); 
		  try {
		   if (mp.isPlaying ()) 
		   {
			   mp.reset ();
		   }
		   AssetFileDescriptor afd = null;
		   afd = MicroEmulatorActivity.instance.get().getApplicationContext().getAssets().openFd(fileName);
		   mp.setDataSource (afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()); 
		   afd.close ();
		   mp.prepare ();
		  } catch (IOException e) {
		    }
		  mp.start ();
		  mp.setLooping(true);
		  mp.setOnCompletionListener (new OnCompletionListener () { 
		   @Override
		   public void onCompletion (MediaPlayer mp) {
		   mp.release ();
		   }
		   });
		 
	}
	 /**
	  * Stops whichever player Sound assigned to mp most recently.
	  */
	 public static void  StopSound() {
	mp.stop();

	 }

	/**
	 * Static, so one player is shared by all views and is replaced on each Sound call.
	 */
	public static MediaPlayer mp = new MediaPlayer(); 
	public static int times=9999999;
}
