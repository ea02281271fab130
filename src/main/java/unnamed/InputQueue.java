/*
 * Tracks button input per frame as bit masks. Raw masks are pushed into a small ring buffer, or
 * left in `pending`, and advance, called once a frame, consumes the next one; while a loaded
 * command sequence is queued, advance replays that sequence instead. Each advance sets `held` to
 * the whole mask and `current` to only the bits not held on the previous frame, which anyPressed,
 * isHeld and matches then read. It also notices a quick second press of the same bits and reports
 * it in `repeat`.
 */
package unnamed;

import java.util.Vector;

public final class InputQueue
{
	/**
	 * Ring storage; one slot always stays empty so a full buffer differs from an empty one,
	 * leaving room for five masks.
	 */
	private static int[] buffer = new int[6];
	private static int writeIndex;
	private static int readIndex;
	public static boolean queued;
	/**
	 * Flat list of strings read four at a time per entry: key, event, hold frames, repeat count.
	 */
	private static Vector commands = new Vector();
	private static int held;
	private static int current;
	private static int repeat;
	private static int last;
	private static int frames;
	public static int pending;
	
	public static boolean anyPressed()
	{
		if(current != 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Several codes share one bit; for example 2, 56 and 98 all give 2. Unknown codes give 0.
	 */
	public static int keyMask(int keyCode)
	{
		switch (keyCode)
		{
			case 1:
			case 50:
			case 116:
				return 1;
			case 2:
			case 56:
			case 98:
				return 2;
			case 3:
			case 52:
			case 102:
				return 4;
			case 4:
			case 54:
			case 104:
				return 8;
			case 5:
			case 53:
			case 103:
				return 262144;
			case 6:
				return 65536;
			case 7:
				return 131072;
			case 48:
			case 109:
				return 16;
			case 49:
			case 114:
				return 32;
			case 51:
			case 121:
				return 128;
			case 55:
			case 118:
				return 2048;
			case 57:
			case 110:
				return 8192;
			case 35:
			case 106:
				return 32768;
			case 42:
			case 117:
				return 16384;
			case -1:
				return 524288;
			default:
				return 0;
		}
	}
	
	public static void reset()
	{
		current = 0;
		held = 0;
		frames = 0;
		last = 0;
		repeat = 0;
		pending = 0;
		for(int i = 0; i < 6; i++)
		{
			buffer[i] = 0;
		}
		writeIndex = 0;
		readIndex = 0;
	}
	
	public static boolean isHeld(int mask)
	{
		if((mask & held) != 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Entries are appended after any already queued; advance reads elements 0 to 3, so the array
	 * length needs to be a multiple of four.
	 */
	public static void load(int[] commandSequence)
	{
		queued = true;
		for(int i = 0; i < commandSequence.length; i++)
		{
			commands.addElement(String.valueOf(commandSequence[i]));
		}
	}
	
	public static boolean push(int mask)
	{
		// For example, writeIndex 5 and readIndex 0 give (5+1)%6 == 0, so the buffer is full and
		// the mask is dropped.
		if((1 + writeIndex) % 6 == readIndex)
		{
			return false;
		}
		buffer[writeIndex] = mask;
		writeIndex = (1 + writeIndex) % 6;
		return true;
	}
	
	public static boolean matches(int mask)
	{
		// A zero mask matches only when nothing was newly pressed; otherwise any shared bit
		// counts.
		if(mask == 0 && current == 0 || (mask & current) != 0)
		{
			return true;
		}
		return false;
	}
	
	public static void advance()
	{
		if(queued)
		{
			if(commands.size() == 0)
			{
				// Once the sequence is used up, input comes from the buffer again on the next
				// call; this call returns before frame counting.
				queued = false;
				if(Game.gameState == 8)
				{
					Game.changeState(Game.gameState);
				}
				return;
			}
			// Fields are read from the head entry without removing it, so the entry can persist
			// across frames.
			int sequenceHoldFrames = Integer.parseInt((String)commands.elementAt(2));
			int sequenceEvent = Integer.parseInt((String)commands.elementAt(1));
			int sequenceRepeat = Integer.parseInt((String)commands.elementAt(3));
			int sequenceKey = Integer.parseInt((String)commands.elementAt(0));
			int mask;
			switch (sequenceKey)
			{
				case 0:
					mask = 16;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 128;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 262144;
					break;
				case 6:
					mask = 8;
					break;
				case 7:
					mask = 2048;
					break;
				case 8:
					mask = 2;
					break;
				case 9:
					mask = 8192;
					break;
				case 10:
					mask = 16384;
					break;
				case 11:
					mask = 32768;
					break;
				default:
					// An unknown key index presses every bit.
					mask = 0xffffffff;
					break;
			}
			if(sequenceEvent == 2)
			{
				// Event 2 clears the key from held, so the same bit shows up in current again as a
				// fresh press.
				held &= ~mask;
			}
			if(sequenceHoldFrames == 0)
			{
				// This zeroes the mask, so a finished hold reports a release frame. Remaining
				// repeats clear all state and leave the entry at the head; otherwise the entry's
				// four strings are removed from index 3 down so lower indices stay valid.
				mask &= ~mask;
				if(sequenceRepeat > 0)
				{
					reset();
					sequenceRepeat--;
					commands.removeElementAt(3);
					commands.insertElementAt(String.valueOf(sequenceRepeat), 3);
					return;
				}
				commands.removeElementAt(3);
				commands.removeElementAt(2);
				commands.removeElementAt(1);
				commands.removeElementAt(0);
			}
			else if(sequenceHoldFrames > 0)
			{
				// The count is decremented in place, and the key mask is applied this frame.
				sequenceHoldFrames--;
				commands.removeElementAt(2);
				commands.insertElementAt(String.valueOf(sequenceHoldFrames), 2);
			}
			// For example, held 0b0011 and mask 0b0110 give current 0b0100.
			current = mask & (0xffffffff ^ held);
			held = mask;
		}
		else
		{
			int nextInput;
			if(writeIndex == readIndex)
			{
				// With nothing buffered, the `pending` value is reused, so a steady value keeps
				// held set without producing new presses.
				nextInput = pending;
			}
			else
			{
				nextInput = buffer[readIndex];
				readIndex = (1 + readIndex) % 6;
			}
			current = nextInput & (0xffffffff ^ held);
			held = nextInput;
		}
		frames++;
		if(current != 0)
		{
			// A second press of the same bits while frames is under 4 sets repeat. Clearing last
			// then makes a third press start over: press, release, then press again when frames
			// reaches 2 gives repeat.
			if(last != 0 && frames < 4 && last == current)
			{
				repeat = current;
				last = 0;
			}
			else
			{
				frames = 0;
				repeat = 0;
				last = current;
			}
		}
		else if(repeat != 0)
		{
			repeat = 0;
		}
	}
}
