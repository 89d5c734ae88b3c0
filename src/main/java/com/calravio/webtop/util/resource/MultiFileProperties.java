package com.calravio.webtop.util.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Properties read from several files, each opened through a {@link ResourceStreamProvider}. A key
 * keeps the value of the first file that holds it.
 */
public class MultiFileProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	/**
	 * Opens the property files by name.
	 */
	public interface ResourceStreamProvider
	{
		/**
		 * @return the stream of the property file, or null when there is no such file
		 */
		InputStream getPropertiesResourceStream(String a_fileName);
	}

	private final ResourceStreamProvider m_provider;

	public MultiFileProperties(ResourceStreamProvider a_provider)
	{
		m_provider = a_provider;
	}

	/**
	 * Adds the properties of one UTF-8 file; a file that the provider does not have adds nothing.
	 */
	public void addFile(String a_fileName) throws IOException
	{
		InputStream stream = m_provider.getPropertiesResourceStream(a_fileName);
		// A missing file is no error; nothing is added.
		if (stream == null)
		{
			return;
		}
		Properties file = new Properties();
		// Closing the reader also closes the provider's stream, even when load fails.
		try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8))
		{
			file.load(reader);
		}
		for (String key : file.stringPropertyNames())
		{
			// Earlier files win, so the order of the addFile calls sets the priority. Within one
			// file, a repeated key keeps the value load read last.
			putIfAbsent(key, file.getProperty(key));
		}
	}
}
