/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the device's font
 * manager. Each MIDP Font gets an android Paint, sized from MicroEmulatorActivity.config, which
 * measures it and draws its text.
 */
package org.microemu.android.device;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

import javax.microedition.lcdui.Font;

import org.microemu.android.AndroidConfig;
import org.microemu.android.MicroEmulatorActivity;
import org.microemu.device.FontManager;

public class AndroidFontManager implements FontManager {

	private static final HashMap<Font, Paint> paints = new HashMap<Font, Paint>();

	/** Drops the cached paints, so that new config sizes apply. */
	public static synchronized void clear() {
		paints.clear();
	}

	public static synchronized Paint getPaint(Font font) {
		Paint paint = paints.get(font);
		if (paint == null) {
			AndroidConfig config = MicroEmulatorActivity.config;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(font.getSize() == Font.SIZE_SMALL ? config.FONT_SIZE_SMALL
					: font.getSize() == Font.SIZE_LARGE ? config.FONT_SIZE_LARGE : config.FONT_SIZE_MEDIUM);
			Typeface face = font.getFace() == Font.FACE_MONOSPACE ? Typeface.MONOSPACE
					: font.getFace() == Font.FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
			paint.setTypeface(Typeface.create(face,
					(font.isBold() ? Typeface.BOLD : 0) | (font.isItalic() ? Typeface.ITALIC : 0)));
			paint.setUnderlineText(font.isUnderlined());
			paints.put(font, paint);
		}
		return paint;
	}

	public void init() {
	}

	public int charWidth(Font font, char ch) {
		return stringWidth(font, String.valueOf(ch));
	}

	public int charsWidth(Font font, char[] ch, int offset, int length) {
		return stringWidth(font, new String(ch, offset, length));
	}

	public int getBaselinePosition(Font font) {
		return -getPaint(font).getFontMetricsInt().ascent;
	}

	public int getHeight(Font font) {
		Paint.FontMetricsInt metrics = getPaint(font).getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	public int stringWidth(Font font, String str) {
		return (int) Math.ceil(getPaint(font).measureText(str));
	}
}
