package com.calravio.webtop.server.fom;

/**
 * Line ends in labels.
 */
public final class LineFeed
{
	private LineFeed()
	{
	}

	/**
	 * Turns every line end ("\r\n" or "\r") into a line feed "\n"; null stays null.
	 */
	public static String convert(String a_text)
	{
		// The "\r\n" pass must run first, or each "\r\n" would become "\n\n". For example,
		// "a\r\nb\rc" gives "a\nb\nc".
		return a_text == null ? null : a_text.replace("\r\n", "\n").replace('\r', '\n');
	}
}
