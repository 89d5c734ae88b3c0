package com.branerix.webui.server.sso;

import com.calravio.webtop.server.AbstractBackend;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * Hands the single sign-on credentials of a session on to a backend.
 */
public interface ISSOBackendHandler
{
	/**
	 * Puts the backend's user name and password (the SSO token) into the session.
	 */
	void handleBackend(AbstractBackend a_backend, HttpSession a_session);

	/**
	 * @return the ERP environments configured for this kind of single sign-on
	 */
	Iterator<String> getEnvironments();
}
