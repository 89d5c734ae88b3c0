package com.calravio.eboks.server;

import com.calravio.webtop.server.util.WebTopException;

/**
 * A failure of the help content (its install, its table of contents): the message id, and the
 * details, which are also the exception's logging info.
 */
public class EBoksException extends WebTopException
{
    private static final long serialVersionUID = 1L;

    public EBoksException(String a_messageId, String a_details)
    {
        this(a_messageId, a_details, null);
    }

    public EBoksException(String a_messageId, String a_details, Throwable a_throwable)
    {
        // Every help failure is raised as WEBTOP_FATAL, and its details are added as logging info
        // after the super call.
        super(WEBTOP_FATAL, a_messageId, a_details, a_throwable, true);
        addLoggingInfo(a_details);
    }
}
