package com.branerix.webui.server.sso;

/**
 * A single sign-on session with the handlers of its kind of sign-on.
 */
public abstract class AbstractSSOSession implements ISSOSession
{
	private final ISSOBackendHandler m_backendHandler;
	private final ISSOJNLPHandler m_jnlpHandler;

	/**
	 * Both handlers are final; each subclass passes the pair for its kind of sign-on.
	 */
	protected AbstractSSOSession(ISSOBackendHandler a_backendHandler, ISSOJNLPHandler a_jnlpHandler)
	{
		m_backendHandler = a_backendHandler;
		m_jnlpHandler = a_jnlpHandler;
	}

	/**
	 * @return the handler that gives the backends this sign-on's credentials
	 */
	public ISSOBackendHandler getBackendHandler()
	{
		return m_backendHandler;
	}
}
