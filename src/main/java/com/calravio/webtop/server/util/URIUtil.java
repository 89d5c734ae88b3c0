package com.calravio.webtop.server.util;

import com.calravio.webtop.servlet.WebtopServletRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * URL helpers.
 */
public final class URIUtil
{
	private URIUtil()
	{
	}

	/**
	 * @return the decoded parameters of the URL's query, by name
	 * @throws MalformedURLException when the text is no URL
	 */
	public static Map<String, String> splitUrl(String a_url) throws MalformedURLException, UnsupportedEncodingException
	{
		// A missing or unknown protocol throws MalformedURLException, and getQuery gives null for
		// a URL without a "?" part.
		return WebtopServletRequest.getNameValues(new URL(a_url).getQuery(), true);
	}
}
