package com.calravio.eboks.server;

import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * Progress of a long run (help install, form cache generation) written to the stream of the
 * request that started it. Each thread has its own stream; every line also goes to the log.
 */
public final class LogUtil
{
    private static final Logger LOG = Logger.getLogger(LogUtil.class);
    /**
     * Per thread, so concurrent requests each get only their own progress.
     */
    private static final ThreadLocal<PrintStream> s_stream = new ThreadLocal<PrintStream>();

    private LogUtil()
    {
    }

    /**
     * Sends the progress of this thread to the stream until {@link #endLogging()}.
     */
    public static void startLogging(PrintStream a_stream)
    {
        s_stream.set(a_stream);
    }

    public static void endLogging()
    {
        PrintStream stream = s_stream.get();
        if (stream != null)
        {
            stream.flush();
        }
        // Removing the value keeps a pooled thread from holding the stream of a finished request.
        s_stream.remove();
    }

    public static void println(String a_line)
    {
        // The log line is written even when no stream is set.
        LOG.info(a_line);
        PrintStream stream = s_stream.get();
        if (stream != null)
        {
            stream.println(a_line);
        }
    }

    public static void printStackTrace(Throwable a_throwable)
    {
        LOG.error(a_throwable.getMessage(), a_throwable);
        PrintStream stream = s_stream.get();
        if (stream != null)
        {
            a_throwable.printStackTrace(stream);
        }
    }
}
