package com.alderia.raid;

/**
 * One "key operator value" term of a validated expression, joined to the previous term by andOr
 * ("and"/"or"). Filled and read by PMRaid.isTrue.
 */
public class KeyValue
{
	/**
	 * All four fields start null and are set and read directly by the caller.
	 */
	public String andOr = null;

	public String key = null;

	public String operator = null;

	public String value = null;
}
