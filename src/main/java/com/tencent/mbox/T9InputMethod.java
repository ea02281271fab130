/*
 * Builds a text string from phone keypad presses, with letters, digits and a grid of symbols. Each
 * digit key selects a row of keyTable. Repeated presses of the same key while a letter is pending
 * cycle through that row. The pending letter is appended when tickPendingTimer counts down to 1,
 * when another key arrives, or when the symbol panel opens. onKeyPressed is the entry point, and
 * in mode 0 '*' toggles a symbol grid that game actions move through. drawSymbolPicker computes
 * the grid's column count, so it must run before the panel is navigated, and tickPendingTimer must
 * be called regularly.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/** Multi-tap text input with a symbol picker, key mapping and a pending-character timer. */
public final class T9InputMethod {

	private AppContext host;

	private String text = ""; // accumulated input
	private int inputMode;
	/**
	 * In inputMode 0, '#' cycles caseMode through 0, 1, 2, 0. Only currentChar reads the value 2,
	 * to upper-case letters.
	 */
	private int caseMode; // 0=123 1=abc 2=ABC

	// pending key state
	private int pendingTimer;
	/**
	 * rowIndex and columnIndex describe the pending letter: the keyTable row of the key being
	 * tapped, and a column offset that lookupChar shifts by one.
	 */
	private int rowIndex;
	private int columnIndex;

	// symbol panel
	private int symbolCursor = 0;
	private boolean symbolPanelOpen = false;
	/**
	 * symbolColumns and symbolRows are recomputed on every drawSymbolPicker call from the font and
	 * screen width. Until the first draw, symbolColumns is 0.
	 */
	private int symbolColumns;
	private int symbolRows;

	/**
	 * Column 0 of each row is matched against the key code, column 1 repeats the digit, and the
	 * letters or punctuation follow. Tapping '2' gives a, b, c, then the digit 2, then a again.
	 */
	private char[][] keyTable = { { '0', '0', '+', '-', '=', '_', '*', '/', '\\', '|', ',', '.', '?', ':', ';', '\'',
			'"', '<', '>', '[', ']', '{', '}', '`' }, { '1', '1', ' ', '#', '~', '!', '@', '#', '$', '%', '^', '&',
			'*', '(', ')' }, { '2', '2', 'a', 'b', 'c' }, { '3', '3', 'd', 'e', 'f' }, { '4', '4', 'g', 'h', 'i' },
			{ '5', '5', 'j', 'k', 'l' }, { '6', '6', 'm', 'n', 'o' }, { '7', '7', 'p', 'q', 'r', 's' },
			{ '8', '8', 't', 'u', 'v' }, { '9', '9', 'w', 'x', 'y', 'z' } };

	private char[] symbols = { ' ', '#', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '+', '-', '=', '_',
			'*', '/', '\\', '|', ',', '.', '?', ':', ';', '\'', '"', '<', '>', '[', ']', '{', '}', '`' };

	private String selectLabel = "Lựa chọn";
	private String cancelLabel = "Hủy bỏ";

	private int maxLength = 12;

	/**
	 * A PASSWORD mode is treated like 0. Only mode 0 starts in lowercase letters; any other mode
	 * keeps caseMode 0.
	 */
	public T9InputMethod(int mode, int maxLength, AppContext host) {
		this.host = host;
		inputMode = mode;
		this.maxLength = maxLength;
		if (inputMode == TextField.PASSWORD)
			inputMode = 0;
		if (inputMode == 0)
			caseMode = 1;
	}

	private char currentChar() {
		char ch = lookupChar(rowIndex, columnIndex);
		// Upper-cases by offset, so 'b' becomes 'B'. Digits and punctuation pass through
		// unchanged.
		if (caseMode == 2 && ch >= 'a' && ch <= 'z')
			ch = (char) ('A' + (ch - 'a'));
		return ch;
	}

	private char lookupChar(int row, int col) {
		return keyTable[row][col + 1]; // +1 skips the key digit
	}

	/**
	 * Does not reset the timer. Every caller zeroes pendingTimer itself after committing, except
	 * tickPendingTimer, which appends the letter itself at 1, where it is no longer pending, and
	 * whose next tick brings it to 0.
	 */
	private void commitPendingChar() {
		if (pendingTimer > 1) {
			text = text + currentChar();
		}
	}

