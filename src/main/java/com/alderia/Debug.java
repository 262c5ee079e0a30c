package com.alderia;

/**
 * Trace output of the application, written to the console while PreCondition.DEBUG or
 * PreCondition.TEST is set.
 */
public class Debug {
	public static void trace(Object msg) {
		// Either flag alone enables output. With both off, msg is never converted to text.
		if (PreCondition.DEBUG || PreCondition.TEST)
			System.out.println(msg);
	}
}
