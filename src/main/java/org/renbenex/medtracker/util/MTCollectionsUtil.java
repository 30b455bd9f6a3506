package org.renbenex.medtracker.util;

import java.util.Arrays;

public class MTCollectionsUtil {

	/**
	 * A new array one longer than the given one, with element at the end.
	 */
	public static <T> T[] appendToArray(T[] array, T element) {
		T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}
}
