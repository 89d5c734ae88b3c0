package com.calravio.webtop.server.usercontext;

/**
 * A user context (WUC) could not be read, written or merged.
 */
public class UserContextException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UserContextException(String a_message)
	{
		super(a_message);
	}

	/**
	 * Keeps the underlying parse or write failure as the cause.
	 */
	public UserContextException(String a_message, Throwable a_cause)
	{
		super(a_message, a_cause);
	}
}
