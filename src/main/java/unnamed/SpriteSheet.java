/*
 * Holds one animation sheet read from a stream and draws its frames from parts stored on palette
 * sprite pages. Each slot has counts[s] frames, stored as pairs of shorts in words starting at
 * startIndex[s]. The first short packs a tick length in bits 10 to 14 and a part-list index in
 * bits 0 to 9; the second packs four 4-bit fields. drawWithMask chooses, for each source page, its
 * default or an alternate id from a mask; drawParts then decodes each part, loads missing pages
 * through Sprite2.loadAnimation, and draws them. A two-element state {frame, tick} is stepped by
 * advanceFrame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet
{
	private short spriteCount;
	public short[] ids;
	public short[] defaultIds;
	private short[][] frameRefs;
	public short[][] altIds;
	private short pointCount;
	private int[] points;
	private short partCount;
	private byte[] partData;
	private byte[] partSizes;
	private short[] partStart;
	private short rectCount;
	private int[] rects;
	public short slotCount;
	/**
	 * Per slot, index of a five-byte entry in records.
	 */
	private byte[] recordIndex;
	private byte[] counts;
	/**
	 * One extra entry, matching the +1 table size read from the stream.
	 */
	private short[] startIndex;
	private short wordCount;
	private short[] words;
	private short layerTotal;
	private short sequenceCount;
	private short[] sequence;
	private short recordCount;
	private short[] defaults;
	private byte[] records;
	private short[] cellIndex;
	public static PaletteSprite[] pages;
	/**
	 * Shared between all sheets and returned by getBuffer, so each call overwrites what an earlier
	 * caller received.
	 */
	private static short[] buffer1 = new short[4];
	private static short[] buffer2 = new short[4];
	
	public static SpriteSheet read(DataInputStream in) throws IOException
	{
		SpriteSheet sheet = new SpriteSheet();
		sheet.spriteCount = in.readShort();
		sheet.defaultIds = new short[sheet.spriteCount];
		sheet.ids = new short[sheet.spriteCount];
		sheet.frameRefs = new short[sheet.spriteCount][];
		sheet.altIds = new short[sheet.spriteCount][];
		for (int i = 0; i < sheet.spriteCount; i++)
		{
			sheet.defaultIds[i] = in.readShort();
			// ids start equal to defaultIds; drawWithMask rewrites them on every draw.
			sheet.ids[i] = sheet.defaultIds[i];
		}
		for(int i = 0; i < sheet.spriteCount; i++)
		{
			short frameCount = in.readShort();
			sheet.frameRefs[i] = new short[frameCount];
			for(int j = 0; j < frameCount; j++)
			{
				sheet.frameRefs[i][j] = in.readShort();
			}
		}
		for(int i = 0; i < sheet.spriteCount; i++)
		{
			byte altCount = in.readByte();
			sheet.altIds[i] = new short[altCount];
			for(int j = 0; j < altCount; j++)
			{
				sheet.altIds[i][j] = in.readShort();
			}
		}
		sheet.pointCount = in.readShort();
		sheet.points = new int[sheet.pointCount];
		for(int i = 0; i < sheet.pointCount; i++)
		{
			sheet.points[i] = in.readInt();
		}
		sheet.partCount = in.readShort();
		// Two bytes per part list: the first selects a four-short block in sequence, the second
		// one in cellIndex, as getBuffer reads them.
		sheet.partData = new byte[sheet.partCount << 1];
		in.readFully(sheet.partData);
		sheet.partSizes = new byte[sheet.partCount];
		in.readFully(sheet.partSizes);
		// For part list p, its entries in rects run from partStart[p] for partSizes[p] entries.
		sheet.partStart = new short[1 + sheet.partCount];
		for(int i = 0; i < sheet.partStart.length; i++)
		{
			sheet.partStart[i] = in.readShort();
		}
		sheet.rectCount = in.readShort();
		sheet.rects = new int[sheet.rectCount];
		for(int i = 0; i < sheet.rectCount; i++)
		{
			sheet.rects[i] = in.readInt();
		}
		sheet.slotCount = in.readShort();
		sheet.recordIndex = new byte[sheet.slotCount];
		in.readFully(sheet.recordIndex);
		sheet.counts = new byte[sheet.slotCount];
		in.readFully(sheet.counts);
		sheet.startIndex = new short[1 + sheet.slotCount];
		for(int i = 0; i < sheet.startIndex.length; i++)
		{
			sheet.startIndex[i] = in.readShort();
		}
		sheet.wordCount = in.readShort();
		sheet.words = new short[sheet.wordCount << 1];
		for(int i = 0; i < sheet.words.length; i++)
		{
			sheet.words[i] = in.readShort();
		}
		sheet.layerTotal = in.readShort();
		sheet.sequenceCount = in.readShort();
		// Both tables hold four shorts per block.
		sheet.sequence = new short[sheet.layerTotal << 2];
		sheet.cellIndex = new short[sheet.sequenceCount << 2];
		for(int i = 0; i < sheet.sequence.length; i++)
		{
			sheet.sequence[i] = in.readShort();
		}
		for(int i = 0; i < sheet.cellIndex.length; i++)
		{
			sheet.cellIndex[i] = in.readShort();
		}
		sheet.recordCount = in.readShort();
		sheet.records = new byte[sheet.recordCount * 5];
		in.readFully(sheet.records);
		// Called for its side effect of allocating a zeroed defaults mask; the returned copy is
		// unused here.
		sheet.copyDefaults();
		return sheet;
	}
	
	/**
	 * pages is static, so every sheet shares the same page cache.
	 */
	public static void setPages(PaletteSprite[] newPages)
	{
		pages = newPages;
	}
	
	public static PaletteSprite[] getPages()
	{
		return pages;
	}
	
	public final int getAnchorX(int spriteId)
	{
		// Byte 0 of the slot's five-byte record, signed, so -128 to 127; the next two getters read
		// bytes 1 and 3.
		return this.records[this.recordIndex[spriteId] * 5];
	}
	
	public final int getWidth(int spriteId)
	{
		return this.records[1 + this.recordIndex[spriteId] * 5];
	}
	
	public final int getHeight(int spriteId)
	{
		return this.records[3 + this.recordIndex[spriteId] * 5];
	}
	
	public final int getSpan(int spriteId, int frameIndex)
	{
		// >> binds tighter than &, so this is bits 10 to 14 of the first short: 0x0C05 gives 3.
		return 0x1f & this.words[this.startIndex[spriteId] + (frameIndex << 1)] >> 10;
	}
	
	public final int getGroup(int spriteId, int frameIndex)
	{
		// Bits 12 to 15 of the second short; for 0x7351, this gives 7 and the next three getters
		// give 3, 5 and 1.
		return (0xf000 & this.words[this.startIndex[spriteId] + (1 + (frameIndex << 1))]) >> 12;
	}
	
	public final int getPriority(int spriteId, int frameIndex)
	{
		return (0xf00 & this.words[this.startIndex[spriteId] + (1 + (frameIndex << 1))]) >> 8;
	}
	
	public final int getSubIndex(int spriteId, int frameIndex)
	{
		return (0xf0 & this.words[this.startIndex[spriteId] + (1 + (frameIndex << 1))]) >> 4;
	}
	
	public final int getPaletteIndex(int spriteId, int frameIndex)
	{
		return 0xf & this.words[this.startIndex[spriteId] + (1 + (frameIndex << 1))];
	}
	
	public final int getCount(int spriteId)
	{
		return this.counts[spriteId];
	}
	
	/**
	 * Sums tick lengths over all frames: lengths 3, 2 and 4 give 9.
	 */
	public final int totalTicks(int spriteId)
	{
		int total = 0;
		for(int i = 0; i < this.counts[spriteId]; i++)
		{
			total += 0x1f & this.words[this.startIndex[spriteId] + (i << 1)] >> 10;
		}
		return total;
	}
	
	/**
	 * Ticks elapsed in the cycle: with lengths 3, 2, 4 and state {2,1}, this gives 3+2+1 = 6.
	 */
	public final int sumBefore(int spriteId, short[] state)
	{
		int total = 0;
		for(int i = 0; i < state[0]; i++)
		{
			total += 0x1f & this.words[this.startIndex[spriteId] + (i << 1)] >> 10;
		}
		return total + state[1];
	}
	
	/**
	 * Drawing and the frame getters read the dropped tables, so this belongs only after the
	 * sheet's last use.
	 */
	public final void release()
	{
		this.points = null;
		this.partData = null;
		this.partSizes = null;
		this.rects = null;
		this.recordIndex = null;
		this.counts = null;
		this.words = null;
		this.sequence = null;
		this.cellIndex = null;
		this.records = null;
	}
	
	public final void draw(Graphics g, int spriteId, short[] state)
	{
		// Fixed position 160,120 with the default mask; the state is not advanced.
		drawWithMask(g, spriteId, state[0], 160, 120, false, null, false);
	}
	
	public final void drawAt(Graphics g, int spriteId, short[] state, int x, int y)
	{
		drawWithMask(g, spriteId, state[0], x, y, false, this.defaults, false);
		// Advances after drawing, so each call shows the current frame and moves one tick.
		advanceFrame((short)spriteId, state);
	}
	
	public final void advanceFrame(short spriteId, short[] state)
	{
		state[1] += 1;
		// With lengths 3 and 2, state {0,2} becomes {1,0}; past the last frame, it wraps to frame
		// 0. A length of 0 advances on every call.
		if(state[1] >= (0x1f & this.words[this.startIndex[spriteId] + (state[0] << 1)] >> 10))
		{
			state[1] = 0;
			state[0] += 1;
			if(state[0] >= this.counts[spriteId])
			{
				state[0] = 0;
			}
		}
	}
	
	/**
	 * Marks only default page ids, not alternates.
	 */
	public final void markUsed(long[] markerBits)
	{
		for(int i = 0; i < this.defaultIds.length; i++)
		{
			markerBits[this.defaultIds[i] / 64] |= 1L << this.defaultIds[i] % 64;
		}
	}
	
	public final boolean hasPart(int spriteId, int frameIndex)
	{
		// True when any of the four 4-bit fields is nonzero.
		if(this.words[this.startIndex[spriteId] + (1 + (frameIndex << 1))] != 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a fresh copy so a caller can edit its own mask without changing the shared defaults.
	 */
	public final short[] copyDefaults()
	{
		if(this.defaults == null)
		{
			this.defaults = new short[this.spriteCount];
		}
		short[] copy = new short[this.spriteCount];
		System.arraycopy(this.defaults, 0, copy, 0, this.spriteCount);
		return copy;
	}
	
	public final int[] drawFrame(Graphics g, int spriteId, int frameIndex, int x, int y, boolean flipHorizontal)
	{
		return drawWithMask(g, spriteId, frameIndex, x, y, flipHorizontal, this.defaults, false);
	}
	
	public final int[] drawParts(Graphics g, int spriteId, int frameIndex, int x, int y, boolean flipHorizontal, boolean returnPositions)
	{
		// Low 10 bits of the frame's first short choose the part list.
		int partList = 0x3ff & this.words[this.startIndex[spriteId] + (frameIndex << 1)];
		int[] partPositions = null;
		if(returnPositions)
		{
			partPositions = new int[this.partSizes[partList] << 1];
		}
		for(int i = 0; i < this.partSizes[partList]; i++)
		{
			// Bits 28 to 30 give the transform, bits 18 to 27 the point index, bits 9 to 17 the x
			// offset and bits 0 to 8 the y offset.
			int packedPartData = this.rects[i + this.partStart[partList]];
			int pointIndex = (0x3ff & packedPartData >> 18);
			int offsetX = (0x1ff & packedPartData >> 9);
			int offsetY = (0x1ff & packedPartData);
			int transform = (7 & packedPartData >> 28);
			// Sign-extends the 9-bit offsets: 0x1FF becomes -1 and 0x100 becomes -256.
			if ((offsetX & 0x100) != 0)
			{
				offsetX |= 0xfffffe00;
			}
			if ((offsetY & 0x100) != 0)
			{
				offsetY |= 0xfffffe00;
			}
			// High half is the source page's default id; low half is the rect within that page.
			int sourceId = (0xffff & this.points[pointIndex] >> 16);
			int packedRect = (0xffff & this.points[pointIndex]);
			int pageIndex = 0;
			// Finds the page slot whose default id matches, which then gives the currently chosen
			// id in ids.
			for(; pageIndex < this.spriteCount && this.defaultIds[pageIndex] != sourceId; pageIndex++) {}
			if(pages[this.ids[pageIndex]] == null)
			{
				Sprite2.loadAnimation(this.ids[pageIndex]);
				// When the chosen page loads without offsets, the default page is loaded, copied
				// into it and dropped from the cache.
				if(!pages[this.ids[pageIndex]].hasOffsets)
				{
					Sprite2.loadAnimation(this.defaultIds[pageIndex]);
					pages[this.ids[pageIndex]].copyFrom(pages[this.defaultIds[pageIndex]], 0);
					pages[this.defaultIds[pageIndex]] = null;
				}
			}
			PaletteSprite page = pages[this.ids[pageIndex]];
			int drawOffsetX;
			if(flipHorizontal)
			{
				if(transform == 0)
				{
					transform = 4;
				}
				else if(transform == 4)
				{
					transform = 0;
				}
				else if(transform == 2)
				{
					transform = 5;
				}
				else if(transform == 5)
				{
					transform = 2;
				}
				else if(transform == 1)
				{
					transform = 6;
				}
				else if(transform == 3)
				{
					transform = 7;
				}
				if(transform == 6 || transform == 7)
				{
					// For transforms 6 and 7, page.getHeight is subtracted instead of getWidth; otherwise
					// offsetX 10 with getWidth 16 gives -26.
					drawOffsetX = -offsetX - page.getHeight(packedRect);
				}
				else
				{
					drawOffsetX = -offsetX - page.getWidth(packedRect);
				}
			}
			else
			{
				drawOffsetX = offsetX;
			}
			page.draw(g, packedRect, x + drawOffsetX, y + offsetY, transform);
			if(returnPositions)
			{
				// Stored as x,y pairs, one pair per part.
				partPositions[i << 1] = x + drawOffsetX;
				partPositions[1 + (i << 1)] = y + offsetY;
			}
		}
		if(returnPositions)
		{
			return partPositions;
		}
		return null;
	}
	
	public final int[] drawWithMask(Graphics g, int spriteId, int frameIndex, int x, int y, boolean flipHorizontal, short[] mask, boolean returnPositions)
	{
		if(mask == null)
		{
			mask = this.defaults;
		}
		for(int i = 0; i < mask.length; i++)
		{
			// High byte 0 keeps the default page; n picks altIds[i][n-1], so 0x0200 picks
			// altIds[i][1]. The choice stays in ids after the call.
			int index = (0xff & mask[i] >> 8);
			if(index == 0)
			{
				this.ids[i] = this.defaultIds[i];
			}
			else
			{
				this.ids[i] = this.altIds[i][index - 1];
			}
		}
		return drawParts(g, spriteId, frameIndex, x, y, flipHorizontal, returnPositions);
	}
	
	public final short[] getBuffer(byte bufferType, int spriteId, int frameIndex)
	{
		int partList = (0x3ff & this.words[this.startIndex[spriteId] + (frameIndex << 1)]);
		switch (bufferType)
		{
			case 1:
			{
				// The first partData byte times four is the block start in sequence; case 2 uses
				// the second byte with cellIndex.
				int sequenceOffset = (0xff & this.partData[partList << 1]) << 2;
				System.arraycopy(this.sequence, sequenceOffset, buffer1, 0, 4);
				return buffer1;
			}
			case 2:
			{
				int cellOffset = (0xff & this.partData[1 + (partList << 1)]) << 2;
				System.arraycopy(this.cellIndex, cellOffset, buffer2, 0, 4);
				return buffer2;
			}
			default:
				return null;
		}
	}
}
