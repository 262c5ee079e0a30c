/*
 * Reads HTTP request parameters by name, returning the caller's default when a parameter is absent
 * or, for the numeric getters, cannot be parsed.
 */
package com.alderia.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Request parameters (query string and form body) with defaults.
 */
public class PMParameter {
	private HttpServletRequest request = null;

	public PMParameter(HttpServletRequest request) {
		this.request = request;
	}

	public String getString(String name, String dflt) {
		String value = request.getParameter(name);
		if (value == null)
			return dflt;
		return value;
	}

	public int getInt(String name, int dflt) {
		String value = request.getParameter(name);
		if (value == null)
			return dflt;
		try {
			// Surrounding blanks are trimmed first, so " 42 " yields 42, while "4x" or an empty
			// value falls back to dflt.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public double getDouble(String name, double dflt) {
		String value = request.getParameter(name);
		if (value == null)
			return dflt;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/**
	 * All values of name joined with sep, or null when there are none.
	 */
	public String getStrings(String name, char sep) {
		String[] values = request.getParameterValues(name);
		if (values == null || values.length == 0)
			return null;
		// Seeding with the first value puts sep only between values: values a and b with ',' give
		// "a,b".
		StringBuffer buf = new StringBuffer(values[0]);
		for (int i = 1; i < values.length; i++) {
			buf.append(sep);
			buf.append(values[i]);
		}
		return buf.toString();
	}
}
