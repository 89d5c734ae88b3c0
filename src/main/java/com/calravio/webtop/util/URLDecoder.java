package com.calravio.webtop.util;

import java.nio.charset.StandardCharsets;

/**
 * Decodes URL-encoded request values.
 */
public final class URLDecoder
{
	private URLDecoder()
	{
	}

	/**
	 * Decodes a UTF-8 URL-encoded string ('+' is a space, %xx a byte).
	 *
	 * @return the decoded string; null stays null
	 */
	public static String URLdecode(String a_string)
	{
		// A malformed %-sequence throws IllegalArgumentException. Since '+' becomes a space, a
		// literal plus must arrive as %2B.
		return a_string == null ? null : java.net.URLDecoder.decode(a_string, StandardCharsets.UTF_8);
	}
}
