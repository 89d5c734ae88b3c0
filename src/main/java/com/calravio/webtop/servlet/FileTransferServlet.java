package com.calravio.webtop.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream transfer for files sent to or from the servers.
 */
public final class FileTransferServlet
{
	private FileTransferServlet()
	{
	}

	/**
	 * Copies everything from the input to the output, then closes both.
	 *
	 * @return the number of bytes copied
	 */
	public static long read(InputStream a_in, OutputStream a_out) throws IOException
	{
		// Try-with-resources closes both streams even when the copy fails, closing out before in.
		try (InputStream in = a_in; OutputStream out = a_out)
		{
			return in.transferTo(out);
		}
	}
}
