package com.calravio.webtop.server.util;

/**
 * An exception that the user interface shows by its message id.
 */
public interface IExceptionContainer
{
	/**
	 * @return the id (resource key) of the message
	 */
	String getMessageId();
}
