package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Base of the WebTop servlets.
 * <p>
 * A request's parameters are copied into request attributes (an attribute set before keeps its
 * value), then the request goes to {@link #handleDoGet}, {@link #handleDoPost} or
 * {@link #handleDoGetAndPost}. A WebTopException is answered as "error.message" and
 * "error.detail" in a WebTopResponse.
 * <p>
 * One HTTP session can serve several client frameworks (windows). A request names its framework
 * in the parameter {@value #FRAMEWORK_ID}; the session attributes set through
 * {@link #setAttribute(HttpSession, String, Object)} are kept per framework, and a look-up that
 * finds nothing for the framework falls back to the plain session attribute.
 */
public abstract class WebTopServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(WebTopServlet.class);

	/** Request parameter that names the client framework a request comes from. */
	public static final String FRAMEWORK_ID = "framework.id";

	/** Session attribute holding the framework id of the latest request. */
	private static final String SESSION_FRAMEWORK_ID = "webtop.framework.id";

	/** Session attribute holding the language name of the user. */
	private static final String LANGUAGE = "webtop.language";

	public void init(ServletConfig a_config) throws ServletException
	{
		// Before anything reads the configuration path.
		WebtopUtils.setServletConfig(a_config);
		// Keep this call: it stores the config that getServletName reads in the debug log of
		// setConnectionId.
		super.init(a_config);
	}

	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException
	{
		try
		{
			// Runs first, so the handlers read parameters as attributes and session attributes
			// resolve to this request's framework.
			prepare(this, a_request, true);
			handleDoGet(a_request, a_response);
		}
		catch (WebTopException e)
		{
			// Only a WebTopException becomes an error answer. IOException, ServletException and
			// runtime exceptions go on to the container.
			sendError(a_request, a_response, e);
		}
	}

	public void doPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException
	{
		try
		{
			prepare(this, a_request, false);
			handleDoPost(a_request, a_response);
		}
		catch (WebTopException e)
		{
			sendError(a_request, a_response, e);
		}
	}

	public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException
	{
		handleDoGetAndPost(a_request, a_response);
	}

	public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException
	{
		handleDoGetAndPost(a_request, a_response);
	}

	/**
	 * Handles a request; its parameters are also request attributes.
	 */
	public abstract void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException;

	/**
	 * Copies the request's parameters into request attributes and records its framework id.
	 */
	private static void prepare(HttpServlet a_servlet, HttpServletRequest a_request, boolean a_isGet)
	{
		for (Enumeration<String> names = a_request.getParameterNames(); names.hasMoreElements();)
		{
			String name = names.nextElement();
			// getParameter gives only the first value, so a repeated parameter is copied with its
			// first value only.
			if (a_request.getAttribute(name) == null)
			{
				a_request.setAttribute(name, a_request.getParameter(name));
			}
		}
		setConnectionId(a_servlet, a_request, a_isGet);
	}

	/**
	 * Records the framework id that the request names, so that the session attributes of this
	 * request are those of its framework.
	 */
	public static void setConnectionId(HttpServlet a_servlet, HttpServletRequest a_request, boolean a_isGet)
	{
		String frameworkId = a_request.getParameter(FRAMEWORK_ID);
		// A request without the parameter keeps the framework id of the session's previous
		// request. Its session attributes are then those of that framework.
		if (frameworkId != null)
		{
			// getSession() creates the session when there is none.
			a_request.getSession().setAttribute(SESSION_FRAMEWORK_ID, frameworkId);
		}
		if (LOG.isDebugEnabled())
		{
			LOG.debug((a_isGet ? "GET " : "POST ") + a_servlet.getServletName() + ", framework " + frameworkId);
		}
	}

	/**
	 * @return the framework id of the session's latest request, or null when none was given
	 */
	public static String getFrameworkId(HttpSession a_session)
	{
		return (String)a_session.getAttribute(SESSION_FRAMEWORK_ID);
	}

	private static String scoped(HttpSession a_session, String a_name)
	{
		String frameworkId = getFrameworkId(a_session);
		// For example, framework "w2" and name "webtop.user" give "w2:webtop.user". Without a
		// framework id the plain name is used, so the scoped and plain attributes are the same.
		return frameworkId == null ? a_name : frameworkId + ":" + a_name;
	}

	/**
	 * @return the attribute of the session's framework, else the plain session attribute
	 */
	public static Object getAttribute(HttpSession a_session, String a_name)
	{
		Object value = a_session.getAttribute(scoped(a_session, a_name));
		// A plain attribute is seen by every framework that has not set its own. Removing the
		// scoped one lets the plain value show through again.
		return value != null ? value : a_session.getAttribute(a_name);
	}

	public static void setAttribute(HttpSession a_session, String a_name, Object a_value)
	{
		a_session.setAttribute(scoped(a_session, a_name), a_value);
	}

	public static void removeAttribute(HttpSession a_session, String a_name)
	{
		a_session.removeAttribute(scoped(a_session, a_name));
	}

	/**
	 * Sets the user's language from a language code ("en", "nl", ...) through the category I18N;
	 * an unknown code leaves the language as it was.
	 */
	public static void setLanguageOnSessionByLanguageCode(HttpSession a_session, String a_languageCode)
	{
		// The code is lowercased first, so "EN" and "en" give the same language.
		String language = a_languageCode == null ? null : WebtopProperties.getInstance().getLanguageName(a_languageCode.toLowerCase());
		if (language != null)
		{
			setAttribute(a_session, LANGUAGE, language);
		}
	}

	/**
	 * @return the language name of the user ("english", ...), by default that of the I18N
	 *         category's "default" entry
	 */
	public static String getLanguage(HttpServletRequest a_request)
	{
		// getSession(false) keeps a language look-up from creating a session. Without a session
		// the default language is used.
		HttpSession session = a_request.getSession(false);
		String language = session == null ? null : (String)getAttribute(session, LANGUAGE);
		return language != null ? language : WebtopProperties.getInstance().getLanguageName("default");
	}

	private static void sendError(HttpServletRequest a_request, HttpServletResponse a_response, WebTopException a_exception) throws IOException
	{
		// The language goes to the exception before its message and details are read below.
		a_exception.setLanguage(getLanguage(a_request));
		LOG.error(a_exception.getMessage() + " " + a_exception.getDetails(), a_exception);
		WebTopResponse response = new WebTopResponse();
		response.setArg("error.message", a_exception.getMessage());
		response.setArg("error.detail", a_exception.getDetails());
		// The error goes out as a normal WebTopResponse; no HTTP error status is set here.
		response.send(a_response);
	}
}
