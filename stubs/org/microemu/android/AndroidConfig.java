/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the settings of the
 * emulated device, here the text sizes of the three MIDP font sizes, in pixels of the 320x240
 * screen.
 */
package org.microemu.android;

public class AndroidConfig {

	public int FONT_SIZE_SMALL = 16;
	public int FONT_SIZE_MEDIUM = 20;
	public int FONT_SIZE_LARGE = 28;
}
