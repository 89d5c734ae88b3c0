/*
 * SSO session built from a received SAML response. The constructor registers the backend and JNLP
 * handlers, resolves the relay state's LogicalId to an environment, and stores the user and
 * language on the HTTP session. It keeps the response XML as the security info that
 * FaaSSOBackendHandler passes to backends as their password.
 */
package com.branerix.webui.server.sso.faa;

import com.branerix.webui.server.sso.AbstractSSOSession;
import com.branerix.webui.server.sso.SsoUtil;
import com.calravio.webtop.server.util.URIUtil;
import com.calravio.webtop.servlet.WebTopServlet;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.protocol.Response;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class FaaSSOSession extends AbstractSSOSession
{
	private static final Logger LOGGER = Logger.getLogger(FaaSSOSession.class);
	/**
	 * Stays null when the relay state cannot be parsed or the response cannot be serialized,
	 * because those exceptions are only logged.
	 */
	private String m_faaSecurityInfo;
	private String m_idpEntityID;
	private String m_sessionIndex;
	private String m_nameIdValue;

	public FaaSSOSession(HttpSession session, Response a_samlResponse, String a_username, String a_relayState,
			String a_idpEntityID, String a_sessionIndex, String a_nameIdValue) throws ServletException
	{
		super(new FaaSSOBackendHandler(), new FaaSSOJNLPHandler());
		m_idpEntityID = a_idpEntityID;
		m_sessionIndex = a_sessionIndex;
		m_nameIdValue = a_nameIdValue;

		// A ServletException from handleLogicalId propagates to the caller. The three caught
		// exceptions only log, skipping the steps after the failure: a malformed relay state
		// leaves webtop.user unset and the security info null.
		try
		{
			Map<String, String> queryData = URIUtil.splitUrl(a_relayState);
			// logicalId can be <unknown>
			String logicalId = SsoUtil.handleLogicalId(queryData.get("LogicalId"), session);

			WebTopServlet.setAttribute(session, "webtop.user", a_username);

			WebTopServlet.setLanguageOnSessionByLanguageCode(session, queryData.get("inforCurrentLanguage"));
			m_faaSecurityInfo = a_samlResponse.toXMLString();
			LOGGER.info("Session created for user=" + a_username + ", backend=" + logicalId + ", relayState="
					+ a_relayState);
		}
		catch (SAML2Exception e)
		{
			LOGGER.error("Could not create string from samlResponse.", e);
		}
		catch (MalformedURLException e)
		{
			LOGGER.error("Unsupported url provided to get LogicalId from.", e);
		}
		catch (UnsupportedEncodingException e)
		{
			LOGGER.error("Unexpected error occurred with encoding.", e);
		}
	}
	
	public String getFaaSecurityInfo()
	{
		return m_faaSecurityInfo;
	}

	/**
	 * Get the logoff URI.
	 * @param a_request the request.
	 * @return the logoff URI.
	 */
	public String getLogoffURI(HttpServletRequest a_request)
	{
		// The URI is the context path followed by "/signedout.jsp", for example
		// "/webui/signedout.jsp". For a root context the path is "" and the result is
		// "/signedout.jsp".
		String baseUrl = a_request.getContextPath();

		return baseUrl + "/signedout.jsp";
	}

}
