package com.alderia.function;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PMDate {
	/**
	 * Formats the date with a SimpleDateFormat pattern, e.g. "yyyy/MM/dd HH:mm:ss".
	 */
	public static String format(Date date, String pattern) {
		// A new formatter is built on every call, because SimpleDateFormat instances must not be
		// shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}
