/*
 * Sets up the SSO session for a user who is already authenticated through Kerberos. The base class
 * is given a Kerberos backend handler and the FAA JNLP handler. The constructor splits the relay
 * state into parameters, resolves the backend from its LogicalId, and stores the user name and
 * language on the HTTP session.
 */
package com.branerix.webui.server.sso.wia;

import com.branerix.webui.server.sso.AbstractSSOSession;
import com.branerix.webui.server.sso.SsoUtil;
import com.branerix.webui.server.sso.faa.FaaSSOJNLPHandler;
import com.calravio.webtop.server.util.URIUtil;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * SSO session for Kerberos (WIA) authentication.
 * 
 */
public class Krb5SSOSession extends AbstractSSOSession {

	private static final Logger LOG = Logger.getLogger(Krb5SSOSession.class);

	
	public Krb5SSOSession(final HttpSession session, final String username, final String relayState) throws ServletException {
		super(new Krb5SSOBackendHandler(),new FaaSSOJNLPHandler());
		try {
			// LogicalId and inforCurrentLanguage are both read from this parameter map.
			final Map<String, String> infoParamsCurrent = URIUtil.splitUrl(relayState);
			final String backend = SsoUtil.handleLogicalId(infoParamsCurrent.get("LogicalId"), session);
			// If one of the caught exceptions comes from the earlier calls, this step and the
			// language setting are skipped.
			WebTopServlet.setAttribute(session, "webtop.user", username);
			WebTopServlet.setLanguageOnSessionByLanguageCode(session, infoParamsCurrent.get("inforCurrentLanguage"));
			LOG.info("Session created for user=" + username + ", backend=" + backend + ", relayState=" + relayState);
		} catch (MalformedURLException e) {
			// Both exceptions are only logged; the constructor returns normally and the session
			// object is still created.
			LOG.error(e);
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
		}
	}

	@Override
	public String getLogoffURI(HttpServletRequest request) {
		// The path is relative to the web application context, for example "/app" gives
		// "/app/signedout.jsp".
		return request.getContextPath() + "/signedout.jsp";
	}
}
