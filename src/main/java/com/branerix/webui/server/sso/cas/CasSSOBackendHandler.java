/*
 * Backend handler that copies the session user to the backend's username attribute. It then asks
 * CasSSOUtil.sendPTRequest for a ticket for the backend's target service, stores that ticket as
 * the backend's password, and requests a renewed connection. Its environments are those configured
 * for the "jca.baanlogin.sso" protocol.
 */
package com.branerix.webui.server.sso.cas;

import com.branerix.webui.server.sso.ISSOBackendHandler;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class CasSSOBackendHandler implements ISSOBackendHandler
{
	@Override
	public void handleBackend(AbstractBackend backend, HttpSession session)
	{
		try
		{
			WebTopServlet.setAttribute(session, backend.getIdentifier() + ".username",
					WebTopServlet.getAttribute(session, "webtop.user"));
			// Any exception from this call or later steps is caught and printed, not rethrown. The
			// username set just above then stays on the session while the password is not updated.
			String PT = CasSSOUtil.sendPTRequest(session, backend.getTargetServiceName(session));

			WebTopServlet.removeAttribute(session, backend.getIdentifier() + ".password");
			WebTopServlet.setAttribute(session, backend.getIdentifier() + ".password", PT);
			WebTopServlet.setAttribute(session, "renew.connection", "true");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Iterator<String> getEnvironments()
	{
		Collection<String> environments = WebtopProperties.getInstance().getBaanEnvironments("jca.baanlogin.sso");
		return environments.iterator();
	}
}
