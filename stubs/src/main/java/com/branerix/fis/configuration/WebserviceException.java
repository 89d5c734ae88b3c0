package com.branerix.fis.configuration;

/**
 * STAND-IN (see {@link WebUIConfigurationServiceProvider}): a fault of the configuration web
 * service.
 */
public class WebserviceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WebserviceException(String a_message)
	{
		super(a_message);
	}

	public WebserviceException(String a_message, Throwable a_cause)
	{
		super(a_message, a_cause);
	}
}
