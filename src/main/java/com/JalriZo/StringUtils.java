/*
 * String cleanup helpers that never return null. One trims both ends using a wider idea of blank
 * than String.trim; the other filters a string down to ASCII letters and digits.
 */
package com.JalriZo;

public class StringUtils {

	/**
	 * Trims whitespace, control characters and space separators (including non-breaking spaces)
	 * from both ends. A null string gives "".
	 */
	public static String smartTrim(String string) {
		if (string == null) {
			return "";
		}

		int start = 0;
		int end = string.length();
		// start and end close in from both sides, and the end loop stops at start. A string of
		// only blanks therefore gives start == end and an empty result.
		while (start < end && isTrimmable(string.charAt(start))) {
			start++;
		}
		while (end > start && isTrimmable(string.charAt(end - 1))) {
			end--;
		}

		return string.substring(start, end);
	}


	public static boolean isNotEmpty(String string) {
		return string != null && string.length() > 0;
	}


	/**
	 * Keeps only the ASCII letters and digits, so the result can go into a URL as it is.
	 * For example "T-Mobile US" gives "TMobileUS". A null string gives "".
	 */
	public static String removeSymbols(String string) {
		if (string == null) {
			return "";
		}

		StringBuilder builder = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				builder.append(c);
			}
		}

		return builder.toString();
	}


	private static boolean isTrimmable(char c) {
		// c <= ' ' covers all control characters, and isSpaceChar adds the Unicode space
		// separators that isWhitespace leaves out.
		return c <= ' ' || Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

}
