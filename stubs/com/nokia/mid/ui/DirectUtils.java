/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui, not served by any registry): gives the
 * DirectGraphics of a Graphics, drawing on the android Canvas of MicroEmulator's
 * AndroidDisplayGraphics with the Graphics' translation and clip.
 */
package com.nokia.mid.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import javax.microedition.lcdui.Graphics;

import org.microemu.android.device.AndroidDisplayGraphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
				Path path = new Path();
				path.moveTo(xPoints[xOffset], yPoints[yOffset]);
				for (int i = 1; i < nPoints; i++) {
					path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
				}
				path.close();
				Paint paint = new Paint();
				paint.setColor(argbColor);
				Canvas canvas = ((AndroidDisplayGraphics) g).getCanvas();
				canvas.save();
				canvas.translate(g.getTranslateX(), g.getTranslateY());
				canvas.clipRect(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
				canvas.drawPath(path, paint);
				canvas.restore();
			}
		};
	}
}
