package com.branerix.webui.server.sso;

/**
 * A single sign-on configuration step failed.
 */
public class SsoConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The cause is kept, and its toString() becomes this exception's message.
	 */
	public SsoConfigurationException(Exception a_cause)
	{
		super(a_cause);
	}
}
