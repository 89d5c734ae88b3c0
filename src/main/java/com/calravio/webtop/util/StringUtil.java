package com.calravio.webtop.util;

import java.util.Vector;

/**
 * String helpers shared by all parts.
 */
public final class StringUtil
{
	private StringUtil()
	{
	}

	/**
	 * @return true when the string is null or has no characters
	 */
	public static boolean isEmpty(String a_string)
	{
		return a_string == null || a_string.length() == 0;
	}

	/**
	 * @return true when the string has at least one character
	 */
	public static boolean notEmpty(String a_string)
	{
		return !isEmpty(a_string);
	}

	/**
	 * Replaces every occurrence of a_from in a_string by a_to. A null string, or an empty a_from,
	 * gives the string back unchanged.
	 */
	public static String replace(String a_string, String a_from, String a_to)
	{
		// A null a_to removes the matches, so replace("a-b", "-", null) gives "ab".
		if (a_string == null || isEmpty(a_from))
		{
			return a_string;
		}
		return a_string.replace(a_from, a_to == null ? "" : a_to);
	}

	/**
	 * Splits a string at every separator. Empty fields between two separators are kept, but a
	 * trailing separator gives no extra empty field: "a,,b," gives "a", "", "b". A null or empty
	 * string gives no fields.
	 */
	public static Vector<String> split(String a_string, char a_separator)
	{
		Vector<String> result = new Vector<String>();
		if (isEmpty(a_string))
		{
			return result;
		}
		int start = 0;
		int index;
		while ((index = a_string.indexOf(a_separator, start)) != -1)
		{
			result.add(a_string.substring(start, index));
			start = index + 1;
		}
		// A lone separator "," gives one empty field, from the first loop pass.
		if (start < a_string.length())
		{
			result.add(a_string.substring(start));
		}
		return result;
	}

	/**
	 * Turns a string into a Java identifier, for use as a file, directory or key name: every
	 * character that may not stand in an identifier becomes '_'. When a_lowerCase is set the result
	 * is also in lower case. A name that starts with a digit gets a leading '_'.
	 */
	public static String stringToIdentifier(String a_string, boolean a_lowerCase)
	{
		// Null and "" come back as they are, so null stays null.
		if (isEmpty(a_string))
		{
			return a_string;
		}
		StringBuilder result = new StringBuilder(a_string.length() + 1);
		// Only a first character that can continue but not start an identifier, such as a digit,
		// gets the extra '_'. "1ab" gives "_1ab", while "-ab" gives "_ab" through the loop alone.
		if (!Character.isJavaIdentifierStart(a_string.charAt(0)) && Character.isJavaIdentifierPart(a_string.charAt(0)))
		{
			result.append('_');
		}
		for (int i = 0; i < a_string.length(); i++)
		{
			char c = a_string.charAt(i);
			result.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		return a_lowerCase ? result.toString().toLowerCase() : result.toString();
	}
}
