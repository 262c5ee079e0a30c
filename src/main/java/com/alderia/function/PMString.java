package com.alderia.function;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers. The separator of left and right is a character code, so left(s, ',') is the
 * text before the first ','.
 */
public class PMString {
	/**
	 * Splits at every separator; empty tokens are skipped.
	 */
	public static String[] split(String str, char sep) {
		List tokens = new ArrayList();
		// StringTokenizer treats a run of separators as one. So "a,,b" gives two tokens, and a
		// leading or trailing separator adds none.
		StringTokenizer st = new StringTokenizer(str, String.valueOf(sep));
		while (st.hasMoreTokens())
			tokens.add(st.nextToken());
		return (String[])tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * The text before the first sep, or the whole text when sep is absent.
	 */
	public static String left(String str, int sep) {
		int idx = str.indexOf(sep);
		if (idx < 0)
			return str;
		return str.substring(0, idx);
	}

	/**
	 * The text after the first sep, or "" when sep is absent.
	 */
	public static String right(String str, int sep) {
		int idx = str.indexOf(sep);
		if (idx < 0)
			return "";
		return str.substring(idx + 1);
	}

	/**
	 * The text after the last sep, or the whole text when sep is absent.
	 */
	public static String lastRight(String str, int sep) {
		// lastIndexOf gives -1 when sep is absent, so substring(0) returns the whole text. For
		// example, "a/b/c" with '/' gives "c".
		return str.substring(str.lastIndexOf(sep) + 1);
	}

	/**
	 * The n-th token (0-based) of split(str, sep), or null when there are fewer.
	 */
	public static String at(String str, char sep, int n) {
		String[] tokens = split(str, sep);
		if (n < 0 || n >= tokens.length)
			return null;
		return tokens[n];
	}

	/**
	 * Right-aligns value into mask: format("D000A", "0x00000000") is "0x000D000A".
	 */
	public static String format(String value, String mask) {
		// A value as long as the mask, or longer, is returned whole and never cut to the mask
		// length.
		if (value.length() >= mask.length())
			return value;
		return mask.substring(0, mask.length() - value.length()) + value;
	}
}
