package com.calravio.webtop.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * This class allows targeting a {@link PrintWriter} from various input source
 * types, including {@link OutputStream}.  Operations that might throw
 * {@link IOException}s do so rarely with {@link PrintWriter}, but the caller
 * can still pick up any thrown onces through these.
 * <p>
 * The class also allows a caller to get the underlying {@link PrintWriter}     
 * instance, and supports closing the {@link OutputStream} instances it created
 * representing this target.  It doesn't support closing an arbitrary {@link
 * Writer} passed in to the constructor, if any. But, that is the way it is
 * meant to be.
 * </p>
 */
public class PrintWriterTarget {
 
	/**
	 * Auto-flushing is on for every wrapper created here, so println output is pushed out line by
	 * line.
	 */
	private final PrintWriter m_printWriter;

	/**
	 * Stays null when the caller supplied the stream or writer; only streams opened by this class
	 * get closed.
	 */
	private OutputStream m_outputStreamToBeClosed;

	public PrintWriterTarget (PrintWriter a_printWriter)
	{
		m_printWriter = a_printWriter;
	}
	
	public PrintWriterTarget (Writer a_writer)
	{
		this (new PrintWriter (a_writer, true));
	}
	
	public PrintWriterTarget (OutputStream a_stream)
	{
		this (a_stream, false);
	}
	
	public PrintWriterTarget (String a_fileName)
		throws IOException
	{
		this (a_fileName, false);
	}

	public PrintWriterTarget (String a_fileName, boolean a_append)
		throws IOException
	{
		this (new FileOutputStream (a_fileName, a_append), true);
	}
	
	public PrintWriterTarget (File a_file, boolean a_append)
		throws IOException
	{
		this (new FileOutputStream (a_file, a_append), true);
	}
	
	/**
	 * The flag marks whether the stream was opened here, from a file name or File, and so must be
	 * closed by close().
	 */
	private PrintWriterTarget (OutputStream a_stream, boolean a_closeAfterwards)
	{
		this (new PrintWriter (a_stream, true));
		
		if (a_closeAfterwards)
			m_outputStreamToBeClosed = a_stream;
	}
	
	public PrintWriter getPrintWriter ()
	{
		return m_printWriter;
	}

	public void close ()
		throws IOException 
	{
		// Push out any pending output before closing the stream we opened.
		m_printWriter.flush();
		
		if (m_outputStreamToBeClosed != null)
			m_outputStreamToBeClosed.close();
	}
}
