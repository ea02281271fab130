/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the device's input
 * method. The app hands it key codes (buttonPressed/buttonReleased) and pointer events, which go
 * to the current Displayable; it maps the keys to MIDP game actions.
 */
package org.microemu.android.device;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.InputMethodImpl;

public class AndroidInputMethod extends InputMethodImpl {

	/** Key codes of the game actions UP, DOWN, LEFT, RIGHT, FIRE, GAME_A to GAME_D; digits also map. */
	private static final int[][] GAME_KEYS = {
			{Canvas.UP, -1, Canvas.KEY_NUM2}, {Canvas.DOWN, -2, Canvas.KEY_NUM8},
			{Canvas.LEFT, -3, Canvas.KEY_NUM4}, {Canvas.RIGHT, -4, Canvas.KEY_NUM6},
			{Canvas.FIRE, -5, Canvas.KEY_NUM5}, {Canvas.GAME_A, Canvas.KEY_NUM1},
			{Canvas.GAME_B, Canvas.KEY_NUM3}, {Canvas.GAME_C, Canvas.KEY_NUM7},
			{Canvas.GAME_D, Canvas.KEY_NUM9}};

	private static DisplayAccess displayAccess() {
		MIDletAccess midletAccess = MIDletBridge.getMIDletAccess();
		return midletAccess == null ? null : midletAccess.getDisplayAccess();
	}

	public void buttonPressed(int keyCode) {
		DisplayAccess displayAccess = displayAccess();
		if (displayAccess != null) {
			displayAccess.keyPressed(keyCode);
		}
	}

	public void buttonReleased(int keyCode) {
		DisplayAccess displayAccess = displayAccess();
		if (displayAccess != null) {
			displayAccess.keyReleased(keyCode);
		}
	}

	public int getGameAction(int keyCode) {
		for (int[] keys : GAME_KEYS) {
			for (int i = 1; i < keys.length; i++) {
				if (keys[i] == keyCode) {
					return keys[0];
				}
			}
		}
		return 0;
	}

	public int getKeyCode(int gameAction) {
		for (int[] keys : GAME_KEYS) {
			if (keys[0] == gameAction) {
				return keys[1];
			}
		}
		throw new IllegalArgumentException("not a game action: " + gameAction);
	}

	public String getKeyName(int keyCode) {
		if (keyCode > 0) {
			return String.valueOf((char) keyCode);
		}
		return "KEY " + keyCode;
	}
}
