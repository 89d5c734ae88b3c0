package com.branerix.webui.server.sso;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Carries a single sign-on from the browser's session over to the session of a started JNLP
 * client, which comes back with the request parameter "sso_id".
 */
public interface ISSOJNLPHandler
{
	/**
	 * Takes over the SSO data prepared for the request's "sso_id" into the request's session.
	 */
	void check(HttpServletRequest a_request);

	/**
	 * Keeps the session's SSO data for a client to be started on the environment.
	 *
	 * @return whether data was kept (false when there is nothing to prepare)
	 */
	boolean prepare(HttpSession a_httpSession, String a_environment);
}
