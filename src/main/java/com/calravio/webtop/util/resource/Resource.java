package com.calravio.webtop.util.resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one language, gathered from the message files of several modules. Each module
 * is registered by name with a prefix, and its file "&lt;prefix&gt;&lt;language&gt;.properties" is
 * asked from the stream provider. A message that the language does not have is taken from the
 * English files. Arguments "[0]", "[1]", ... in a message are filled in.
 */
public class Resource
{
	private static final String FALLBACK_LANGUAGE = "english";

	private final MultiFileProperties.ResourceStreamProvider m_provider;
	private final List<String> m_prefixes = new ArrayList<String>();
	/**
	 * English until setLanguage is called.
	 */
	private String m_language = FALLBACK_LANGUAGE;
	private MultiFileProperties m_messages;
	private MultiFileProperties m_fallbackMessages;

	/**
	 * @param a_provider opens the message files
	 * @param a_reload not used: the files are read once, on the first look-up
	 */
	public Resource(MultiFileProperties.ResourceStreamProvider a_provider, boolean a_reload)
	{
		m_provider = a_provider;
	}

	/**
	 * The files are read from the application's own resources; there are no others.
	 */
	public void setLocalResources(boolean a_local)
	{
	}

	public void setLanguage(String a_language)
	{
		// Takes effect only before the first look-up; messages already loaded stay as they are.
		m_language = a_language;
	}

	/**
	 * Registers the message files of one module.
	 *
	 * @param a_name the module name
	 * @param a_prefix put before each file name asked from the provider, e.g. "erp/"
	 */
	public void setResourceName(String a_name, String a_prefix)
	{
		// The module name is not kept. Modules registered after the first look-up are not read.
		// For a key found in several modules, the first registered module wins.
		m_prefixes.add(a_prefix);
	}

	/**
	 * @return the message, or null when no file has it
	 */
	public String getResource(String a_code)
	{
		return getResource(a_code, null);
	}

	/**
	 * @return the message with its arguments filled in, or null when no file has it
	 */
	public synchronized String getResource(String a_code, String[] a_args)
	{
		// Synchronized because the messages are loaded lazily on the first call and shared by all
		// callers.
		try
		{
			if (m_messages == null)
			{
				m_messages = load(m_language);
			}
			String message = m_messages.getProperty(a_code);
			// An English resource does not look in the same files twice. The fallback files are
			// read only on the first miss.
			if (message == null && !FALLBACK_LANGUAGE.equals(m_language))
			{
				if (m_fallbackMessages == null)
				{
					m_fallbackMessages = load(FALLBACK_LANGUAGE);
				}
				message = m_fallbackMessages.getProperty(a_code);
			}
			// Every "[i]" is replaced, in index order. "Field [0] of [1]" with {"a", "b"} gives
			// "Field a of b". A null argument leaves its placeholder.
			for (int i = 0; message != null && a_args != null && i < a_args.length; i++)
			{
				if (a_args[i] != null)
				{
					message = message.replace("[" + i + "]", a_args[i]);
				}
			}
			return message;
		}
		catch (IOException e)
		{
			// m_messages is still null here, so the next call tries the load again.
			throw new IllegalStateException("Cannot read the messages of " + m_language, e);
		}
	}

	private MultiFileProperties load(String a_language) throws IOException
	{
		MultiFileProperties messages = new MultiFileProperties(m_provider);
		for (String prefix : m_prefixes)
		{
			// For example, prefix "erp/" and language "english" ask for "erp/english.properties".
			messages.addFile(prefix + a_language + ".properties");
		}
		return messages;
	}
}