	/** @return true if key was consumed */
	private boolean handleKey(int keyCode, int gameAction) {
		// mode toggle
		if (keyCode == '#' && inputMode == 0) {
			caseMode = (caseMode + 1) % 3;
			return true;
		}

		// backspace
		if ((gameAction == Canvas.LEFT && keyCode != '4') || keyCode == -8 || keyCode == -12 || keyCode == -12345) {
			if (text.length() > 0)
				text = text.substring(0, text.length() - 1);
			return true;
		}

		// find digit row index
		int row = -1;
		// Key codes are compared with the digit characters, so keys '0' to '9' match by their
		// character value.
		for (int i = 0; i < keyTable.length; i++) {
			if (keyTable[i][0] == keyCode) {
				row = i;
				break;
			}
		}
		// A non-digit key commits any pending letter and returns false, so the caller may handle
		// the key itself.
		if (row < 0) {
			commitPendingChar();
			pendingTimer = 0;
			return false;
		}

		// When the buffer is full, digit keys are swallowed without changing any state.
		if (text.length() >= maxLength)
			return true;

		switch (caseMode) {
		case 2: // ABC (same handling as abc for char entry)
		case 1: // abc
			if (pendingTimer > 1) {
				if (rowIndex == row) {
					// The modulus is the row length minus the leading key code. For row '2'
					// (length 5), columnIndex runs 1, 2, 3, 0, which shows a, b, c, 2.
					columnIndex = (columnIndex + 1) % (keyTable[rowIndex].length - 1);
					// A repeat tap restarts the window at 14 ticks, shorter than the 16 given to
					// the first press.
					pendingTimer = 14;
					return true;
				}
				// A different key commits the old letter first. The length is checked again
				// because that commit may have filled the buffer.
				commitPendingChar();
				pendingTimer = 0;
				if (text.length() >= maxLength)
					return true;
			}
			pendingTimer = 16;
			rowIndex = row;
			columnIndex = 1;
			break;

		case 0: // 123 – insert digit directly
			// Column 0 after the +1 shift is the repeated digit, so 123 mode appends the key's own
			// digit immediately.
			char digit = lookupChar(row, 0);
			if (digit >= '0' && digit <= '9') {
				commitPendingChar();
				pendingTimer = 0;
				if (text.length() < maxLength)
					text = text + digit;
				return true;
			}
			break;
		}
		return true;
	}

	public final String getText() {
		return text;
	}

	public final int getPendingTimer() {
		return pendingTimer;
	}

	public final void tickPendingTimer() {
		// The letter is appended when the countdown reaches 1, and the next tick clears the
		// pending state. A press at 16 commits after 15 ticks.
		if (pendingTimer > 0 && --pendingTimer == 1)
			text = text + currentChar();
	}

	public final void drawSymbolPicker(Graphics g) {
		if (!symbolPanelOpen)
			return;
		// Cells are square, sized to the larger of the font height and the width of a full-width
		// glyph, plus 2.
		int sz = Math.max(g.getFont().getHeight() + 2, g.getFont().charWidth('国') + 2);
		int sw = host.screenWidth;
		// One column fewer than fits is used, to leave a margin. With width 320 and sz 20 this
		// gives 15 columns, ceil(35/15) = 3 rows, and a panel 80 pixels high including the title
		// row.
		symbolColumns = sw / sz - 1;
		int totalRows = symbols.length;
		symbolRows = (totalRows + symbolColumns - 1) / symbolColumns;
		int panelH = sz * (1 + symbolRows);
		int left = (sw - sz * symbolColumns) / 2;
		// The panel sits two cell heights above the bottom of the screen.
		int top = host.screenHeight - panelH - (sz << 1);
		g.setColor(4473924);
		g.fillRect(left, top, sz * symbolColumns, panelH);
		g.setColor(8947848);
		g.drawRect(left, top, sz * symbolColumns, panelH);
		g.setColor(11184810);
		// The highlight is offset by one cell to skip the title row.
		g.fillRect(left + sz * (symbolCursor % symbolColumns), top + sz + sz * (symbolCursor / symbolColumns), sz, sz);
		// The title and grid are clamped so they never start above the screen top.
		int top2 = top < 0 ? 0 : top;
		g.setColor(16777215);
		g.drawString("Lựa chọn ký hiệu: ", left + 5, top2 + 1, 20);
		top2 += sz;
		g.setColor(8947848);
		for (int i = 0; i <= symbolRows; i++) {
			g.drawLine(left, top2 + i * sz, left + sz * symbolColumns, top2 + i * sz);
		}
		for (int j = 0; j <= symbolColumns; j++) {
			g.drawLine(left + j * sz, top2, left + j * sz, top2 + sz * symbolRows);
		}
		// Centres the glyphs vertically within a cell.
		int fontOffY = (1 + (sz - g.getFont().getHeight())) / 2;
		g.setColor(16777215);
		for (int r = 0; r < symbolRows; r++) {
			for (int c = 0; c < symbolColumns; c++) {
				int idx = c + r * symbolColumns;
				if (idx < symbols.length) {
					g.drawChar(symbols[idx], left + c * sz + sz / 2, top2 + fontOffY + r * sz, 17);
				}
			}
		}
	}

