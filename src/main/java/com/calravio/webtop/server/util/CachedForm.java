package com.calravio.webtop.server.util;

import java.io.File;

/**
 * A form (or diagram) kept as a file in the web server's cache.
 */
public class CachedForm
{
	private final File m_file;

	public CachedForm(File a_file)
	{
		m_file = a_file;
	}

	public boolean exists()
	{
		return m_file.exists();
	}

	/**
	 * @return the time the cached file was last written, in milliseconds
	 */
	public long lastModified()
	{
		// File.lastModified returns 0 for a missing or unreadable file, so check exists first.
		return m_file.lastModified();
	}
}
