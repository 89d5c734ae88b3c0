/*
 * Escapes the five XML special characters as entity references, one character at a time. An
 * ampersand that already starts one of those five entities is copied as is, so escaped text is not
 * escaped twice.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.server.lang.Contract;

public class SpecialCharacterEscaper {
	
	private static final String ENTITY_AMP = "&amp;";
	private static final String ENTITY_APOS = "&apos;";
	private static final String ENTITY_QUOT = "&quot;";
	private static final String ENTITY_GT = "&gt;";
	private static final String ENTITY_LT = "&lt;";
	
	public String convert (final String a_str)
	{		
		Contract.require (! Contract.isOff() && a_str == null ? "Cannot convert special characters in null string" : null);
		
		// An empty string comes back as given.
		if (a_str.length() == 0) return a_str;

		StringBuffer result = new StringBuffer();
		char[] chars = a_str.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];

			switch (ch) {

				case '&':
					// Looks at the rest of the string from this ampersand: "&lt;" stays "&lt;",
					// while "&x" becomes "&amp;x".
					if (encounteredEntity(a_str.substring(i))) {
						// Already escaped ... so ignore the ampersand
						result.append(ch);
					} else {
						result.append(ENTITY_AMP);
					}
				break;

				case '>':
					result.append(ENTITY_GT);
					break;

				case '<':
					result.append(ENTITY_LT);
					break;

				case '"':
					result.append(ENTITY_QUOT);
					break;

				case '\'':
					result.append(ENTITY_APOS);
					break;

				default:
					result.append(ch);
			}

		}

		return result.toString();		
	}

	private boolean encounteredEntity (final String a_string)
	{
		return	a_string.startsWith(ENTITY_AMP)
			|| a_string.startsWith(ENTITY_APOS)
			|| a_string.startsWith(ENTITY_GT)
			|| a_string.startsWith(ENTITY_LT)
			|| a_string.startsWith(ENTITY_QUOT);
	}	
}
