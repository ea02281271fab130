/*
 * Loads selected level records from a packed asset and then only the palette sprites those levels
 * use. loadAll reads a header of counts and offset tables, sorts the requested level indices, and
 * reads each requested level with readBody while skipping the others by their byte size. It then
 * marks every sprite id named by the loaded levels in a bit set and reads only those sprites.
 * Every section is consumed in fixed order, so readBody's read order must match the stream layout
 * exactly. releaseArrays frees the large tables, keeping what findPage and markUsed need.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LevelData
{
	public short count;
	protected short[] ids;
	protected short[] order;
	protected short[] defaults;
	private short[][] refs;
	protected short[][] links;
	private short refCount;
	protected int[] offsets;
	private short pairCount;
	protected byte[] codes;
	protected byte[] flagBytes;
	protected short[] starts;
	private short entryCount;
	protected int[] tableOffsets;
	private short byteCount;
	private byte[] bytes;
	protected byte[] frameCounts;
	protected short[] actionStarts;
	private short wordCount;
	protected short[] frameWords;
	private short layerCount;
	private short flagCount;
	protected short[] layers;
	protected short[] layerEnds;
	private short rowCount;
	private byte[] data;
	public static PaletteSprite[] pages;
	
	private void readBody(DataInputStream in) throws IOException
	{
		// count sizes ids, order, refs and links, one entry per page the level uses.
		this.count = in.readShort();
		this.ids = new short[this.count];
		this.order = new short[this.count];
		this.refs = new short[this.count][];
        this.links = new short[this.count][];
        for (int i = 0; i < this.count; i++)
        {
            this.ids[i] = in.readShort();
            // order starts as a copy of ids, and findPage indexes pages through it.
            this.order[i] = this.ids[i];
        }
		for(int i = 0; i < this.count; i++)
		{
			short refLen = in.readShort();
			this.refs[i] = new short[refLen];
			for(int j = 0; j < refLen; j++)
			{
				this.refs[i][j] = in.readShort();
			}
		}
		for(int i = 0; i < this.count; i++)
		{
			// Link lists use a one-byte length, while ref lists use two bytes.
			byte linkLen = in.readByte();
			this.links[i] = new short[linkLen];
			for(int j = 0; j < linkLen; j++)
			{
				this.links[i][j] = in.readShort();
			}
		}
		this.refCount = in.readShort();
		this.offsets = new int[this.refCount];
		for(int i = 0; i < this.refCount; i++)
		{
			this.offsets[i] = in.readInt();
		}
		this.pairCount = in.readShort();
		// Two code bytes per pair; starts then holds pairCount + 1 shorts, one more than the
		// pairs.
		this.codes = new byte[this.pairCount << 1];
		in.readFully(this.codes);
		this.flagBytes = new byte[this.pairCount];
		in.readFully(this.flagBytes);
		this.starts = new short[1 + this.pairCount];
		for(int i = 0; i < this.starts.length; i++)
		{
			this.starts[i] = in.readShort();
		}
		this.entryCount = in.readShort();
		this.tableOffsets = new int[this.entryCount];
		for(int i = 0; i < this.entryCount; i++)
		{
			this.tableOffsets[i] = in.readInt();
		}
		this.byteCount = in.readShort();
		this.bytes = new byte[this.byteCount];
		in.readFully(this.bytes);
		this.frameCounts = new byte[this.byteCount];
		in.readFully(this.frameCounts);
		this.actionStarts = new short[1 + this.byteCount];
		for(int i = 0; i < this.actionStarts.length; i++)
		{
			this.actionStarts[i] = in.readShort();
		}
		this.wordCount = in.readShort();
		// Two shorts per word, four per layer and per flag entry, and five bytes per row below.
		this.frameWords = new short[this.wordCount << 1];
		for(int i = 0; i < this.frameWords.length; i++)
		{
			this.frameWords[i] = in.readShort();
		}
		this.layerCount = in.readShort();
		this.flagCount = in.readShort();
		this.layers = new short[this.layerCount << 2];
		this.layerEnds = new short[this.flagCount << 2];
		for(int i = 0; i < this.layers.length; i++)
		{
			this.layers[i] = in.readShort();
		}
		for(int i = 0; i < this.layerEnds.length; i++)
		{
			this.layerEnds[i] = in.readShort();
		}
		this.rowCount = in.readShort();
		this.data = new byte[this.rowCount * 5];
		in.readFully(this.data);
		// defaults is allocated zeroed only the first time and is kept afterwards.
		if(this.defaults == null)
		{
			this.defaults = new short[this.count];
		}
		short[] resolved = new short[this.count];
		System.arraycopy(this.defaults, 0, resolved, 0, this.count);
	}
	
	public static LevelData[] loadAll(String path, int[] requestedIds, LevelData[] levels, PaletteSprite[] paletteSprites)
	{
		// The String class only serves to locate the asset.
		DataInputStream in = new DataInputStream(AndroidAssetStream.openAsset("".getClass(), path));
		try
		{
			// One long per 64 sprites, rounded up: 64 sprites give 2 longs, 10 give 1.
			long[] referencedIds = new long[1 + paletteSprites.length / 64];
			short levelDataCount = in.readShort();
			short paletteSpriteCount = in.readShort();
			// One extra offset so the byte size of level i is offsets[i+1] - offsets[i].
			int[] levelDataOffsets = new int[levelDataCount + 1];
			for(int i = 0; i < levelDataOffsets.length; i++)
			{
				levelDataOffsets[i] = in.readInt();
			}
			// Sorting lets one forward pass over the stream meet every request in order.
			sortAscending(requestedIds);
			// Indices at or past levelDataCount are neither read nor skipped.
			for(int currentLevelIndex = 0, requestedLevelIndex = 0; currentLevelIndex < levels.length; currentLevelIndex++)
			{
				if(requestedIds.length > 0 && currentLevelIndex == requestedIds[requestedLevelIndex])
				{
					levels[currentLevelIndex] = new LevelData();
					levels[currentLevelIndex].readBody(in);
					requestedLevelIndex++;
					// The index stops at the last request so requestedIds is never overrun. With
					// requests {1,3}, it becomes 1 after level 1 and stays 1 after level 3.
					if(requestedLevelIndex >= -1 + requestedIds.length)
					{
						requestedLevelIndex = -1 + requestedIds.length;
					}
				}
				else if(currentLevelIndex < levelDataCount)
				{
					in.skipBytes(levelDataOffsets[currentLevelIndex + 1] - levelDataOffsets[currentLevelIndex]);
				}
			}
			// The sprite offset table follows all level data in the stream, so it can only be read
			// after the level loop.
			int[] paletteSpriteOffsets = new int[paletteSpriteCount + 1];
			for(int i = 0; i < paletteSpriteOffsets.length; i++)
			{
				paletteSpriteOffsets[i] = in.readInt();
			}
			for(int i = 0; i < requestedIds.length; i++)
			{
				levels[requestedIds[i]].markUsed(referencedIds);
			}
			for(int currentSpriteIndex = 0; currentSpriteIndex < paletteSprites.length && currentSpriteIndex < -1 + paletteSpriteOffsets.length; currentSpriteIndex++)
			{
				// Sprite 70 tests long 1, bit 6.
				if ((referencedIds[currentSpriteIndex / 64] & 1L << currentSpriteIndex % 64) != 0L)
				{
					paletteSprites[currentSpriteIndex] = PaletteSprite.read(in);
				}
				else
				{
					in.skipBytes(paletteSpriteOffsets[1 + currentSpriteIndex] - paletteSpriteOffsets[currentSpriteIndex]);
				}
			}
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return levels;
	}
	
	/**
	 * In-place bubble sort that moves smaller values toward the front on each pass.
	 */
	private static void sortAscending(int[] values)
	{
		for(int start = 1; start < values.length; start++)
		{
			for(int currentIndex = -1 + values.length; currentIndex >= start; currentIndex--)
			{
				if(values[currentIndex] < values[currentIndex - 1])
				{
					int previousValue = values[currentIndex - 1];
					values[currentIndex - 1] = values[currentIndex];
					values[currentIndex] = previousValue;
				}
			}
		}
	}
	
	/**
	 * Sets one bit per page id and per linked id, using the same word/bit layout loadAll tests.
	 */
	private void markUsed(long[] markers)
	{
		for(int i = 0; i < this.ids.length; i++)
		{
			markers[this.ids[i] / 64] |= 1L << this.ids[i] % 64;
			for(int j = 0; j < this.links[i].length; j++)
			{
				markers[this.links[i][j] / 64] |= 1L << this.links[i][j] % 64;
			}
		}
	}
	
	/**
	 * Linear search for the position of id in ids, then maps that position through order into the
	 * static pages.
	 */
	protected final PaletteSprite findPage(int id)
	{
		int index;
		for(index = 0; index < this.count && this.ids[index] != id; index++) {}
		return pages[this.order[index]];
	}
	
	/**
	 * ids, order, links, starts, actionStarts and defaults are kept, so markUsed and findPage still work
	 * afterwards.
	 */
	public final void releaseArrays()
	{
		this.offsets = null;
		this.codes = null;
		this.flagBytes = null;
		this.tableOffsets = null;
		this.bytes = null;
		this.frameCounts = null;
		this.frameWords = null;
		this.layers = null;
		this.layerEnds = null;
		this.data = null;
	}
}
