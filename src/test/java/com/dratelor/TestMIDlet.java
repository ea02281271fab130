/*
 * Gives the shell's tests and the start command a MIDlet whose effects can be checked. startApp
 * adds one record to the "scores" store, then shows a Canvas that paints a fixed picture. The
 * Canvas leaves what it receives in static volatile fields, which test threads read. Each key
 * press repaints with the new code, and # also opens a TextBox whose commands record the typed
 * text and the command's label.
 */
package com.dratelor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * A small MIDlet for the shell's tests and start: saves a record, then shows a Canvas that draws one
 * of each kind; key # opens a TextBox with OK and Back.
 */
public class TestMIDlet extends MIDlet {

	/**
	 * These fields are written on the MIDlet's event thread and read by the test thread, hence
	 * volatile. painted turns true only after a whole paint has run.
	 */
	static volatile int keyCode, gameAction, pointerX, pointerY;
	static volatile boolean painted;
	static volatile String command, text;

	protected void startApp() {
		try {
			RecordStore store = RecordStore.openRecordStore("scores", true);
			// Each start adds one more 8-byte record to the same store; 8 is the length of "record
			// 1".
			store.addRecord("record 1".getBytes(), 0, 8);
			store.closeRecordStore();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Display.getDisplay(this).setCurrent(new Canvas() {
			protected void paint(Graphics g) {
				Graphics buffer = fgraph.createGraphics(g);
				buffer.setColor(0xffffff);
				buffer.fillRect(0, 0, 320, 240);
				buffer.setColor(0x0000ff);
				buffer.fillRect(10, 10, 20, 20);
				fgraph.copyGraphics(buffer, g);
				g.setColor(0xff0000);
				g.drawLine(0, 100, 319, 100);
				g.drawRect(40, 10, 20, 20);
				g.setColor(0);
				g.drawString("Hello " + keyCode, 100, 10, Graphics.TOP | Graphics.LEFT);
				Image image = Image.createImage(20, 10);
				Graphics ig = image.getGraphics();
				ig.setColor(0x00ff00);
				ig.fillRect(0, 0, 10, 10);
				ig.setColor(0xffff00);
				ig.fillRect(10, 0, 10, 10);
				g.drawImage(image, 160, 10, Graphics.TOP | Graphics.LEFT);
				// TRANS_MIRROR flips the 20x10 image left to right, so this copy shows yellow on
				// the left and green on the right, unlike the copy at x 160.
				g.drawRegion(image, 0, 0, 20, 10, Sprite.TRANS_MIRROR, 200, 10, Graphics.TOP | Graphics.LEFT);
				try {
					g.drawImage(Image.createImage("/num.png"), 240, 60, Graphics.TOP | Graphics.LEFT);
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
				int[] halfRed = new int[100];
				// Alpha 0x80 with processAlpha true draws a half-transparent red 10x10 square at
				// 280,10.
				java.util.Arrays.fill(halfRed, 0x80ff0000);
				g.drawRGB(halfRed, 0, 10, 280, 10, 10, 10, true);
				painted = true;
			}

			protected void keyPressed(int code) {
				if (code == KEY_POUND) {
					// The box takes at most 8 characters. The listener stores text before command,
					// so a test that sees command set also sees the text.
					final TextBox box = new TextBox("Name", "", 8, TextField.ANY);
					box.addCommand(new Command("OK", Command.OK, 1));
					box.addCommand(new Command("Back", Command.BACK, 1));
					box.setCommandListener(new CommandListener() {
						public void commandAction(Command c, Displayable d) {
							text = box.getString();
							command = c.getLabel();
						}
					});
					Display.getDisplay(TestMIDlet.this).setCurrent(box);
				}
				gameAction = getGameAction(code);
				keyCode = code;
				repaint();
			}

			protected void pointerPressed(int x, int y) {
				pointerY = y;
				pointerX = x;
			}
		});
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
