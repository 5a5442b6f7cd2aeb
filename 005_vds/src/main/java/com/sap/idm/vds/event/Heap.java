package com.sap.idm.vds.event;

import java.util.Vector;

/**
* Heap datastructure that keeps the smallest value on the top, which can be retrieved using 
* the getTopValue method. During insertion the new element is sifted up and during removal the
* element at the top is sifted down through the binary tree, so the item with the smallest value
* ends up at the top.
* The children of a parent i are 2i+1 and 2i+2, and the parent of i is ((i+1)/2)-1.
*/
public class Heap
{

	private Vector mData = new Vector();

	public long getTopValue()
	{
		// Returns -1 when empty, which looks the same as a stored weight of -1.
		if (size() > 0)
		{
			return ((Heapable) mData.elementAt(0)).getValue();
		}
		return -1;
	}

	public Object removeTop()
	{
		// The heap must not be empty. The last element moves to the root and is sifted down,
		// unless it was the only one.
		Heapable o = (Heapable) mData.elementAt(0);
		Object last = mData.remove(mData.size() - 1);
		if (size() > 0)
		{
			mData.setElementAt(last, 0);
			heapify(0);
		}

		return o.getPayload();
	}

	public void insert(long weight, Object o)
	{
		Heapable h = new Heapable(weight, o);
		mData.addElement(h);
		int i = size() - 1;
		// Sift up stops at an equal parent, since lessThan is strict.
		while (i > 0
			&& h.lessThan((Heapable) mData.elementAt(getParent(i))))
		{
			swap(i, getParent(i));
			i = getParent(i);
		}
	}

	/**
	 * Method size. size of the Heap
	 * @return int
	 */
	public int size()
	{
		return mData.size();
	}

	private void heapify(int i)
	{
		int l = getLeft(i);
		int r = getRight(i);
		int smallest;
		if ((l < size())
			&& ((Heapable) mData.elementAt(l)).lessThan(
				(Heapable) mData.elementAt(i)))
		{
			smallest = l;
		} else
		{
			smallest = i;
		}
		if ((r < size())
			&& ((Heapable) mData.elementAt(r)).lessThan(
				(Heapable) mData.elementAt(smallest)))
		{
			smallest = r;
		}
		if (smallest != i)
		{
			swap(i, smallest);
			heapify(smallest);
		}
	}
	/**
	 * Method getLeft.
	 * @param i the position
	 * @return int the left child of the given element
	 */
	private int getLeft(int i)
	{
		// Example: for i = 2 the children are 5 and 6, and getParent gives 2 for both.
		return ((i + 1) << 1) - 1;
	}

	/**
	 * Method getRight.
	 * @param i the position
	 * @return int the right child of the given element
	 */
	private int getRight(int i)
	{
		return ((i + 1) << 1);
	}
	/**
	 * Method getParent, the parent of the given element
	 * @param i 
	 * @return int
	 */
	private int getParent(int i)
	{
		return ((i + 1) >> 1) - 1;
	}

	/**
	 * Method swap.
	 * @param i 
	 * @param j
	 */
	private void swap(int i, int j)
	{
		Object temp = mData.elementAt(j);
		mData.setElementAt(mData.elementAt(i), j);
		mData.setElementAt(temp, i);
	}

}