	public final void drawCursor(Graphics g, int textX, int textY, int rightEdge) {
		// blinking cursor line
		if (System.currentTimeMillis() % 1500L < 1000L) {
			g.setColor(1397123);
			g.drawLine(textX, textY, textX, textY + g.getFont().getHeight() - 3);
		}
		// highlight the pending keyed character
		if (pendingTimer > 0) {
			char ch = currentChar();
			Font f = g.getFont();
			int w = f.charWidth(ch);
			int h = f.getHeight() + 1;
			g.setColor(255);
			g.fillRect(textX, textY, w, h);
			g.setColor(16777215);
			g.drawChar(ch, textX, textY + h - 2, 36);
		}
		// mode indicator pill
		if (inputMode == 0) {
			String modeStr;
			if (caseMode == 0)
				modeStr = "123";
			else if (caseMode == 1)
				modeStr = "abc";
			else if (caseMode == 2)
				modeStr = "ABC";
			else
				modeStr = "abc";
			g.setColor(16777215);
			int tw = g.getFont().stringWidth(modeStr);
			// The pill is right-aligned at rightEdge, one text line below textY.
			int px = rightEdge - tw - 2;
			int py = textY + g.getFont().getHeight() - 1;
			int pw = tw + 4;
			int ph = g.getFont().getHeight() + 2;
			g.fillRoundRect(px, py, pw, ph, 4, 4);
			g.setColor(0);
			g.drawRoundRect(px, py, pw, ph, 4, 4);
			g.drawString(modeStr, px + 2, py + 1, 20);
		}
	}

	public final boolean isSymbolPanelOpen() {
		return symbolPanelOpen;
	}

	/**
	 * Handle a key event. Returns true if consumed.
	 */
	public final boolean onKeyPressed(int keyCode, int gameAction) {
		// Mode 2 uses multi-tap only, with no symbol panel. Modes other than 0 and 2 consume
		// nothing.
		boolean multitap = inputMode == 2;
		boolean t9 = inputMode == 0;
		if (multitap) {
			return handleKey(keyCode, gameAction);
		}
		if (!t9)
			return false;

		if (keyCode == '*') {
			if (!symbolPanelOpen) {
				// Opening the panel commits the pending letter. If that fills the buffer, the
				// panel stays closed. Closing it with '*' appends nothing.
				commitPendingChar();
				pendingTimer = 0;
				if (text.length() >= maxLength)
					return true;
			}
			symbolPanelOpen = !symbolPanelOpen;
			return true;
		}

		if (symbolPanelOpen) {
			switch (gameAction) {
			case Canvas.UP:
				symbolCursor -= symbolColumns;
				if (symbolCursor >= 0)
					break;
				// On wrap-around the cursor jumps to the same column in the last row that has that
				// column. With 35 symbols and 15 columns, cursor 3 goes to 33 and cursor 7 goes to
				// 22.
				int col = (symbolCursor + symbolColumns) % symbolColumns;
				if (col < symbols.length % symbolColumns) {
					symbolCursor = (symbols.length / symbolColumns) * symbolColumns + col;
					break;
				}
				symbolCursor = (-1 + symbols.length / symbolColumns) * symbolColumns + col;
				break;
			case Canvas.DOWN:
				symbolCursor += symbolColumns;
				if (symbolCursor >= symbols.length) {
					// Moving past the end wraps to the same column in the top row, so 33 goes to
					// 48 and then to 3.
					symbolCursor %= symbolColumns;
					break;
				}
				break;
			case Canvas.LEFT:
				symbolCursor--;
				if (symbolCursor < 0) {
					symbolCursor = -1 + symbols.length;
					break;
				}
				break;
			case Canvas.RIGHT:
				symbolCursor++;
				if (symbolCursor >= symbols.length) {
					symbolCursor = 0;
					break;
				}
				break;
			case Canvas.FIRE: {
				// symbol selection / cancel
				String action = selectLabel;
				// action is always selectLabel here, so FIRE appends the highlighted symbol and
				// closes the panel. The cursor position is kept for the next opening.
				if (symbolPanelOpen) {
					if (action == selectLabel) {
						symbolPanelOpen = false;
						text = text + symbols[symbolCursor];
						return true;
					}
					if (action == cancelLabel) {
						symbolPanelOpen = false;
						return true;
					}
				}
				break;
			}
			default:
				// While the panel is open, keys without a handled game action are not consumed.
				return false;
			}
		} else {
			if (!handleKey(keyCode, gameAction))
				return false;
		}
		return true;
	}
}
