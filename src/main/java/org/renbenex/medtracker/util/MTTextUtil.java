package org.renbenex.medtracker.util;

public class MTTextUtil {

	/**
	 * Upper-cases the first letter of each word, e.g. "before breakfast" gives "Before Breakfast".
	 * Null gives null.
	 */
	public static String capitalizeString(String text) {
		if (text == null) {
			return null;
		}
		char[] chars = text.toCharArray();
		boolean startOfWord = true;
		for (int i = 0; i < chars.length; i++) {
			if (Character.isWhitespace(chars[i])) {
				startOfWord = true;
			} else if (startOfWord) {
				chars[i] = Character.toUpperCase(chars[i]);
				startOfWord = false;
			}
		}
		return new String(chars);
	}
}
