package com.branerix.webui.server.sso;

import javax.servlet.http.HttpServletRequest;

/**
 * A single sign-on session, kept in the HTTP session by {@link SSOSessionAccess}.
 */
public interface ISSOSession
{
	/**
	 * @return where the browser goes after logging off
	 */
	String getLogoffURI(HttpServletRequest a_request);
}
