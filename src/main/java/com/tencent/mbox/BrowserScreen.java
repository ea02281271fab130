/*
 * Lays out a page described by attribute tables (text, images, inputs, rules, links and soft keys)
 * as positioned MenuItem elements, then scrolls, paints and navigates it by key code. The add*
 * layout methods run in page order after reset(). Each appends an element at cursorX/contentHeight
 * and, for links, registers a RequestParams in links. newLine pushes every finished line's top y
 * into the static pageCache, which scrolling later reads to turn line numbers into pixel offsets.
 * updateScrollRange closes the layout. updateState moves the static selectedIndex, shifts the
 * visible line window, and dispatches links or options-menu actions through manager, while
 * onPageLoaded keeps a five-page history.
 */
package com.tencent.mbox;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Holds the layout cursor, the visible line window and the navigation state for the page being
 * shown; selectedIndex and pageCache are static, so every instance shares them.
 */
public final class BrowserScreen extends GameScreen {
	/**
	 * The request behind the current page. Its useCache flag keeps onPageLoaded from adding a
	 * history entry, and options-menu entry 1 dispatches it again to refresh the page.
	 */
	public RequestParams pageRequest;
	/**
	 * Position in elements of the first element whose tagIndex equals selectedIndex, or -1 when
	 * nothing is selected.
	 */
	private int selectedElementIndex;
	/**
	 * RequestParams in page order. Each element takes links.size() as its tagIndex before its own
	 * link is added, so that tagIndex is the index of the link registered right after it.
	 */
	private Vector links;
	private int scrollBarX;
	private int scrollBarY;
	private int scrollBarHeight;
	private boolean scrollVisible;
	private int scrollThumbHeight;
	/**
	 * During layout this is the top y of the line being filled; updateScrollRange turns it into
	 * the total content height.
	 */
	private int contentHeight;
	private int viewportHeight;
	/**
	 * Pixel y of the first visible line, read from pageCache by updateScroll.
	 */
	private int scrollOffset;
	/**
	 * At most five ResponseBatch pages. historyIndex points at the one shown and is -1 before the
	 * first page loads.
	 */
	private Vector history;
	private int historyIndex;
	/**
	 * Set only by lv 1 entries; softKey1Set decides whether onPageLoaded shows soft key label slot
	 * 10.
	 */
	private RequestParams softKey1Link;
	private boolean softKey1Set;
	private RequestParams softKey2Link;
	private boolean softKey2Set;
	/**
	 * x position for the next element; every new line starts it again at 5.
	 */
	public int cursorX;
	/**
	 * Tallest element on the current line so far; newLine adds it plus one pixel to contentHeight.
	 */
	private int lineHeight;
	/**
	 * Number of the line being filled, which equals the number of newLine calls since reset.
	 */
	private int lineIndex;
	/**
	 * Whether the focused input is toggled on; updateFocus copies it into TextItem.selected when
	 * focus returns.
	 */
	private boolean cursorSelected;
	/**
	 * Element index of the last input that received focus, or -1.
	 */
	private int focusedElementIndex;
	/**
	 * scrollStartLine and scrollEndLine bound the visible lines, and scrolling always shifts them
	 * together.
	 */
	private int scrollStartLine;
	private int scrollEndLine;
	public int maxWidth;
	/**
	 * Index into links of the selected link; it is -1 until the first link is added.
	 */
	public static int selectedIndex;
	private int menuIndex;
	public Vector elements;
	private int scrollThumbWidth;
	/**
	 * updateState switches on these positions through menuIndex, and entry 4's text is swapped
	 * between the two login labels.
	 */
	private String[] menuItems = { "1. Chuyên khu trang đầu", "2. Làm mới", "3. Tiến về phía trước", "4. Trợ giúp",
			"5. Đăng xuất", "6. Quay lại trò chơi" };
	public static Image errorImage;
	private int innerBorderColor = 1991325;
	private int menuFillColor = 731458;
	private int menuTextColor = 8829158;
	private int menuHighlightColor = 16777215;
	private int scrollBarWidth;
	private boolean isLoggedIn;
	/**
	 * Entry i is the top y of line i, pushed by newLine.
	 */
	public static IntStack pageCache;

	public BrowserScreen(AppContext context) {
		super(context);
		this.menuOpen = true;
	}

	/**
	 * Scans in layout order, so for a line holding several links this returns the tagIndex of its
	 * first linked element, or -1 when the line has no link.
	 */
	private int findElementIndex(int line) {
		for(int i = 0; i < this.elements.size(); ++i) {
			MenuItem item = (MenuItem)this.elements.elementAt(i);
			if(item.hasLink && item.line == line) {
				return item.tagIndex;
			}
		}

		return -1;
	}

	/**
	 * Handles direction 0 (previous linked line) and direction 2 (previous link). It first drops
	 * the focused input's selection, moves selectedIndex, and may shift the window up one line
	 * before refocusing.
	 */
	private void selectPrevious(int direction) {
		if(this.isInputFocused()) {
			((TextItem)this.elements.elementAt(this.focusedElementIndex)).selected = false;
		}

		int target = this.findNeighbor(direction);
		// Direction 5 makes findNeighbor return the line of the currently selected link.
		int current = this.findNeighbor(5);
		if(target != -1) {
			if(direction == 0) {
				BrowserScreen.selectedIndex = this.findElementIndex(target);
				this.selectedElementIndex = this.findIndexById(BrowserScreen.selectedIndex);
			}
			else if(direction == 2 && target >= this.scrollStartLine && BrowserScreen.selectedIndex > 0) {
				--BrowserScreen.selectedIndex;
				this.selectedElementIndex = this.findIndexById(BrowserScreen.selectedIndex);
			}
		}

		int middle = this.scrollStartLine + (this.scrollEndLine - this.scrollStartLine) / 2 + 1;
		if(this.scrollStartLine > 0) {
			boolean scroll;
			if(target == -1) {
				scroll = true;
			}
			else if(direction == 0 && current <= middle) {
				scroll = true;
			}
			else if(current > target && current <= middle) {
				scroll = true;
			}
			else if(direction == 2 && BrowserScreen.getCell(target, 1) < this.scrollOffset) {
				scroll = true;
			}
			else {
				scroll = false;
			}

			// Shifting both ends keeps the window size. updateScroll then turns the new start line
			// into a pixel offset.
			if(scroll) {
				--this.scrollStartLine;
				--this.scrollEndLine;
				this.updateScroll();
			}
		}

		// Runs after the move so an input that became selected also takes focus.
		this.updateFocus();
	}

