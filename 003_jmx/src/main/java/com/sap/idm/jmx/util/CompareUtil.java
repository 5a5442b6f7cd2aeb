package com.sap.idm.jmx.util;

import java.util.Comparator;

/**
 * Comparator for the sortable entities (requests, task groups, entry types): orders them by
 * their natural order (compareTo); null sorts first.
 */
public class CompareUtil implements Comparator {

	public int compare(Object aFirst, Object aSecond) {
		if (aFirst == aSecond) {
			return 0;
		}
		if (aFirst == null) {
			return -1;
		}
		if (aSecond == null) {
			return 1;
		}
		return ((Comparable) aFirst).compareTo(aSecond);
	}
}
