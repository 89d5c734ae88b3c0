/*
 * Shared single sign-on steps used by the backend handlers. handleLogicalId resolves a logical id
 * from a request to a configured environment that uses the SSL login protocol and records it on
 * the session. getEnvironments lists the environments configured for that protocol. handleBackend
 * copies the signed-in user onto a backend's username attribute.
 */
package com.branerix.webui.server.sso;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * Helper for common single sign on behavior.
 */
public class SsoUtil
{
	private static final String RBHP_BAAN_ENVIRONMENT = "rbhp.baan.environment";

	private static final String JCA_BAANLOGIN_SSL = "jca.baanlogin.ssl";

	/**
	 * When StringUtil.notEmpty rejects the id, the placeholder "<unknown>" is returned and the
	 * session is left untouched. Otherwise the id is mapped through the properties, and the mapped
	 * environment's PROTOCOL parameter must equal the SSL login protocol. The mapped id is then
	 * stored on the session and returned. If either check fails, a ServletException is thrown
	 * before the session is changed.
	 */
	public static String handleLogicalId(String a_logicalId, HttpSession a_httpSession) throws ServletException
	{
		String logicalId = "<unknown>";

		if (StringUtil.notEmpty(a_logicalId))
		{
			logicalId = a_logicalId;
			WebtopProperties properties = WebtopProperties.getInstance();
			String mappedId = properties.getLogicalIdMapping(logicalId);
			if (StringUtil.isEmpty(mappedId))
			{
				throw new ServletException("No environment related to LogicalId:" + logicalId);
			}
			String protocol = properties.getBaanEnvironmentParam(mappedId, "PROTOCOL");
			if (!protocol.equals(JCA_BAANLOGIN_SSL))
			{
				throw new ServletException("The environment:'" + mappedId
						+ "' is not configured for the Infor FAA SSO protocol");
			}

			WebTopServlet.setAttribute(a_httpSession, RBHP_BAAN_ENVIRONMENT, mappedId);
			logicalId = mappedId;
		}

		return logicalId;
	}

	public static Iterator<String> getEnvironments()
	{
		Collection<String> environments = WebtopProperties.getInstance().getBaanEnvironments(JCA_BAANLOGIN_SSL);
		return environments.iterator();
	}

	/**
	 * For a backend whose identifier is "erp", the user stored under webtop.user is copied to
	 * "erp.username", and renew.connection is set to "true".
	 */
	public static void handleBackend(AbstractBackend backend, HttpSession session)
	{
		String username = (String) WebTopServlet.getAttribute(session, "webtop.user");
		WebTopServlet.setAttribute(session, backend.getIdentifier() + ".username", username);
		WebTopServlet.setAttribute(session, "renew.connection", "true");
	}
}