	/**
	 * Odd directions (1, 3, 5) scan forward from the selection and even ones (0, 2) scan backward;
	 * the result is a line number or -1. Direction 1 wants the first later link on a greater line,
	 * direction 3 any later link, direction 0 an earlier link on a smaller line, and direction 2
	 * any earlier link.
	 */
	private int findNeighbor(int direction) {
		if(direction % 2 == 1) {
			int line = 0;
			for(int i = 0; i < this.elements.size(); ++i) {
				MenuItem item = (MenuItem)this.elements.elementAt(i);
				if(item.tagIndex == BrowserScreen.selectedIndex) {
					line = item.line;
					if(direction == 5) {
						return line;
					}
				}

				if(item.tagIndex > BrowserScreen.selectedIndex && item.hasLink) {
					if(direction == 1 && item.line > line) {
						return item.line;
					}

					if(direction == 3) {
						return item.line;
					}
				}
			}
		}
		else {
			int line = 0;
			// Scanning backward, the first element that matches the selection is the last piece of
			// the selected link, so line starts at its last line.
			for(int i = this.elements.size() - 1; i >= 0; --i) {
				MenuItem item = (MenuItem)this.elements.elementAt(i);
				if(item.tagIndex == BrowserScreen.selectedIndex) {
					line = item.line;
				}

				// If the first link on the following line is still the selected one, line moves
				// down by one before earlier links are compared against it.
				if(this.findElementIndex(line + 1) == BrowserScreen.selectedIndex) {
					++line;
				}

				if(item.tagIndex < BrowserScreen.selectedIndex && item.hasLink) {
					if(direction == 0 && item.line < line) {
						return item.line;
					}

					if(direction == 2) {
						return item.line;
					}
				}
			}
		}

		return -1;
	}

	private static int getCell(int index, int offset) {
		while(true) {
			if((index < 0) || (index >= BrowserScreen.pageCache.getSize())) {
				return 0;
			}

			if(offset == 0) {
				break;
			}

			++index;
			offset = 0;
		}

		return BrowserScreen.pageCache.get(index);
	}

	/**
	 * While an element's screen y (posY + topMargin) is still above the bottom bar, its line
	 * becomes scrollEndLine. After the first layout, scrollEndLine is therefore the last line that
	 * starts on screen.
	 */
	private void addElement(MenuItem item) {
		if(item.posY + MenuItem.topMargin < GameScreen.screenHeight - this.bottomBarHeight) {
			this.scrollEndLine = item.line;
		}

		this.elements.addElement(item);
	}

	/**
	 * fields is stored as addField. findInputsByName later splits it to pick which inputs are sent
	 * with this link. Adding the first link moves selectedIndex from -1 to 0.
	 */
	private void addLink(String path, String cache, String fields) {
		RequestParams params = new RequestParams();
		params.path = path;
		if(cache.length() > 0) {
			params.setKeys(cache);
		}

		params.addField = fields;
		this.links.addElement(params);
		if(BrowserScreen.selectedIndex == -1) {
			BrowserScreen.selectedIndex = 0;
		}
	}

	/**
	 * Builds the same request as addLink but keeps it in a soft key slot instead of links, so no
	 * element refers to it; a softKey other than 1 or 2 is dropped.
	 */
	private void addSoftKeyLink(String path, String cache, String fields, int softKey) {
		RequestParams params = new RequestParams();
		params.path = path;
		if(cache.length() > 0) {
			params.setKeys(cache);
		}

		params.addField = fields;
		switch(softKey) {
			case 1:
				this.softKey1Link = params;
				return;
			case 2:
				this.softKey2Link = params;
				return;
			default:
				return;
		}
	}

	/**
	 * The label is placed space pixels right of the cursor. The cursor then moves by the label's
	 * boundsWidth, and the line height grows to fit the label.
	 */
	private void addTextElement(String text, boolean hasLink, int color, int style, int size, int space) {
		TextLabel label = new TextLabel(text, this.lineIndex, hasLink, this.links.size());
		label.setPosition(space + this.cursorX, this.contentHeight);
		label.setStyle(color, style, size);
		this.cursorX += label.boundsWidth;
		if(this.lineHeight < label.boundsHeight) {
			this.lineHeight = label.boundsHeight;
		}

		this.addElement(label);
	}

	/**
	 * True when an earlier page exists in history; this picks soft key 9 for back instead of 4.
	 */
	private boolean hasPreviousPage() {
		return this.historyIndex > 0;
	}

