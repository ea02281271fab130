/*
 * Draws text through BitmapFont when useBitmapFont is set, which it is from class load.
 * Otherwise it uses Graphics.drawString directly, mapping the given alignment codes to Graphics
 * anchors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDraw {

	public static boolean useBitmapFont;

	static {
		useBitmapFont = true;

	}

	
	public static void drawText(Graphics graphics, String text, int x, int y,
			int align, int color) {
		if (useBitmapFont) {
			BitmapFont.drawAnchoredShadow(graphics, text, x, y, 
					align, color, -1);
			return;
		}

		graphics.setColor(color);
		int gfxAlign = align;
		// Codes 3, 10 and 6 become TOP | HCENTER (17), TOP | RIGHT (24) and TOP | LEFT (20), and
		// the text moves up 11 pixels; any other code is passed to drawString unchanged.
		switch (align) {
		case 3: 
			gfxAlign = 17;
			y -= 11;
			break;
		case 10: 
			gfxAlign = 24;
			y -= 11;
			break;
		case 6: 
			gfxAlign = 20;
			y -= 11;
			break;
		
		}
		graphics.drawString(text, x, y, gfxAlign);
	}


	/**
	 * Both paths ignore align and always anchor at TOP | LEFT. On the Graphics path, a
	 * non-negative outlineColor draws four copies offset by one pixel, and the main text is drawn
	 * last so it sits on top.
	 */
	public static void drawOutlinedText(Graphics graphics, String text, int x,
			int y, int align, int color, int outlineColor) {
		if (useBitmapFont) {
			BitmapFont.drawAnchoredShadow(graphics, text, x, y, 
					20, color, outlineColor);
			return;
		}

		int gfxAlign = 20; 

		if (outlineColor >= 0) {
			graphics.setColor(outlineColor);
			graphics.drawString(text, x + 1, y, gfxAlign);
			graphics.drawString(text, x - 1, y, gfxAlign);
			graphics.drawString(text, x, y + 1, gfxAlign);
			graphics.drawString(text, x, y - 1, gfxAlign);
		}
		graphics.setColor(color);
		graphics.drawString(text, x, y, gfxAlign);
	}

}
