/*
 * Loads a tile map and the sprites its tile sets use, keeps a wrap-around offscreen buffer of the
 * tiles around the camera up to date, and copies the visible part of that buffer to the screen.
 * loadMap must run before updateView or render, because it reads the layers and lookup tables and
 * sizes the shared static buffer. updateView then redraws only the tile columns and rows that
 * scrolled into range through drawRegion. render copies the visible part of the buffer, splitting
 * the copy where the view crosses a buffer edge. The buffer, its graphics, the loaded-sprite bit
 * set and the scaling flags are static, so every instance shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

	/**
	 * Current buffer size in pixels; 0 until loadMap creates a buffer, and reset sets it back to 0
	 * so the next loadMap always creates a new one.
	 */
	private static int viewWidth = 0;
	private static int viewHeight = 0;
	private static Image buffer; // offscreen buffer
	private static Graphics graphics; // graphics of the offscreen buffer

	private static int viewStartX; // leftmost buffered tile column
	private static int viewEndX;
	private static int viewStartY; // topmost buffered tile row
	private static int viewEndY;

	/**
	 * Set by initScale; when true, camera positions are rescaled to the zoomWidth by zoomHeight
	 * range and the foreground layer is drawn by render instead of into the buffer.
	 */
	private static boolean zoomed = true;
	private static boolean wrapEnabled = true;
	private static int zoomWidth;
	private static int zoomHeight;

	private static boolean initialized = false;

	private static byte backgroundLayer = 0;

	private static byte foregroundLayer = 1;

	/**
	 * Indexed by global sprite id; only entries whose bit is set in loadedSprites are filled by
	 * loadMap.
	 */
	public static PaletteSprite[] sprites;

	// bit set of the sprites that are currently loaded
	public static long[] loadedSprites;

	/**
	 * Columns and rows needed to cover the 320 by 240 screen plus one spare; for tileWidth 24,
	 * 320/24 is 13, the remainder adds 1 and the spare adds 1, giving 15.
	 */
	private static byte visibleColumns;

	private static byte visibleRows;
	/**
	 * Map size in tiles; the four layer arrays are row-major, so the cell at (column, row) is
	 * column + row * columns.
	 */
	private int columns;
	private int rows;
	private byte tileWidth;
	private byte tileHeight;
	private short pixelWidth;
	private short pixelHeight;
	/**
	 * Tile ids per cell; -1 means empty, and other negative bytes are masked to 128..255 before
	 * lookup.
	 */
	private byte[] backgroundTiles;

	private byte[] foregroundTiles;

	private byte[] collisionTiles;

	private byte[] extraTiles;

	private short[] backgroundSpriteIds;

	private short[][] backgroundSpriteData;

	// pairs of sprite index and frame
	private byte[] backgroundFrames;

	// pairs of frame entry and transform
	private byte[] backgroundTileDefs;
	private byte backgroundSpriteCount;
	/**
	 * Map size in pixels, used as the source range when the camera is rescaled for zoom.
	 */
	private int scaledWidth;
	private int scaledHeight;
	private short[] foregroundSpriteIds;
	private short[][] foregroundSpriteData;
	private byte[] foregroundFrames;
	private byte[] foregroundTileDefs;
	private byte foregroundSpriteCount;

	/**
	 * Also refetches the buffer's Graphics, which drawRegion draws into, so it must run after
	 * every new buffer is created.
	 */
	public static void clearBuffer() {
		graphics = buffer.getGraphics();
		graphics.setColor(0x0);
		graphics.fillRect(0, 0, viewWidth, viewHeight);
	}

	public final int getTileWidth() {
		return this.tileWidth;
	}

	public final int getTileHeight() {
		return this.tileHeight;
	}

	public final int getPixelWidth() {
		return this.pixelWidth;
	}

	public final int getPixelHeight() {
		return this.pixelHeight;
	}

	/**
	 * Converts a pixel position to a cell index, clamps a negative index to 0 and returns the raw
	 * foreground byte.
	 */
	public final int getLayer1Tile(int x, int y) {
		int tileIndex = y / this.tileWidth * this.columns + x / this.tileHeight;
		if (tileIndex < 0) {
			tileIndex = 0;
		}
		return this.foregroundTiles[tileIndex];
	}

	public final void clearLayers() {
		this.backgroundTiles = null;
		this.foregroundTiles = null;
		this.collisionTiles = null;
		this.extraTiles = null;
		this.backgroundSpriteIds = null;
		this.backgroundSpriteData = null;
		this.backgroundFrames = null;
		this.backgroundTileDefs = null;
		this.foregroundSpriteIds = null;
		this.foregroundSpriteData = null;
		this.foregroundFrames = null;
		this.foregroundTileDefs = null;
	}

	/**
	 * Reads "Map/<mapIndex>.m" for the layers, the chosen background set from "Map/mi.mi" and the
	 * chosen foreground set from "Map/bi.bi". It then loads and frees sprites so that only those
	 * the two sets name stay in memory, and finally sizes the buffer. Any exception is printed and
	 * the method returns with whatever it had set so far.
	 */
	public final void loadMap(int mapIndex) {
		try {
			if (loadedSprites == null) {
				// One 64-bit word per 64 sprite ids; sprite id n maps to bit n % 64 of word n /
				// 64.
				loadedSprites = new long[(Game.spriteCount / 64) + 1];
			}

			// Rebuilt on every call from the two tile sets, then compared with loadedSprites to
			// find what changed.
			long[] required = new long[loadedSprites.length];
			long[] released = new long[loadedSprites.length];
			long[] added = new long[loadedSprites.length];
			InputStream mapStream = Game.openResource(new StringBuffer("Map/")
					.append(mapIndex).append(".m").toString());
			DataInputStream data = new DataInputStream(mapStream);
			// Width and height are read as shorts but masked to their low 8 bits, so a map is at
			// most 255 by 255 tiles.
			this.columns = 0xff & data.readShort();
			this.rows = 0xff & data.readShort();
			this.tileWidth = data.readByte();
			this.tileHeight = data.readByte();
			this.pixelWidth = (short) (this.columns * this.tileWidth);
			this.pixelHeight = (short) (this.rows * this.tileHeight);
			this.scaledWidth = (short) (this.columns * this.tileWidth);
			this.scaledHeight = (short) (this.rows * this.tileHeight);
			byte backgroundSet = data.readByte();
			byte foregroundSet = data.readByte();
			this.backgroundTiles = new byte[this.columns * this.rows];
			data.readFully(this.backgroundTiles);
			this.foregroundTiles = new byte[this.columns * this.rows];
			data.readFully(this.foregroundTiles);
			this.collisionTiles = new byte[this.columns * this.rows];
			data.readFully(this.collisionTiles);
			// The fourth layer is not in the file; it starts as all zeros and is only changed
			// through setLayerTile.
			this.extraTiles = new byte[this.collisionTiles.length];
			data.close();
			mapStream.close();

			InputStream backgroundStream = Game.openResource("Map/mi.mi");
			data = new DataInputStream(backgroundStream);
			// The first byte holds the set count minus one, followed by one int per set; each
			// value is skipped from the end of this table to reach that set.
			int[] backgroundOffsets = new int[1 + (255 & data.readByte())];

			int i;
			for (i = 0; i < backgroundOffsets.length; ++i) {
				backgroundOffsets[i] = data.readInt();
			}

			data.skipBytes(backgroundOffsets[backgroundSet]);
			this.backgroundSpriteCount = data.readByte();
			this.backgroundSpriteIds = new short[this.backgroundSpriteCount];
			this.backgroundSpriteData = new short[this.backgroundSpriteCount][];
			for (i = 0; i < this.backgroundSpriteCount; ++i) {
				this.backgroundSpriteIds[i] = data.readShort();
				// Marks each sprite the set names; for id 70 this sets bit 6 of word 1.
				required[this.backgroundSpriteIds[i] / 64] |= (1L << this.backgroundSpriteIds[i] % 64);
			}
			for (i = 0; i < this.backgroundSpriteCount; ++i) {
				short count = data.readShort();
				this.backgroundSpriteData[i] = new short[count];
				for (int j = 0; j < count; ++j) {
					this.backgroundSpriteData[i][j] = data.readShort();
				}
			}
			// The stored count is a number of pairs, so the array holds twice that many bytes.
			this.backgroundFrames = new byte[(255 & data.readByte()) << 1];
			data.readFully(this.backgroundFrames);
			this.backgroundTileDefs = new byte[(255 & data.readByte()) << 1];
			data.readFully(this.backgroundTileDefs);
			data.close();
			backgroundStream.close();

			InputStream foregroundStream = Game.openResource("Map/bi.bi");
			data = new DataInputStream(foregroundStream);
			int[] foregroundOffsets = new int[1 + (255 & data.readByte())];

			for (i = 0; i < foregroundOffsets.length; ++i) {
				foregroundOffsets[i] = data.readInt();
			}

			data.skipBytes(foregroundOffsets[foregroundSet]);
			this.foregroundSpriteCount = data.readByte();
			this.foregroundSpriteIds = new short[this.foregroundSpriteCount];
			this.foregroundSpriteData = new short[this.foregroundSpriteCount][];
			for (i = 0; i < this.foregroundSpriteCount; ++i) {
				this.foregroundSpriteIds[i] = data.readShort();
				required[this.foregroundSpriteIds[i] / 64] |= (1L << this.foregroundSpriteIds[i] % 64);
			}
			for (i = 0; i < this.foregroundSpriteCount; ++i) {
				short count = data.readShort();
				this.foregroundSpriteData[i] = new short[count];
				for (int j = 0; j < count; ++j) {
					this.foregroundSpriteData[i][j] = data.readShort();
				}
			}
			this.foregroundFrames = new byte[(255 & data.readByte()) << 1];
			data.readFully(this.foregroundFrames);
			this.foregroundTileDefs = new byte[(255 & data.readByte()) << 1];
			data.readFully(this.foregroundTileDefs);
			data.close();
			foregroundStream.close();

			// sprites no longer needed are released, newly needed ones are added
			for (i = 0; i < loadedSprites.length; ++i) {
				// For example, with loaded bits {1, 3} and required bits {3, 5}, the XOR is {1,
				// 5}, released is {1}, added is {5}, and loadedSprites ends as {3, 5}.
				released[i] = (loadedSprites[i] ^ required[i]) & loadedSprites[i];
				added[i] = (loadedSprites[i] ^ required[i]) & required[i];
				loadedSprites[i] |= added[i];
				loadedSprites[i] &= (-1L ^ released[i]);
			}

			// Released sprites are cleared before new ones load, and sprites still in use are
			// neither reloaded nor cleared.
			for (i = 0; i < Game.spriteCount; ++i) {
				if ((released[i / 64] & (1L << i % 64)) != 0L) {
					sprites[i].clear();
				}
			}

			DataInputStream spriteData = null;
			InputStream spriteStream = null;

			// Each newly needed sprite comes from its own "Map/<id>.mm" resource.
			for (i = 0; i < Game.spriteCount; ++i) {
				if ((added[i / 64] & (1L << i % 64)) != 0L) {
					spriteStream = Game.openResource(new StringBuffer("Map/").append(i)
							.append(".mm").toString());
					spriteData = new DataInputStream(spriteStream);
					sprites[i] = PaletteSprite.read(spriteData);
					spriteData.close();
					spriteStream.close();
				}
			}
			if (spriteData != null) {
				spriteData.close();
			}
			if (spriteStream != null) {
				spriteStream.close();
			}

			visibleColumns = (byte) (320 / this.tileWidth);
			visibleRows = (byte) (240 / this.tileHeight);

			if (320 % this.tileWidth != 0) {
				visibleColumns++;
			}

			if (240 % this.tileHeight != 0) {
				visibleRows++;
			}

			visibleColumns = (byte) (visibleColumns + 1);
			visibleRows = (byte) (visibleRows + 1);

			// The buffer is one tile wider and two tiles taller than the screen when the tile size
			// divides it evenly. Otherwise it is rounded up by two tiles: tileWidth 24 gives (2 +
			// 13) * 24 = 360, and tileHeight 16 gives 240 + 32 = 272.
			int bufferWidth;
			if (320 % this.tileWidth == 0) {
				bufferWidth = 320 + this.tileWidth;
			} else {
				bufferWidth = (2 + 320 / this.tileWidth) * this.tileWidth;
			}

			int bufferHeight;
			if (240 % this.tileHeight == 0) {
				bufferHeight = 240 + 2 * this.tileHeight;
			} else {
				bufferHeight = (2 + 240 / this.tileHeight) * this.tileHeight;
			}

			// The buffer is recreated when its width or height differs from the current ones;
			// otherwise the existing buffer and its contents are reused.
			if (bufferWidth != viewWidth || bufferHeight != viewHeight) {
				viewWidth = bufferWidth;
				viewHeight = bufferHeight;
				buffer = Image.createImage(viewWidth, viewHeight);
				clearBuffer();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * layerIndex 0 to 3 selects the background, foreground, collision or extra layer; any other
	 * value changes nothing.
	 */
	private void setLayerTile(byte layerIndex, byte tile, int index) {
		switch (layerIndex) {
		case 0:
			this.backgroundTiles[index] = tile;
			break;
		case 1:
			this.foregroundTiles[index] = tile;
			break;
		case 2:
			this.collisionTiles[index] = tile;
			break;
		case 3:
			this.extraTiles[index] = tile;
			break;
		}
	}

	/**
	 * Works out the range of tile columns and rows under the camera. If forceFull is set it
	 * redraws that whole range; otherwise it redraws only the strip that became newly visible
	 * since the last call. viewStartX to viewEndY record the range already held in the buffer.
	 */
	public final void updateView(int cameraX, int cameraY, boolean forceFull) {
		int startX = cameraX;
		int startY = cameraY;

		// Maps the map's pixel range onto the zoom range; with scaledWidth 640 and zoomWidth 464,
		// cameraX 320 becomes 320 * 144 / 321 = 143.
		if (zoomed) {
			startX = startX * (zoomWidth - 320) / (this.scaledWidth + 1 - 320);
			startY = startY * (zoomHeight - 240)
					/ (this.scaledHeight + 1 - 240);
		}

		// right spans the screen width rounded up to whole tiles; bottom adds one extra row.
		int left = startX / this.tileWidth;
		int right = left + (320 + (this.tileWidth - 1)) / this.tileWidth;
		int top = startY / this.tileHeight;
		int bottom = 1 + top + 240 / this.tileHeight;

		// After a full redraw the recorded range equals the new one, so the strip checks below
		// draw nothing more.
		if (forceFull) {
			drawRegion(left, top, right, bottom);
			viewStartX = left;
			viewStartY = top;
			viewEndX = right;
			viewEndY = bottom;
		}

		// Moving right draws from the old right edge plus one to the new one; moving left draws
		// from the new left edge to the old left edge minus one. Columns are handled before rows,
		// both using the new range.
		if (viewStartX != left || viewEndX != right) {
			if (viewStartX < left) {
				drawRegion(viewEndX + 1, top, right, bottom);
			} else {
				drawRegion(left, top, viewStartX - 1, bottom);
			}
			viewStartX = left;
			viewEndX = right;
		}

		if (viewStartY != top || viewEndY != bottom) {
			if (viewStartY < top) {
				drawRegion(left, viewEndY + 1, right, bottom);
			} else {
				drawRegion(left, top, right, viewStartY - 1);
			}
			viewStartY = top;
			viewEndY = bottom;
		}
	}

	/**
	 * Draws the background, and the foreground when not zoomed, for an inclusive range of cells.
	 * The range is clamped to the map first. Each cell goes to its wrapped buffer position (column
	 * * tileWidth % viewWidth, row * tileHeight % viewHeight), so the buffer works as a ring and
	 * scrolling only needs to redraw new cells.
	 */
	private void drawRegion(int startTileX, int startTileY, int endTileX,
			int endTileY) {
		int previous = 0;
		int firstColumn;
		if (startTileX < 0) {
			firstColumn = 0;
		} else {
			firstColumn = startTileX;
		}
		if (startTileY < 0) {
			startTileY = 0;
		}
		if (endTileX >= this.columns) {
			endTileX = this.columns - 1;
		}
		if (endTileY >= this.rows) {
			endTileY = this.rows - 1;
		}

		int row = startTileY;
		// drawX and drawY wrap back by the buffer size as they advance, matching the modulo used
		// here.
		int drawY = row * this.tileHeight % viewHeight;
		while (row <= endTileY) {
			int drawX = firstColumn * this.tileWidth % viewWidth;
			int column = firstColumn;
			while (column <= endTileX) {
				int cell = column + row * this.columns;
				int layer = 0;
				while (layer < 3) {
					int value;
					if (layer == 0) {
						value = this.backgroundTiles[cell];
						if (value < -1) {
							value &= 255;
						}
					} else if (layer == foregroundLayer) {
						value = this.foregroundTiles[cell];
						if (value < -1) {
							value &= 255;
						}
					} else {
						value = previous;
					}

					if (value >= 0) {
						if (layer == 0) {
							try {
								// Two-step lookup: for tile 3, tileDefs[6] gives the frame entry e
								// and tileDefs[7] the transform; then frames[2e] is the sprite id
								// and frames[2e + 1] the frame number.
								int frameEntry = (255 & this.backgroundTileDefs[value << 1]) << 1;
								byte transform = this.backgroundTileDefs[1 + (value << 1)];
								byte spriteIndex = this.backgroundFrames[frameEntry];
								int frame = 255 & this.backgroundFrames[frameEntry + 1];
								sprites[spriteIndex].draw(
										graphics,
										frame,
										drawX,
										drawY,
										transform);
								value = frameEntry + 1;
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						} else if (layer == 1 && !zoomed) {
							int frameEntry = (255 & this.foregroundTileDefs[value << 1]) << 1;
							byte transform = this.foregroundTileDefs[1 + (value << 1)];
							byte spriteIndex = this.foregroundFrames[frameEntry];
							int frame = 255 & this.foregroundFrames[frameEntry + 1];
							sprites[spriteIndex].draw(
									graphics,
									frame,
									drawX,
									drawY,
									transform);
							value = frameEntry + 1;
						}
					}
					++layer;
					previous = value;
				}
				drawX += this.tileWidth;
				if (drawX >= viewWidth) {
					drawX -= viewWidth;
				}
				++column;
			}

			drawY += this.tileHeight;
			if (drawY >= viewHeight) {
				drawY -= viewHeight;
			}
			++row;
		}
	}

	/**
	 * Returns false only when the position lies inside the map and its collision value is not 1; a
	 * position outside the map counts as blocked.
	 */
	public final boolean isBlocked(int x, int y) {
		int tileIndex = y / this.tileWidth * this.columns
				+ x / this.tileHeight;

		if (tileIndex >= 0 && tileIndex < this.backgroundTiles.length
				&& this.collisionTiles[tileIndex] != 1) {
			return false;
		}
		return true;
	}

	/**
	 * Takes a pixel position, clamps a negative cell index to 0 and returns the cell index it
	 * wrote.
	 */
	public final short setTileAt(byte layerIndex, int x, int y, byte tile) {
		int idx = y / this.tileWidth * this.columns + x / this.tileHeight;
		if (idx < 0) {
			idx = 0;
		}
		this.setLayerTile(layerIndex, tile, idx);
		return (short) idx;
	}

	/**
	 * Takes a tile column and row instead of pixels; the index is not clamped.
	 */
	public final short setTileLinear(byte layerIndex, int x, int y,
			byte tile) {
		int idx = x + y * this.columns;
		this.setLayerTile(layerIndex, tile, idx);
		return (short) idx;
	}

	/**
	 * Tests the given bits against Game.displayFlags.
	 */
	public static boolean hasFlag(byte flag) {
		return (flag & Game.displayFlags) != 0;
	}

	/**
	 * Either flag bit 2 or bit 4 selects zoomed drawing with a 464 by 320 camera range.
	 */
	public static void initScale() {
		if (hasFlag((byte) 2) || hasFlag((byte) 4)) {
			zoomed = true;
			zoomWidth = 464;
			zoomHeight = 320;
		} else {
			zoomed = false;
		}
	}

	/**
	 * Clips to the destination rectangle and draws the whole buffer shifted so that buffer point
	 * (offsetX, offsetY) lands at (dstX, dstY). Anchor 20 is TOP | LEFT. The clip is then reset to
	 * the full 320 by 240 screen.
	 */
	private static void drawBufferPart(Graphics g, int offsetX, int offsetY,
			int width, int height, int dstX, int dstY) {
		g.setClip(dstX, dstY, width, height);
		g.drawImage(buffer, dstX - offsetX, dstY - offsetY, 20);
		g.setClip(0, 0, 320, 240);
	}

	/**
	 * renderX and renderY are the buffer coordinates of the screen's top-left corner, and endX and
	 * endY those of its right and bottom edges. If endX is greater than renderX, the 320-pixel span
	 * fits without crossing the buffer edge. Otherwise it is drawn in two pieces: with viewWidth
	 * 336 and offsetX 100, endX is 84, so buffer x 100 to 336 fills screen x 0 to 236 and buffer x 0
	 * to 84 fills the remaining 84 pixels.
	 */
	public final void render(Graphics g, int offsetX, int offsetY) {
		int endX;
		int endY = 0;
		int renderX;
		int renderY;
		int scrollY;

		if (zoomed) {
			int scaledX = offsetX * (zoomWidth - 320) / (this.scaledWidth + 1 - 320);
			int scaledY = offsetY * (zoomHeight - 240) / (this.scaledHeight + 1 - 240);
			renderX = scaledX % viewWidth;
			endX = (scaledX + 320) % viewWidth;
			scrollY = scaledY;
		} else {
			renderX = offsetX % viewWidth;
			endX = (offsetX + 320) % viewWidth;
			scrollY = offsetY;
		}

		// When zoomed and scrolled to the bottom of the zoom range, renderY is fixed at zoomHeight
		// - 240 and endY stays 0.
		if (zoomed) {
			if (scrollY >= zoomHeight - 240) {
				renderY = zoomHeight - 240;
			} else {
				endY = (scrollY + 240) % viewHeight;
				renderY = scrollY;
			}
		} else {
			renderY = scrollY % viewHeight;
			endY = (scrollY + 240) % viewHeight;
		}

		// Both dimensions are handled independently, so up to four pieces are drawn when the view
		// crosses both buffer edges.
		if (wrapEnabled) {
			if (endX > renderX) {
				if (endY > renderY) {
					drawBufferPart(g, renderX, renderY, 320, 240, 0, 0);
				} else {
					drawBufferPart(g, renderX, renderY, 320, 240 - endY, 0, 0);
					drawBufferPart(g, renderX, 0, 320, endY, 0, 240 - endY);
				}
			} else if (endY > renderY) {
				drawBufferPart(g, renderX, renderY, 320 - endX, 240, 0, 0);
				drawBufferPart(g, 0, renderY, endX, 240, 320 - endX, 0);
			} else {
				drawBufferPart(g, renderX, renderY, 320 - endX, 240 - endY, 0, 0);
				drawBufferPart(g, renderX, 0, 320 - endX, endY, 0, 240 - endY);
				drawBufferPart(g, 0, renderY, endX, 240 - endY, 320 - endX, 0);
				drawBufferPart(g, 0, 0, endX, endY, 320 - endX, 240 - endY);
			}
		}

		// when zoomed, the foreground layer is drawn directly on top
		if (zoomed && wrapEnabled) {
			// Tile positions here come from the unscaled offsets, so these tiles follow the camera
			// rather than the rescaled buffer.
			short firstRow = (short) (offsetY / this.tileHeight);
			short firstColumn = (short) (offsetX / this.tileWidth);
			byte offsetInTileY = (byte) (offsetY % this.tileHeight);
			byte offsetInTileX = (byte) (offsetX % this.tileWidth);
			int visibleHeight = 240 % this.tileHeight == 0 ? 240
					: (1 + 240 / this.tileHeight) * this.tileHeight;
			// The tile count is found by shifting right by 4, so the row and column range here
			// assumes 16-pixel tiles.
			int lastRow = firstRow + (visibleHeight >> 4);

			int visibleWidth = 320 % this.tileWidth == 0 ? 320
					: (1 + 320 / this.tileWidth) * this.tileWidth;
			int lastColumn = firstColumn + (visibleWidth >> 4);

			for (int row = firstRow; row <= lastRow; row++) {
				if (row < 0) {
					continue;
				}
				if (row >= this.rows) {
					break;
				}

				for (int column = firstColumn; column <= lastColumn; column++) {
					if (column < 0) {
						continue;
					}
					if (column >= this.columns) {
						break;
					}

					int x = (column - firstColumn) * this.tileWidth - offsetInTileX;
					int y = (row - firstRow) * this.tileHeight - offsetInTileY;

					// Inside this block zoomed is always true, so the background check below never
					// draws and only the foreground is drawn.
					int tileId = this.backgroundTiles[column + row * this.columns];
					if (tileId != -1) {
						tileId &= 255;
					}

					if (!zoomed && tileId >= 0) {
						int frameEntry = (255 & this.backgroundTileDefs[tileId << 1]) << 1;
						byte transform = this.backgroundTileDefs[1 + (tileId << 1)];
						byte spriteIndex = this.backgroundFrames[frameEntry];
						int frame = 255 & this.backgroundFrames[frameEntry + 1];
						sprites[spriteIndex].draw(g, frame, x, y, transform);
					}

					tileId = this.foregroundTiles[column + row * this.columns];
					if (tileId != -1) {
						tileId &= 255;
					}
					if (tileId >= 0) {
						int frameEntry = (255 & this.foregroundTileDefs[tileId << 1]) << 1;
						byte transform = this.foregroundTileDefs[1 + (tileId << 1)];
						byte spriteIndex = this.foregroundFrames[frameEntry];
						int frame = 255 & this.foregroundFrames[frameEntry + 1];
						sprites[spriteIndex].draw(g, frame, x, y, transform);
					}
				}
			}
		}

		// Screen overlays: a solid black fill while invincible, and red or white fills on every
		// other frame while slow motion or no-clip is on.
		if (Sprite2.invincible) {
			g.setColor(0x0);
			g.setClip(0, 0, 320, 240);
			g.fillRect(0, 0, 320, 240);
		}
		if (Sprite2.slowMotion && Game.frameCounter % 2 == 0) {
			g.setColor(0xff0000);
			g.setClip(0, 0, 320, 240);
			g.fillRect(0, 0, 320, 240);
		}
		if (Sprite2.noClip && Game.frameCounter % 2 == 0) {
			g.setColor(0xffffff);
			g.setClip(0, 0, 320, 240);
			g.fillRect(0, 0, 320, 240);
		}
	}

	/**
	 * Dropping the buffer and zeroing its size makes the next loadMap create and clear a new
	 * buffer.
	 */
	public static void reset() {
		viewHeight = 0;

		viewWidth = 0;

		graphics = null;
		buffer = null;

		if (Game.screen != null) {
			buffer = null;
			graphics = null;
		}
	}
}
