package com.calravio.webtop.server.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers on exceptions.
 */
public final class ExceptionUtil
{
	private ExceptionUtil()
	{
	}

	/**
	 * @return the stack trace of the throwable, with its causes, as printed by printStackTrace
	 */
	public static String stackTraceFor(Throwable a_throwable)
	{
		StringWriter writer = new StringWriter();
		// Causes and suppressed exceptions are included. No close is needed because a StringWriter
		// holds no resource.
		a_throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
