package com.calravio.webtop.servlet;

import com.calravio.webtop.util.URLDecoder;

import java.util.Hashtable;

/**
 * Helpers on request data.
 */
public final class WebtopServletRequest
{
	private WebtopServletRequest()
	{
	}

	/**
	 * Splits a query string "a=1&amp;b=2" into its names and values; a name without "=" gets "".
	 *
	 * @param a_query the query string, may be null
	 * @param a_decode whether the values are URL-decoded
	 */
	public static Hashtable<String, String> getNameValues(String a_query, boolean a_decode)
	{
		Hashtable<String, String> nameValues = new Hashtable<String, String>();
		if (a_query == null)
		{
			return nameValues;
		}
		// split drops trailing empty strings, and the length check skips empty pairs. "a=1&&b"
		// gives a = "1" and b = "".
		for (String pair : a_query.split("&"))
		{
			if (pair.length() > 0)
			{
				// Only the first '=' separates, so "a=b=c" gives a = "b=c".
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				// A repeated name keeps its last value, because put replaces the earlier one.
				nameValues.put(a_decode ? URLDecoder.URLdecode(name) : name, a_decode ? URLDecoder.URLdecode(value) : value);
			}
		}
		return nameValues;
	}
}
