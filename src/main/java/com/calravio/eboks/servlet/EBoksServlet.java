package com.calravio.eboks.servlet;

import com.calravio.webtop.servlet.WebTopServlet;

import java.io.PrintStream;

/**
 * Base of the servlets that answer a long run (such as a help install) as a plain-text progress
 * stream: the run's sections are framed by {@link #header} and {@link #footer}, a failure is
 * written with {@link #error}.
 */
public abstract class EBoksServlet extends WebTopServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Opens a section of the progress stream.
	 */
	protected void header(PrintStream a_stream, String a_title)
	{
		a_stream.println("=== " + a_title + " ===");
	}

	/**
	 * Closes a section of the progress stream.
	 */
	protected void footer(PrintStream a_stream)
	{
		a_stream.println("===");
	}

	/**
	 * Writes a failure as a single line that starts with ERROR:, so a reader can tell it apart
	 * from progress lines and from section frames.
	 */
	protected void error(PrintStream a_stream, String a_message)
	{
		a_stream.println("ERROR: " + a_message);
	}
}
