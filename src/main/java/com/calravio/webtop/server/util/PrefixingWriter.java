package com.calravio.webtop.server.util;

import com.calravio.webtop.server.lang.Contract;

import java.io.IOException;
import java.io.Writer;

/**
 * This class implements a wrapper for a {@link Writer}. It prefixes each line
 * with a given string. It is a bit computer-intensive, but shouldn't be used
 * that often anyway.
 */
public class PrefixingWriter extends Writer {
 
	
	private final Writer m_writer;
	private final String m_prefix;

	/**
	 * Set after each char is written; true means the next char starts a new line and must receive
	 * the prefix. Starts true so the very first char is prefixed.
	 */
	private boolean m_afterOrBetweenEOL;
	/**
	 * Remembered across calls so a "\r\n" pair split over two writes still counts as one line end.
	 */
	private char m_lastChar;

	public PrefixingWriter (Writer a_writer, String a_prefix)
	{
		super();
		m_afterOrBetweenEOL = true;

		Contract.require (! Contract.isOff() && a_writer == null ? "expected a valid writer" : null);
		m_writer = a_writer;

		m_prefix = a_prefix;
	}

	private static boolean isEOL (char c)
	{
		return c == '\r' || c == '\n';
	}

	public synchronized void write (char a_array[], int a_start, int a_length)
		throws IOException
	{
		StringBuffer buffer = new StringBuffer();

		for (int i=0; i<a_length; i++) {
			char c = a_array[a_start + i];
			// A "\r\n" pair counts as a single line end, so no prefix between them
			if (m_afterOrBetweenEOL && ! (m_lastChar == '\r' && c == '\n'))
				buffer.append (m_prefix);

			buffer.append (c);
			
			m_afterOrBetweenEOL = isEOL (c);
			m_lastChar = c;
		}

		m_writer.write (buffer.toString());
		// Each write is flushed at once, so prefixed output reaches the underlying writer without
		// waiting for close.
		flush();
	}

	public void flush()
		throws IOException 
	{
		m_writer.flush();
	}

	public void close ()
		throws IOException 
	{
		flush();
		m_writer.close();
	}
}
