/*
 * Holds fifteen byte slots, each starting at -1, plus an index and a shared static pool.
 */
package unnamed;

public final class Slot
{
	public static short nextId;
	public byte[] slots = new byte[15];
	public short index = 0;
	public static Slot[] pool;
	
	public Slot()
	{
		for(int i = 0; i < 15; i++)
		{
			this.slots[i] = -1;
		}
	}
}
