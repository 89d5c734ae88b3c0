/*
 * Backend handler that sets the backend's username through SsoUtil, and its password to the
 * security info held by the session's FaaSSOSession. Its environments come from SsoUtil.
 */
package com.branerix.webui.server.sso.faa;

import com.branerix.webui.server.sso.ISSOBackendHandler;
import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.SsoUtil;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class FaaSSOBackendHandler implements ISSOBackendHandler
{
	@Override
	public void handleBackend(AbstractBackend backend, HttpSession session)
	{

		// The cast requires the session's SSO session to be a FaaSSOSession. A null session fails
		// at getFaaSecurityInfo, after the username is already set, and that exception is caught
		// and printed.
		FaaSSOSession ssoSession = (FaaSSOSession) SSOSessionAccess.getSSOSession(session);
		try
		{
			SsoUtil.handleBackend(backend, session);
			String securityInfo = ssoSession.getFaaSecurityInfo();

			WebTopServlet.removeAttribute(session, backend.getIdentifier() + ".password");
			WebTopServlet.setAttribute(session, backend.getIdentifier() + ".password", securityInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Iterator<String> getEnvironments()
	{
		return SsoUtil.getEnvironments();
	}
}
