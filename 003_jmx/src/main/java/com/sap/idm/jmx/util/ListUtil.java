package com.sap.idm.jmx.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Utility class for List related methods
 * 
 */
public class ListUtil {

	/**
	 * A method to check if a List object is empty or null.
	 */
	@SuppressWarnings("unchecked")
	public static boolean isEmpty(List aList) {
		return ((aList == null) || aList.isEmpty());
	}

	/**
	 * Remove duplicate entries from the list. It should be noted that the order
	 * of the list items is not guaranteed to be retained.
	 * 
	 * @param aList
	 *            list to be checked for possible duplicates
	 */
	@SuppressWarnings("unchecked")
	public static void removeDuplicate(List aList) {
		// Relies on the elements' equals and hashCode, and aList must be modifiable. Which of two
		// equal elements survives is not defined.
		Set h = new HashSet(aList);
		aList.clear();
		aList.addAll(h);
	}
	
	/**
	 * Remove duplicate entries from the list. It should be noted that the order
	 * of the list items will be retained.
	 * 
	 * @param aList
	 *            list to be checked for possible duplicates
	 */
	@SuppressWarnings("unchecked")
	public static void removeDuplicateWithOrder(List aList) {
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = aList.iterator(); iter.hasNext();) {
			Object element = iter.next();
			// add returns false for an element already seen, so the first occurrence is kept: [b,
			// a, b, c] becomes [b, a, c].
			if (set.add(element))
				newList.add(element);
		}
		aList.clear();
		aList.addAll(newList);
	}
}
