package com.calravio.webtop.servlet.login;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.calravio.webtop.server.login.IAuthenticate;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Logs a user in: "username" and "password" go to the authenticator configured as
 * "Login/webtoplogin.authenticator" (which may read more of the request, such as
 * "baan.environment"). When it accepts, the session keeps the user as "webtop.user" (in a
 * session with an SSO session, the signed-on user), the backends get their credentials, and the
 * answer is "status" = "ok"; otherwise the answer is the error message ("error.message",
 * "error.detail").
 */
public class LoginServlet extends WebTopServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(LoginServlet.class);

	public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException
	{
		String user = (String)a_request.getAttribute("username");
		String password = (String)a_request.getAttribute("password");
		// The configured class needs a public no-argument constructor and must implement
		// IAuthenticate. A class that does not implement it fails with a ClassCastException rather
		// than the fatal exception below.
		String authenticatorClass = WebtopProperties.getInstance().getLoginAuthenticator();
		IAuthenticate authenticator;
		try
		{
			// A new authenticator is created for each login.
			authenticator = (IAuthenticate)Class.forName(authenticatorClass).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw WebTopException.createWebtopFatalException(null, "Cannot create the authenticator " + authenticatorClass, e, false);
		}

		// the authenticator works on the session
		a_request.getSession();
		if (!authenticator.authenticate(user, password, a_request))
		{
			// Answered by WebTopServlet as "error.message" and "error.detail". Nothing of this
			// login is stored and no credentials are handed out.
			throw WebTopException.createGeneralException("webtop.login.failed", null, null, true);
		}
		if (SSOSessionAccess.hasSSOSession(a_request.getSession()))
		{
			// the signed-on user, whatever name the request gave
			user = (String)getAttribute(a_request.getSession(), "webtop.user");
		}
		// Stored per framework through setAttribute. Another framework of the same session keeps
		// its own user, or falls back to a plain "webtop.user".
		setAttribute(a_request.getSession(), "webtop.user", user);
		LOG.info("Logged in: " + user);
		// each backend, and those it depends on (e.g. dem on erp), gets the login's credentials
		for (String backend : WebtopProperties.getInstance().getAvailableBackends(true))
		{
			// Reached only after authentication succeeded and the user was stored.
			WebtopProperties.getInstance().getBackend(backend).addBackendCredentialsToHttpSession(a_request);
		}

		WebTopResponse response = new WebTopResponse();
		// Sent only when no backend threw. An exception there leaves the user already stored, and
		// the answer is the error.
		response.setArg("status", "ok");
		response.send(a_response);
	}
}
