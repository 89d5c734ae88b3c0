package com.branerix.webui.server.sso.wia;

import com.branerix.webui.server.sso.ISSOBackendHandler;
import com.branerix.webui.server.sso.SsoUtil;
import com.calravio.webtop.server.AbstractBackend;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * Backend handler of a Kerberos (WIA) session: the backend gets the signed-on user; the
 * environments are those of the federation protocol, which Krb5SSOSession maps to.
 */
public class Krb5SSOBackendHandler implements ISSOBackendHandler
{
	@Override
	public void handleBackend(AbstractBackend a_backend, HttpSession a_session)
	{
		// Delegates completely to SsoUtil. This class adds nothing specific to Kerberos.
		SsoUtil.handleBackend(a_backend, a_session);
	}

	@Override
	public Iterator<String> getEnvironments()
	{
		return SsoUtil.getEnvironments();
	}
}
