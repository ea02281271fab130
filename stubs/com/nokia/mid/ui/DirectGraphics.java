/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui, not served by any registry): the extra drawing
 * calls of a Graphics, here the one the game makes, a polygon filled with an ARGB colour.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
