package com.calravio.webtop.server.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * This class allows sourcing a {@link Reader} from various input source
 * types, including {@link InputStream}.
 * <p>
 * The class also allows a caller to get the underlying {@link Reader} instance,
 * and supports closing the {@link InputStream} instance it created
 * representing this source.  It doesn't support closing an arbitrary {@link
 * Reader} passed in to the constructor, if any. But, that is the way it is
 * meant to be.
 * </p>
 */
public class ReaderSource {
 
	private final Reader m_reader;
	/**
	 * Set only for a stream opened here from a file name; a caller's stream or reader is never
	 * closed by close().
	 */
	private InputStream m_inputStreamToClose = null;

	public ReaderSource (Reader a_reader)
	{
		m_reader = a_reader;
	}
	
	public ReaderSource (InputStream a_stream)
	{
		this (a_stream, false);
	}
	
	public ReaderSource (String a_filename) 
		throws FileNotFoundException
	{
		this (new FileInputStream (a_filename), true);
	}
	
	private ReaderSource (InputStream a_stream, boolean a_closeAfterwards)
	{
		this (new InputStreamReader (a_stream));
		
		if (a_closeAfterwards)
			m_inputStreamToClose = a_stream;
	}
	
	public Reader getReader ()
	{
		return m_reader;
	}

	/**
	 * Closing the stream we opened also ends the reader wrapped around it.
	 */
	public void close ()
		throws IOException 
	{
		if (m_inputStreamToClose != null)
			m_inputStreamToClose.close();
	}
}
