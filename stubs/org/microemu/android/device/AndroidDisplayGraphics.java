/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the MIDP Graphics,
 * drawing on an android Canvas. Each call applies the Graphics' translation and clip to the
 * canvas for the time of the call only, so that the canvas may be swapped (setCanvas) between
 * calls.
 */
package org.microemu.android.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AndroidDisplayGraphics extends Graphics {

	private Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint textPaint = new Paint();
	private int color;
	private Font font = Font.getDefaultFont();
	/** The clip in canvas coordinates, without the translation. */
	private int clipX, clipY, clipWidth, clipHeight;

	public AndroidDisplayGraphics(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		reset(0, 0, width, height);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/** Puts the Graphics back to its first state, clipped to the given area. */
	void reset(int x, int y, int width, int height) {
		translate(-getTranslateX(), -getTranslateY());
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
		setColor(0);
		font = Font.getDefaultFont();
	}

	private void begin() {
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
		canvas.translate(getTranslateX(), getTranslateY());
	}

	private void end() {
		canvas.restore();
	}

	public void setClip(int x, int y, int width, int height) {
		clipX = x + getTranslateX();
		clipY = y + getTranslateY();
		clipWidth = Math.max(0, width);
		clipHeight = Math.max(0, height);
	}

	public void clipRect(int x, int y, int width, int height) {
		int left = Math.max(clipX, x + getTranslateX());
		int top = Math.max(clipY, y + getTranslateY());
		int right = Math.min(clipX + clipWidth, x + getTranslateX() + width);
		int bottom = Math.min(clipY + clipHeight, y + getTranslateY() + height);
		clipX = left;
		clipY = top;
		clipWidth = Math.max(0, right - left);
		clipHeight = Math.max(0, bottom - top);
	}

	public int getClipX() {
		return clipX - getTranslateX();
	}

	public int getClipY() {
		return clipY - getTranslateY();
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int rgb) {
		color = rgb & 0xffffff;
		paint.setColor(0xff000000 | color);
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font == null ? Font.getDefaultFont() : font;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		begin();
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
		canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
		end();
	}

	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		begin();
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
		end();
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		begin();
		canvas.drawRect(x, y, x + width, y + height, paint);
		end();
	}

	/**
	 * Neither this method nor fillRoundRect checks the size, unlike MIDP, which draws nothing when
	 * width or height is below zero here, or zero or less for the filled form.
	 */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		begin();
		canvas.drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f),
				arcWidth / 2f, arcHeight / 2f, paint);
		end();
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		begin();
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, paint);
		end();
	}

	/**
	 * No anchor check here: VCENTER, or HCENTER with RIGHT, is accepted (VCENTER placing the text
	 * as TOP, HCENTER winning over RIGHT), whereas MIDP throws IllegalArgumentException for an
	 * anchor that is not valid for text.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		textPaint.set(AndroidFontManager.getPaint(font));
		textPaint.setColor(0xff000000 | color);
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		x = anchorX(x, (int) Math.ceil(textPaint.measureText(str)), anchor);
		if ((anchor & BOTTOM) != 0) {
			y -= metrics.descent;
		} else if ((anchor & BASELINE) == 0) {
			y -= metrics.ascent;
		}
		begin();
		canvas.drawText(str, x, y, textPaint);
		end();
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
	}

	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
			int xDest, int yDest, int anchor) {
		// Maps the region, moved to 0,0, onto its transformed place: x' = a x + b y + c, y' = d x + e y + f.
		Matrix matrix = new Matrix();
		// A transform outside the eight Sprite constants keeps the identity matrix and draws
		// untransformed, and a region reaching past the source's bounds goes unchecked, whereas
		// MIDP throws IllegalArgumentException for both.
		switch (transform) {
		case Sprite.TRANS_MIRROR_ROT180:
			matrix.setValues(new float[] {1, 0, 0, 0, -1, height, 0, 0, 1});
			break;
		case Sprite.TRANS_MIRROR:
			matrix.setValues(new float[] {-1, 0, width, 0, 1, 0, 0, 0, 1});
			break;
		case Sprite.TRANS_ROT180:
			matrix.setValues(new float[] {-1, 0, width, 0, -1, height, 0, 0, 1});
			break;
		case Sprite.TRANS_MIRROR_ROT270:
			matrix.setValues(new float[] {0, 1, 0, 1, 0, 0, 0, 0, 1});
			break;
		case Sprite.TRANS_ROT90:
			matrix.setValues(new float[] {0, -1, height, 1, 0, 0, 0, 0, 1});
			break;
		case Sprite.TRANS_ROT270:
			matrix.setValues(new float[] {0, 1, 0, -1, 0, width, 0, 0, 1});
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			matrix.setValues(new float[] {0, -1, height, -1, 0, width, 0, 0, 1});
			break;
		}
		boolean swap = transform >= Sprite.TRANS_MIRROR_ROT270;
		int x = anchorX(xDest, swap ? height : width, anchor);
		int y = anchorY(yDest, swap ? width : height, anchor);
		begin();
		canvas.translate(x, y);
		canvas.concat(matrix);
		canvas.clipRect(0, 0, width, height);
		canvas.drawBitmap(((AndroidImage) src).getBitmap(), -xSrc, -ySrc, null);
		end();
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height,
			boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int argb = rgbData[offset + row * scanlength + col];
				pixels[row * width + col] = processAlpha ? argb : argb | 0xff000000;
			}
		}
		begin();
		canvas.drawBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), x, y, null);
		end();
	}

	private static int anchorX(int x, int width, int anchor) {
		return (anchor & HCENTER) != 0 ? x - width / 2 : (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		return (anchor & VCENTER) != 0 ? y - height / 2 : (anchor & BOTTOM) != 0 ? y - height : y;
	}
}
