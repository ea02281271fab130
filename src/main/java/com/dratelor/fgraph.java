/*
 * Redirects a Graphics object to an off-screen bitmap and later copies that bitmap back onto the
 * original canvas. createGraphics must run before copyGraphics, and isDrawing is true between the
 * two calls.
 */
package com.dratelor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import javax.microedition.lcdui.Graphics;

import org.microemu.android.device.AndroidDisplayGraphics;

public class fgraph {
	public static Canvas canvas;
	public static Canvas oldCanvas;
	public static Bitmap bitmap;
	
	public static boolean isDrawing = false; 

	@SuppressWarnings("static-access")
	public static void copyGraphics(Graphics buffer, Graphics g) {
		AndroidDisplayGraphics adg = (AndroidDisplayGraphics) g;
		
		if(oldCanvas != null) { 
			oldCanvas.drawBitmap(bitmap, 0, 0, new Paint());
			// getMatrix returns a copy, so the combined transform is written back with setMatrix.
			Matrix newMatrix = oldCanvas.getMatrix();
			newMatrix.preConcat(canvas.getMatrix());
			oldCanvas.setMatrix(newMatrix);
			adg.setCanvas(oldCanvas);
			isDrawing = false;
		}
	}

	@SuppressWarnings("static-access")
	public static Graphics createGraphics(Graphics g) {
		AndroidDisplayGraphics adg = (AndroidDisplayGraphics) g;
		
		// The bitmap is sized once, from the first canvas seen.
		if(bitmap == null) {
			bitmap = Bitmap.createBitmap(adg.getCanvas()
					.getWidth(), adg.getCanvas().getHeight(),
					Bitmap.Config.RGB_565);
			canvas = new Canvas(bitmap);
		}
		// Skipped when g already draws off-screen, so oldCanvas is not overwritten with the
		// bitmap's own canvas.
		if(adg.getCanvas() != canvas) {
			oldCanvas = adg.getCanvas();
		}
		canvas.setMatrix(new Matrix());
		isDrawing = true;
		adg.setCanvas(canvas);
		
		return g;
	}

}