	/**
	 * Returns the position of the first element with that tagIndex, or -1; a tagIndex of -1 (an
	 * unlinked rule) matches any element with that value.
	 */
	private int findIndexById(int tagIndex) {
		for(int i = 0; i < this.elements.size(); ++i) {
			if(((MenuItem)this.elements.elementAt(i)).tagIndex == tagIndex) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * True only while an input has focus and is still the selected element; every TextItem cast on
	 * focusedElementIndex is guarded by this.
	 */
	private boolean isInputFocused() {
		return this.focusedElementIndex >= 0 && this.focusedElementIndex == this.selectedElementIndex;
	}

	/**
	 * Handles direction 1 (next linked line) and direction 3 (next link), mirroring selectPrevious.
	 * The selection moves only when the target line is within the window.
	 */
	private void selectNext(int direction) {
		if(this.isInputFocused()) {
			((TextItem)this.elements.elementAt(this.focusedElementIndex)).selected = false;
		}

		int target = this.findNeighbor(direction);
		int current = this.findNeighbor(5);
		if(target != -1) {
			if(direction == 1 && target <= this.scrollEndLine) {
				BrowserScreen.selectedIndex = this.findElementIndex(target);
				this.selectedElementIndex = this.findIndexById(BrowserScreen.selectedIndex);
			}
			else if(direction == 3 && target <= this.scrollEndLine && BrowserScreen.selectedIndex < this.links.size()) {
				++BrowserScreen.selectedIndex;
				this.selectedElementIndex = this.findIndexById(BrowserScreen.selectedIndex);
			}
		}

		int middle = this.scrollStartLine + (this.scrollEndLine - this.scrollStartLine) / 2 + 1;
		// Scrolls down only while content remains below the viewport.
		if(this.contentHeight - this.scrollOffset >= this.viewportHeight) {
			boolean scroll;
			if(target == -1) {
				scroll = true;
			}
			else if(direction == 1 && current >= middle) {
				scroll = true;
			}
			else if(direction == 3 && current < target && current >= middle) {
				scroll = true;
			}
			else if(BrowserScreen.getCell(target, 0) > this.scrollOffset + this.viewportHeight) {
				scroll = true;
			}
			else {
				scroll = false;
			}

			if(scroll) {
				++this.scrollStartLine;
				// The end line stops at lineIndex, the last laid-out line, while the start line
				// keeps advancing.
				if(this.scrollEndLine < this.lineIndex) {
					++this.scrollEndLine;
				}

				this.updateScroll();
			}
		}

		this.updateFocus();
	}

	/**
	 * Every element draws at posY + topMargin. With defaultPadding 22 and a start line whose top
	 * is 40, topMargin is -18, so that line draws at y 22, just under the title.
	 */
	private void updateScroll() {
		this.scrollOffset = BrowserScreen.getCell(this.scrollStartLine, 0);
		MenuItem.topMargin = MenuItem.defaultPadding - this.scrollOffset;
	}

	/**
	 * If the selected element is an input (type 1), it becomes focused and regains its toggled
	 * state. Otherwise cursorSelected clears, and isInputFocused turns false because the indices now
	 * differ.
	 */
	private void updateFocus() {
		if(this.selectedElementIndex != -1) {
			MenuItem item = (MenuItem)this.elements.elementAt(this.selectedElementIndex);
			if(item.type != 1) {
				this.cursorSelected = false;
				return;
			}

			this.focusedElementIndex = this.selectedElementIndex;
			if(this.cursorSelected) {
				((TextItem)item).selected = true;
			}
		}
	}

	public final void reset() {
		this.cursorX = 5;
		this.contentHeight = 0;
		this.scrollOffset = 0;
		MenuItem.topMargin = MenuItem.defaultPadding - this.scrollOffset;
		this.lineIndex = 0;
		this.focusedElementIndex = -1;
		this.selectedElementIndex = -1;
		BrowserScreen.selectedIndex = -1;
		this.scrollStartLine = 0;
		this.scrollEndLine = 0;
		this.scrollVisible = false;
		this.softKey1Set = false;
		this.softKey2Set = false;
		this.lineHeight = 0;
		this.elements.removeAllElements();
		this.links.removeAllElements();
		BrowserScreen.pageCache.clear();
	}

	/**
	 * The id attribute is a 1-based index into GameScreen.images. A missing or out-of-range id
	 * falls back to errorImage with imageId -1. An image that would pass maxWidth starts a new
	 * line first, and align and valign default to 1 and 2.
	 */
	public final void addImage(Hashtable attributes) {
		String href = RequestController.getString(attributes, "href");
		boolean hasLink = href.length() > 0;
		int id = RequestController.getInt(attributes, "id", -1);
		Image image;
		int imageId;
		if((GameScreen.images.size() > 0) && (id > 0) && (id <= GameScreen.images.size())) {
			image = (Image)GameScreen.images.elementAt(id - 1);
			imageId = id;
		}
		else {
			image = BrowserScreen.errorImage;
			imageId = -1;
		}

		int width = image.getWidth();
		int height = image.getHeight();
		ImageItem item = new ImageItem(this.lineIndex, hasLink, this.links.size());
		if(width + this.cursorX > this.maxWidth) {
			this.newLine();
		}

		if(height > this.lineHeight) {
			this.lineHeight = height;
		}

		item.setBounds(this.cursorX, this.contentHeight, width, height);
		item.setImage(imageId, RequestController.getInt(attributes, "align", 1), RequestController.getInt(attributes, "valign", 2));
		this.cursorX += width;
		this.addElement(item);
		// The link is added after the element, so the element's tagIndex equals this link's index.
		if(hasLink) {
			this.addLink(href, RequestController.getString(attributes, "cache"), RequestController.getString(attributes, "addField"));
		}
	}

	/**
	 * The current line's top is pushed before contentHeight grows, which keeps pageCache[i] equal
	 * to line i's top. The next line starts at lineSpacing - 2, so with lineSpacing 16 an empty
	 * line still takes 14 + 1 = 15 pixels.
	 */
	public final void newLine() {
		this.cursorX = 5;
		BrowserScreen.pageCache.push(this.contentHeight);
		this.contentHeight += this.lineHeight + 1;
		this.lineHeight = -2 + GameScreen.lineSpacing;
		++this.lineIndex;
	}

	@Override
	public final void onAction(int mode) {
		this.uniqueScore = mode;
		this.menuOpen = true;
		switch(mode) {
			case 0:
				this.showCenteredMessage("Thời gian chơi sau một tháng phải đăng ký, vui lòng đăng nhập!");
				this.setState((byte)6, (byte)4);
				return;
			case 1:
				this.setState((byte)5, (byte)4);
				// Set to -1 so the next loaded page becomes history entry 0.
				this.historyIndex = -1;
				this.cursorSelected = false;
				this.scrollVisible = false;
				this.focusedElementIndex = -1;
				this.selectedElementIndex = -1;
				return;
			default:
				return;
		}
	}

	/**
	 * Builds a fake page of blank-line tags followed by one text tag and passes it to
	 * manager.handleResponses, as for received data. A null text is replaced by a fixed notice.
	 */
	public final void showCenteredMessage(String text) {
		if(text == null) {
			text = "Không có dữ liệu";
		}

		// Division binds before the shift. With a content height of 188 and lineSpacing 16, this
		// gives (188 / 16) >> 1 = 5 rows to the middle.
		int middleLine = (GameScreen.screenHeight - this.bottomBarHeight) / GameScreen.lineSpacing >> 1;
		int textWidth = GameScreen.font.stringWidth(text);
		int space = 8;
		int blankLines;
		if(textWidth > GameScreen.screenWidth) {
			// Wide text wraps onto 1 + textWidth / screenWidth lines, and half of that is taken
			// off the blank rows. With textWidth 400 and screenWidth 176, this gives 3 / 2 = 1, so
			// 4 blank lines.
			int lines = middleLine - (1 + textWidth / GameScreen.screenWidth) / 2;
			if(lines < 0) {
				blankLines = 0;
			}
			else {
				blankLines = lines;
			}
		}
		else {
			// Addition binds before the shift, so this is (screenWidth - textWidth - 10) / 2. For
			// 176 and 100, that gives a 33 pixel indent.
			space = -10 + (GameScreen.screenWidth - textWidth) >> 1;
			blankLines = middleLine;
		}

		if(space < 0) {
			space = 0;
		}

		// blank lines first so the message ends up vertically centered
		Hashtable[] tags = new Hashtable[blankLines + 1];
		for(int i = 0; i < blankLines; ++i) {
			tags[i] = new Hashtable();
			tags[i].put("type", MenuItem.TAG_NAMES[4]);
		}

		tags[tags.length - 1] = new Hashtable();
		tags[tags.length - 1].put("type", MenuItem.TAG_NAMES[0]);
		tags[tags.length - 1].put("value", text);
		tags[tags.length - 1].put("space", String.valueOf(space));
		this.manager.handleResponses(tags);
	}

	/**
	 * lv 0 adds a one-line link label that moves to a new line when it doesn't fit but is never
	 * split. lv 1 and 2 fill soft key label slots 10 and 11 and record their links. Other levels
	 * are ignored.
	 */
	public final void addTextOrSoftKey(Hashtable attributes) {
		String href = RequestController.getString(attributes, "href");
		RequestController.getString(attributes, "name");
		String value = RequestController.getString(attributes, "value");
		int level = RequestController.getInt(attributes, "lv", 0);
		switch(level) {
			case 0: {
				LabelItem item = new LabelItem(this.lineIndex, this.links.size());
				int width = GameScreen.font.stringWidth(value);
				item.setText(value);
				if(width + this.cursorX > this.maxWidth) {
					this.newLine();
				}

				item.setBounds(this.cursorX, this.contentHeight, width, GameScreen.lineSpacing);
				this.cursorX += width;
				if(item.boundsHeight > this.lineHeight) {
					this.lineHeight = item.boundsHeight;
				}

				this.addElement(item);
				// Registered even when href is empty, so every lv 0 label takes a slot in links.
				this.addLink(href, RequestController.getString(attributes, "cache"), RequestController.getString(attributes, "addField"));
				return;
			}
			case 1:
				// Slots 10 and 11 match the key values that onPageLoaded passes to setState when
				// these flags are set.
				GameScreen.softkeyLabels[10] = value;
				this.softKey1Set = true;
				this.addSoftKeyLink(href, RequestController.getString(attributes, "cache"), RequestController.getString(attributes, "addField"), level);
				return;
			case 2:
				this.softKey2Set = true;
				GameScreen.softkeyLabels[11] = value;
				this.addSoftKeyLink(href, RequestController.getString(attributes, "cache"), RequestController.getString(attributes, "addField"), level);
				return;
			default:
				return;
		}
	}

	@Override
	public final void paintContent(Graphics graphics) {
		graphics.setFont(GameScreen.font);
		this.drawTopBar(graphics, 0, GameScreen.screenWidth, this.titleHeight);
		if(this.elements.size() > 0) {
			graphics.setClip(0, this.titleHeight, GameScreen.screenWidth, this.viewportHeight);
			for(int i = 0; i < this.elements.size(); ++i) {
				((MenuItem)this.elements.elementAt(i)).paint(graphics);
			}

			if(this.isInputFocused()) {
				TextItem input = (TextItem)this.elements.elementAt(this.focusedElementIndex);
				if(input.selected && input.kind == 0) {
					input.paintEditor(graphics);
				}
			}

			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}

		if(graphics.getFont() != GameScreen.font) {
			graphics.setFont(GameScreen.font);
		}

		if(this.scrollVisible) {
			graphics.setClip(this.scrollBarX, this.scrollBarY, this.scrollBarWidth, this.scrollBarHeight);
			// Scaled by 10000 to keep integer precision. For offset 100, content 500, viewport
			// 188, bar 186 and thumb 70: 10000 * 100 / 312 = 3205, and 3205 * 116 / 10000 = 37.
			// scrollVisible is set only when contentHeight exceeds viewportHeight, so the divisor
			// is positive.
			int thumbOffset = 10000 * this.scrollOffset / (this.contentHeight - this.viewportHeight) * (this.scrollBarHeight - this.scrollThumbHeight) / 10000;
			graphics.setColor(464686);
			graphics.fillRect(this.scrollBarX, this.scrollBarY, this.scrollBarWidth, this.scrollBarHeight);
			graphics.setColor(1657987);
			graphics.drawRect(this.scrollBarX, this.scrollBarY, this.scrollBarWidth, this.scrollBarHeight);
			graphics.setColor(1587307);
			graphics.fillRect(2 + this.scrollBarX, thumbOffset + (1 + this.scrollBarY), this.scrollThumbWidth, this.scrollThumbHeight);
			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}

		// The options menu sits just above the bottom bar. Its width comes from the first entry's
		// text plus 20, and every row uses the same left x, centred on that first entry's width.
		if(this.optionsMenuOpen) {
			int menuHeight = 6 + GameScreen.lineSpacing * this.menuItems.length;
			int menuY = GameScreen.screenHeight - this.bottomBarHeight - menuHeight;
			int textWidth = GameScreen.font.stringWidth(this.menuItems[0]);
			int menuWidth = textWidth + 20;
			graphics.setColor(this.menuFillColor);
			graphics.fillRect(1, menuY, menuWidth, menuHeight);
			graphics.setColor(534079);
			graphics.drawRect(1, menuY, menuWidth - 1, menuHeight - 1);
			graphics.setColor(this.innerBorderColor);
			graphics.drawRect(2, menuY + 1, menuWidth - 3, menuHeight - 3);
			graphics.setColor(1991325);
			graphics.drawRect(2, menuY + 1, menuWidth - 3, menuHeight - 3);
			for(int i = 0; i < this.menuItems.length; ++i) {
				if(i == this.menuIndex) {
					GameScreen.drawGradient(graphics, 4, menuY + 2 + i * GameScreen.lineSpacing, menuWidth - 7, GameScreen.lineSpacing, this.rowGradient);
					graphics.setColor(this.menuHighlightColor);
				}
				else {
					graphics.setColor(this.menuTextColor);
				}

				// "forward" is greyed out when there is no newer page in the history
				if(i == 2 && !(this.historyIndex < this.history.size() - 1)) {
					graphics.setColor(9803157);
				}

				graphics.drawString(this.menuItems[i], 1 + (menuWidth - textWidth >> 1), menuY + 3 + i * GameScreen.lineSpacing, 20);
			}
		}
	}

	/**
	 * Only in browse mode. A fresh, non-cached page first drops any forward entries and is then
	 * appended. A full history drops its oldest entry: at size 5 with index 4, entry 0 goes and
	 * index 4 again names the newest page.
	 */
	public final void onPageLoaded(Hashtable[] responses) {
		if(this.uniqueScore == 1) {
			if((responses != null) && (responses.length > 0) && (!this.pageRequest.useCache)) {
				ResponseBatch batch = new ResponseBatch(responses);
				int size = this.history.size();
				if(this.historyIndex != size - 1) {
					for(int i = size - 1; i > this.historyIndex; --i) {
						this.history.removeElementAt(i);
					}
				}

				if(this.history.size() < 5) {
					++this.historyIndex;
					this.history.addElement(batch);
				}
				else {
					this.history.removeElementAt(0);
					this.history.addElement(batch);
				}
			}

			// Soft keys come from the page when it defined them. Otherwise the left key is 5, and
			// the right key is 9 when there is a page to go back to, or 4.
			byte leftKey;
			if(this.softKey1Set) {
				leftKey = 10;
			}
			else {
				leftKey = 5;
			}

			byte rightKey;
			if(this.softKey2Set) {
				rightKey = 11;
			}
			else if(this.hasPreviousPage()) {
				rightKey = 9;
			}
			else {
				rightKey = 4;
			}

			this.setState(leftKey, rightKey);
		}
	}

	/**
	 * Splits names with TextUtil.splitByAmpersand and returns an array in the same order, matching
	 * each input (type 1) by getName. Slots with no matching input stay null, and the scan stops
	 * once found reaches the array length.
	 */
	public final TextItem[] findInputsByName(String names) {
		String[] nameList = TextUtil.splitByAmpersand(names);
		TextItem[] inputs = new TextItem[nameList.length];
		int found = 0;
		for(int i = 0; i < this.elements.size(); ++i) {
			MenuItem item = (MenuItem)this.elements.elementAt(i);
			if(item.type == 1) {
				TextItem input = (TextItem)item;
				for(int j = 0; j < nameList.length; ++j) {
					if(input.getName().equals(nameList[j])) {
						inputs[j] = input;
						++found;
						break;
					}
				}

				if(found == inputs.length) {
					return inputs;
				}
			}
		}

		return inputs;
	}

	/**
	 * Call once after the last element. It adds the open line's height without pushing it to
	 * pageCache. The thumb is proportional to the visible share: viewport 188, content 500 and bar
	 * 186 give 10000 * 188 / 500 = 3760, then 3760 * 184 / 10000 = 69. It never falls below
	 * lineSpacing.
	 */
	public final void updateScrollRange() {
		this.contentHeight += this.lineHeight + 1;
		if(this.contentHeight > this.viewportHeight) {
			this.scrollVisible = true;
			this.scrollThumbHeight = 10000 * this.viewportHeight / this.contentHeight * (-2 + this.scrollBarHeight) / 10000;
			if(this.scrollThumbHeight < GameScreen.lineSpacing) {
				this.scrollThumbHeight = GameScreen.lineSpacing;
			}
		}
	}

	/**
	 * Replaces the page with the waiting notice before sending, so the notice shows while the
	 * request runs.
	 */
	public final void showConnecting(int request) {
		this.showCenteredMessage("Đang kết nối... Xin vui lòng đợi trong chốc lát!");
		this.manager.sendRequest(request);
	}

	@Override
	public final void setTitle(String text) {
		this.showCenteredMessage(text);
	}

	/**
	 * len defaults to 20, size (the width) to 0 and lv to 1. imp picks a constraints value for
	 * TextItem, and any unknown imp gives 0. An empty link is registered so the input takes a
	 * selection slot like any link.
	 */
	public final void addInput(Hashtable attributes) {
		String name = RequestController.getString(attributes, "name");
		String prompt = RequestController.getString(attributes, "prompt");
		int maxLength = RequestController.getInt(attributes, "len", 20);
		int width = RequestController.getInt(attributes, "size", 0);
		int inputMode = RequestController.getInt(attributes, "imp", 0);
		int constraints = 0;
		switch(inputMode) {
			case 1:
				constraints = TextField.NUMERIC;
				break;
			case 2:
				constraints = TextField.PASSWORD;
				break;
			case 3:
				constraints = TextField.DECIMAL;
				break;
			case 4:
				constraints = TextField.PHONENUMBER;
				break;
			case 5:
				constraints = TextField.EMAILADDR;
				break;
			case 6:
				constraints = TextField.URL;
				break;
			case 7:
				constraints = TextField.UNEDITABLE;
				break;
			default:
				break;
		}

		int level = RequestController.getInt(attributes, "lv", 1);
		TextItem item = new TextItem(this.lineIndex, this.links.size(), constraints, maxLength, level, this.handler);
		if(width + this.cursorX > this.maxWidth) {
			this.newLine();
		}

		item.setBounds(this.cursorX, this.contentHeight, width, GameScreen.lineSpacing);
		item.setHints(prompt, name);
		this.cursorX += width;
		if(item.boundsHeight > this.lineHeight) {
			this.lineHeight = item.boundsHeight;
		}

		this.addElement(item);
		this.addLink("", "", "");
		// For the page's first link, addLink has just set selectedIndex to 0, so this input takes
		// focus at once.
		if(this.links.size() == 1) {
			this.selectedElementIndex = this.findIndexById(BrowserScreen.selectedIndex);
			this.focusedElementIndex = this.selectedElementIndex;
		}
	}

	@Override
	public final void commandAction(Command command, Displayable displayable) {
		if(command == this.okCommand) {
			((TextItem)this.elements.elementAt(this.focusedElementIndex)).setText(this.inputBox.getString());
		}

		this.handler.display.setCurrent(this);
	}

	@Override
	public final void onExit() {
		super.clearState();
		AppContext.saveRecord(NetworkClient.encodeParams(this.handler.settings));
		BrowserScreen.errorImage = null;
		this.elements.removeAllElements();
		this.links.removeAllElements();
		BrowserScreen.pageCache.clear();
		this.elements = null;
		this.links = null;
		BrowserScreen.pageCache = null;
		this.history.removeAllElements();
		this.history = null;
		this.pageRequest = null;
		this.softKey1Link = null;
		this.softKey2Link = null;
		this.manager.cancelConnection();
	}

	/**
	 * A rule with no href gets tagIndex -1, and an empty value becomes null. The cursor jumps to
	 * maxWidth - space, so an image, input or label wider than space that follows starts a new
	 * line. color defaults to -16777216.
	 */
	public final void addRule(Hashtable attributes) {
		String value = RequestController.getString(attributes, "value");
		String href = RequestController.getString(attributes, "href");
		int space = RequestController.getInt(attributes, "space", 0);
		int height = RequestController.getInt(attributes, "height", 0);
		int color = RequestController.getInt(attributes, "color", -16777216);
		boolean hasLink = false;
		if(href.length() > 0) {
			hasLink = true;
		}

		if(value.length() <= 0) {
			value = null;
		}

		Divider divider = new Divider(this.lineIndex, hasLink, ((!hasLink) ? -1 : this.links.size()));
		divider.setContent(value, space, height, color);
		divider.posY = this.contentHeight;
		this.cursorX = this.maxWidth - space;
		if(height > this.lineHeight) {
			this.lineHeight = height;
		}

		this.addElement(divider);
		if(hasLink) {
			this.addLink(href, RequestController.getString(attributes, "cache"), RequestController.getString(attributes, "addField"));
		}
	}

	@Override
	protected final void updateState() {
		// 9 is both the right key while the menu is open and the back key on a page with history.
		byte rightKey = 9;
		switch(this.uniqueScore) {
			case 0:
				switch(this.keyCode) {
					case -507:
						if(this.rightLabel == 4) {
							this.showMessage("Bạn có chắc chắn muốn thoát khỏi trò chơi?");
						}
						return;
					case -506:
						if(this.leftLabel == 6) {
							this.showConnecting(this.handler.lastResult);
							this.onAction(1);
						}
						return;
					default:
						return;
				}
			case 1:
				if(this.optionsMenuOpen) {
					switch(this.keyCode) {
						case -507:
							this.optionsMenuOpen = false;
							this.setState(this.prevLeftLabel, this.prevRightLabel);
							return;
						case -506:
						case -505:
							this.optionsMenuOpen = false;
							switch(this.menuIndex) {
								case 0:
									this.setState(this.prevLeftLabel, this.prevRightLabel);
									this.manager.sendRequest(10);
									return;
								case 1:
									this.setState(this.prevLeftLabel, this.prevRightLabel);
									this.manager.dispatch(this.pageRequest, null);
									return;
								// Forward replays the next stored batch through handleResponses
								// without a request and sets soft keys the same way onPageLoaded
								// does.
								case 2:
									if(this.historyIndex < this.history.size() - 1) {
										++this.historyIndex;
										ResponseBatch batch = (ResponseBatch)this.history.elementAt(this.historyIndex);
										this.manager.handleResponses(batch.messages);
										byte leftKey;
										if(this.softKey1Set) {
											leftKey = 10;
										}
										else {
											leftKey = 5;
										}

										if(this.softKey2Set) {
											rightKey = 11;
										}
										else if(!this.hasPreviousPage()) {
											rightKey = 4;
										}

										this.setState(leftKey, rightKey);
									}
									return;
								case 3:
									this.setState(this.prevLeftLabel, this.prevRightLabel);
									this.manager.sendRequest(100);
									return;
								case 4:
									this.setState(this.prevLeftLabel, this.prevRightLabel);
									// When logged in, this only asks for confirmation and sets
									// exitFlag; otherwise it sends request 101.
									if(this.isLoggedIn) {
										this.showMessage("Bạn có chắc chắn muốn xóa bỏ số hiện thời không?");
										this.exitFlag = true;
										return;
									}

									this.manager.sendRequest(101);
									return;
								// Leaves the browser and shows handler.currentScreen.
								case 5:
									this.onExit();
									this.handler.display.setCurrent(this.handler.currentScreen);
									return;
								default:
									return;
							}
						case -502:
							// Wraps forward: from index 5 of 6 it goes to 0.
							this.menuIndex = (1 + this.menuIndex) % this.menuItems.length;
							return;
						case -501:
							// Wraps backward: from index 0 it gives (-1 + 6) % 6 = 5.
							this.menuIndex = (-1 + (this.menuIndex + this.menuItems.length)) % this.menuItems.length;
							return;
						default:
							return;
					}
				}

				switch(this.keyCode) {
					case -507:
						// While manager.state is 1, this key only stops a connection that is not
						// yet ready and otherwise does nothing.
						if(this.manager.state == 1) {
							if(!this.manager.ready) {
								this.manager.stopConnection();
								this.manager.state = 0;
							}
							return;
						}

						switch(this.rightLabel) {
							case 4:
								this.showMessage("Bạn có chắc chắn muốn thoát khỏi trò chơi?");
								return;
							// Back steps historyIndex down and replays that batch from memory.
							case 9:
								if(this.historyIndex > 0 && this.historyIndex < this.history.size()) {
									--this.historyIndex;
									ResponseBatch batch = (ResponseBatch)this.history.elementAt(this.historyIndex);
									this.manager.handleResponses(batch.messages);
									byte leftKey;
									if(this.softKey1Set) {
										leftKey = 10;
									}
									else {
										leftKey = 5;
									}

									if(this.softKey2Set) {
										rightKey = 11;
									}
									else if(!this.hasPreviousPage()) {
										rightKey = 4;
									}

									this.setState(leftKey, rightKey);
								}
								return;
							// Sends the page's second soft key link together with the inputs named
							// in its addField.
							case 11:
								this.manager.dispatch(this.softKey2Link, this.findInputsByName(this.softKey2Link.addField));
								this.setState(this.prevLeftLabel, this.prevRightLabel);
								return;
							default:
								return;
						}
					case -506:
						if(this.manager.state != 1) {
							switch(this.leftLabel) {
								case 5:
									// Opens the options menu, first setting entry 4's label from
									// the current login state.
									this.optionsMenuOpen = true;
									if(this.handler.settings != null && this.handler.isLoggedIn()) {
										this.isLoggedIn = true;
										this.menuItems[4] = "5. Đăng xuất";
									}
									else {
										this.isLoggedIn = false;
										this.menuItems[4] = "5. Đăng nhập";
									}

									this.setState((byte)6, rightKey);
									return;
								case 10:
									this.manager.dispatch(this.softKey1Link, this.findInputsByName(this.softKey1Link.addField));
									this.setState(this.prevLeftLabel, this.prevRightLabel);
									return;
								default:
									return;
							}
						}
						return;
					default:
						// The focused input sees the key first. -505 toggles a kind 0 input, or
						// else opens a shared TextBox, created once and set up from the input's
						// slot, mode and hint with empty text.
						if(this.isInputFocused()) {
							TextItem input = (TextItem)this.elements.elementAt(this.focusedElementIndex);
							input.handleKey(this.keyCode, this.gameAction);
							switch(this.keyCode) {
								case -505: {
									if(input.kind == 0) {
										input.selected = !input.selected;
										this.cursorSelected = input.selected;
										return;
									}

									if(this.inputBox == null) {
										this.inputBox = new TextBox("Vui lòng nhập vào", "", 16, 0);
										this.okCommand = new Command("Xác nhận", Command.OK, 1);
										this.cancelCommand = new Command("Quay lại", Command.BACK, 1);
									}

									TextItem focused = (TextItem)this.elements.elementAt(this.focusedElementIndex);
									this.inputBox.setMaxSize(focused.maxLength);
									this.inputBox.setConstraints(focused.constraints);
									this.inputBox.setTitle(focused.getHint());
									this.inputBox.setString("");
									this.inputBox.addCommand(this.okCommand);
									this.inputBox.addCommand(this.cancelCommand);
									this.inputBox.setCommandListener(this);
									this.handler.display.setCurrent(this.inputBox);
									return;
								}
								case -504:
									// Moving to another link is blocked while the input's symbol
									// panel is open or the input is toggled, and moving to another
									// line only while its symbol panel is open.
									if(!input.isSymbolPanelOpen() && !this.cursorSelected) {
										this.selectNext(3);
									}
									return;
								case -503:
									if(!input.isSymbolPanelOpen() && !this.cursorSelected) {
										this.selectPrevious(2);
									}
									return;
								case -502:
									if(!input.isSymbolPanelOpen()) {
										this.selectNext(1);
									}
									return;
								case -501:
									if(!input.isSymbolPanelOpen()) {
										this.selectPrevious(0);
									}
									return;
								default:
									return;
							}
						}

						switch(this.keyCode) {
							case -505:
								if(this.links.size() > 0) {
									// selectedIndex indexes links directly, and the input values
									// sent with the link are those named in its addField.
									RequestParams link = (RequestParams)this.links.elementAt(BrowserScreen.selectedIndex);
									TextItem[] inputs = this.findInputsByName(link.addField);
									this.manager.dispatch(link, inputs);
								}
								return;
							case -504:
								this.selectNext(3);
								return;
							case -503:
								this.selectPrevious(2);
								return;
							case -502:
								this.selectNext(1);
								return;
							case -501:
								this.selectPrevious(0);
								return;
							default:
								return;
						}
				}
			default:
				return;
		}
	}

	/**
	 * Uses the default font unless size or style is given. Style 1 to 7 passes through (otherwise
	 * 0), and size 1, 2 and anything else map to Font.SIZE_LARGE, SIZE_MEDIUM and SIZE_SMALL. Text
	 * that doesn't fit is split across lines. Every piece shares one tagIndex, so a single link,
	 * added at the end, covers all of them.
	 */
	public final void addStyledText(Hashtable attributes) {
		String value = RequestController.getString(attributes, "value");
		String href = RequestController.getString(attributes, "href");
		boolean hasLink = false;
		if(href.length() > 0) {
			hasLink = true;
		}

		// Width left on the current line; with maxWidth 169 and cursorX 120, this is 49 pixels.
		int remaining = this.maxWidth - this.cursorX;
		int size = RequestController.getInt(attributes, "size", -1);
		int style = RequestController.getInt(attributes, "style", -1);
		Font textFont;
		if(size < 0 && style < 0) {
			textFont = GameScreen.font;
		}
		else {
			int fontStyle;
			switch(style) {
				case 1:
					fontStyle = 1;
					break;
				case 2:
					fontStyle = 2;
					break;
				case 3:
					fontStyle = 3;
					break;
				case 4:
					fontStyle = 4;
					break;
				case 5:
					fontStyle = 5;
					break;
				case 6:
					fontStyle = 6;
					break;
				case 7:
					fontStyle = 7;
					break;
				default:
					fontStyle = 0;
					break;
			}

			int fontSize;
			switch(size) {
				case 1:
					fontSize = Font.SIZE_LARGE;
					break;
				case 2:
					fontSize = Font.SIZE_MEDIUM;
					break;
				default:
					fontSize = Font.SIZE_SMALL;
					break;
			}

			textFont = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
		}

		int color = RequestController.getInt(attributes, "color", -16777216);
		int textWidth = textFont.stringWidth(value);
		int space = RequestController.getInt(attributes, "space", 0);
		if(textWidth <= remaining) {
			this.addTextElement(value, hasLink, color, textFont.getStyle(), textFont.getSize(), space);
		}
		else {
			// fill the rest of the current line before wrapping
			if(this.cursorX != 5) {
				String head = TextUtil.truncateToWidth(value, remaining, textFont);
				this.addTextElement(head, hasLink, color, textFont.getStyle(), textFont.getSize(), space);
				value = value.substring(head.length(), value.length());
			}

			// Wrapped lines start at x 5, so their width is maxWidth - 5.
			String[] lines = TextUtil.wrapText(value, textFont, -5 + this.maxWidth);
			for(int i = 0; i < lines.length; ++i) {
				this.newLine();
				this.addTextElement(lines[i], hasLink, color, textFont.getStyle(), textFont.getSize(), space);
			}
		}

		if(hasLink) {
			this.addLink(href, RequestController.getString(attributes, "cache"), RequestController.getString(attributes, "addField"));
		}
	}

	@Override
	public final void pollTasks() {
		if(this.initialized) {
			return;
		}

		super.initLayout();
		this.focusedElementIndex = -1;
		this.selectedElementIndex = -1;
		this.elements = new Vector();
		this.links = new Vector();
		this.history = new Vector();
		GameScreen.images = new Vector();
		BrowserScreen.pageCache = new IntStack();
		this.scrollBarWidth = 5;
		this.scrollBarX = GameScreen.screenWidth - this.scrollBarWidth - 1;
		this.scrollBarY = this.titleHeight + 1;
		this.scrollBarHeight = GameScreen.screenHeight - this.titleHeight - this.bottomBarHeight - 2;
		this.scrollThumbWidth = this.scrollBarWidth - 2;
		this.scrollThumbHeight = 0;
		this.maxWidth = GameScreen.screenWidth - this.scrollBarWidth - 2;
		// The visible content area lies between the title and the bottom bar, and elements start 2
		// pixels below the title.
		this.viewportHeight = GameScreen.screenHeight - this.titleHeight - this.bottomBarHeight;
		MenuItem.defaultPadding = this.titleHeight + 2;
		try {
			// If loading fails, the stack trace is printed and errorImage stays unset.
			BrowserScreen.errorImage = Image.createImage("/com/tencent/mbox/error.png");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		this.initialized = true;
		this.isLoggedIn = false;
	}
}
