package com.calravio.erp.server;

import java.util.Arrays;
import java.util.Collection;

/**
 * Helpers of the ERP servlets.
 */
public final class Util
{
	private Util()
	{
	}

	/**
	 * @return the values joined by commas, e.g. "a,b"; "" for none
	 */
	public static String toCSV(Collection<String> a_values)
	{
		// No quoting or escaping is done, so a value containing a comma cannot be told apart from
		// two values.
		return String.join(",", a_values);
	}

	/**
	 * @return the values joined by commas, e.g. "a,b"; "" for none
	 */
	public static String toCSV(String[] a_values)
	{
		// A null array throws NullPointerException, unlike an empty array, which gives "".
		return toCSV(Arrays.asList(a_values));
	}
}
