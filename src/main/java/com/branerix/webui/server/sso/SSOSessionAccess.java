package com.branerix.webui.server.sso;

import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpSession;

/**
 * Provides interface for dealing with SSO sessions.
 * 
 */
public final class SSOSessionAccess
{
	/**
	 * Name used to save/get {@link ISSOSession} in/from a 
	 * {@link HttpSession session}.
	 */
	private static final String SSO_SESSION_ATTRIBUTE_NAME = "sso";

	/**
	 * Private Constructor to prevent instantiation.
	 */
	private SSOSessionAccess()
	{
	}

	/**
	 * Get {@link ISSOSession sso session} from the specified {@link HttpSession http session}.
	 * @param a_httpSession access session attributes.
	 * @return the SSO session.
	 */
	public static ISSOSession getSSOSession(HttpSession a_httpSession)
	{
		// The stored object must implement ISSOSession, or this cast throws ClassCastException.
		return (ISSOSession) WebTopServlet.getAttribute(a_httpSession, SSO_SESSION_ATTRIBUTE_NAME);
	}

	/**
	 * Determine if an {@link ISSOSession sso session} 
	 * exists on the specified {@link HttpSession http session}.
	 * @param a_httpSession access session attributes.
	 * @return true if a sso session is available.
	 */
	public static boolean hasSSOSession(HttpSession a_httpSession)
	{
		return WebTopServlet.getAttribute(a_httpSession, SSO_SESSION_ATTRIBUTE_NAME) != null;
	}

	/**
	 * Set the {@link ISSOSession sso session} on the specified
	 * {@link HttpSession http sesssion}.
	 * @param a_ssoSession the sso session.
	 * @param a_httpSession the http session.
	 */
	public static void setSSOSession(ISSOSession a_ssoSession, HttpSession a_httpSession)
	{
		WebTopServlet.setAttribute(a_httpSession, SSO_SESSION_ATTRIBUTE_NAME, a_ssoSession);
	}

	/**
	 * Re-store the {@link ISSOSession sso session} through WebTopServlet when it is
	 * set directly on the specified http session and a framework id is known.
	 * Does nothing otherwise.
	 * @param a_httpSession the session.
	 */
	public static void promoteSSOSession(HttpSession a_httpSession)
	{
		String frameworkId = WebTopServlet.getFrameworkId(a_httpSession);

		// Both conditions must hold: the SSO session is present under the plain attribute name on
		// the HttpSession itself, and a framework id is known.
		if (a_httpSession.getAttribute(SSO_SESSION_ATTRIBUTE_NAME) != null && frameworkId != null)
		{
			// The session must be read before the plain attribute is removed, or it would be lost.
			ISSOSession ssoSession = getSSOSession(a_httpSession);

			// Removal comes first, so a re-store that writes under the same plain name still
			// leaves the session present.
			a_httpSession.removeAttribute(SSO_SESSION_ATTRIBUTE_NAME);
			setSSOSession(ssoSession, a_httpSession);
		}
	}
}
