package com.tencent.mbox;

/**
 * An Integer Stack implementation.
 */
public final class IntStack
{
	private int[] values = new int[30];
	private int size = 0;

	/*
	 * @return the size of the stack
	 */
	public final int getSize() { return size; }
	/*
	 * @param index to retrieve a valid (less than size)
	 * @return value in the specified position.
	 */
	public final int get(int index) { return values[index]; } 

	/**
	 * remove all values. 
	 */
	protected final void clear() { size = 0; values = null; values = new int[30]; }
	/**
	 * push an Integer value. 
	 *
	 * @param val value to push
	 */
	protected final void push(int val)
	{
		int[] a;
		if (size > values.length-1) {
			a = new int[values.length];
			System.arraycopy(values, 0, a, 0, a.length);
			values = null;
			values = new int[a.length+30];
			System.arraycopy(a, 0, values, 0, a.length);
		}
		values[size] = val;
		size++;
	}
}
