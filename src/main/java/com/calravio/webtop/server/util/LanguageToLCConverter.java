package com.calravio.webtop.server.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;

/**
 * Maps language codes to language names through the category "I18N" of WebtopProperties.
 */
public final class LanguageToLCConverter
{
	private LanguageToLCConverter()
	{
	}

	/**
	 * @return the names of the configured languages, sorted, each once
	 */
	public static Enumeration<String> getAvailableLanguages()
	{
		WebtopProperties properties = WebtopProperties.getInstance();
		TreeSet<String> languages = new TreeSet<String>();
		for (String code : properties.getPropertyNames("I18N"))
		{
			// Codes that share a language name yield that name once. A null name would make the
			// TreeSet throw NullPointerException.
			languages.add(properties.getLanguageName(code));
		}
		return Collections.enumeration(languages);
	}
}
