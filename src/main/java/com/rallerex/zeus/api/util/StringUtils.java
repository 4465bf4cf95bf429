/*
 * Null-or-empty string checks. Whitespace-only strings count as not empty.
 */
package com.rallerex.zeus.api.util;

public class StringUtils {

	/** null 或 "" */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
