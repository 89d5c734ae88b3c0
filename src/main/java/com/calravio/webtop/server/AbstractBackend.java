package com.calravio.webtop.server;

import com.branerix.webui.server.sso.AbstractSSOSession;
import com.branerix.webui.server.sso.SSOSessionAccess;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base of the backend modules (erp, dem, ...) that WebtopProperties loads from the category
 * "Backends". A backend names its servlets by service name, may add property defaults, and may
 * depend on another backend. Its class also anchors the "language/" message files of the module.
 */
public abstract class AbstractBackend
{
	/** Service name to servlet class name. */
	private final Hashtable<String, String> m_services = new Hashtable<String, String>();

	/**
	 * A property default that a backend adds to WebtopProperties.
	 */
	public static class DefaultProperty
	{
		public final String m_category;
		public final String m_propertyName;
		public final String m_value;

		public DefaultProperty(String a_category, String a_propertyName, String a_value)
		{
			m_category = a_category;
			m_propertyName = a_propertyName;
			m_value = a_value;
		}
	}

	/**
	 * @return the name of this backend, e.g. "erp"
	 */
	public abstract String getIdentifier();

	/**
	 * Registers the servlet class that implements a service of this backend.
	 */
	protected void addService(String a_service, String a_servletClassName)
	{
		// Hashtable rejects a null service or class name with NullPointerException. Registering a
		// service again replaces the earlier class.
		m_services.put(a_service, a_servletClassName);
	}

	/**
	 * @return the servlet class name of the service, or null when this backend has no such service
	 */
	public String getServiceImplementation(String a_service)
	{
		return m_services.get(a_service);
	}

	/**
	 * @return true when this backend only works together with another one
	 */
	public boolean isDependent()
	{
		return false;
	}

	/**
	 * @return true when this backend depends on the backend with the given name
	 */
	public boolean isDependentFromBackend(String a_backend)
	{
		return false;
	}

	/**
	 * @return the class names of the loaded backends that depend on this one
	 */
	public Enumeration<String> getDependentBackends()
	{
		Vector<String> dependents = new Vector<String>();
		WebtopProperties properties = WebtopProperties.getInstance();
		for (String name : properties.getAvailableBackends(true))
		{
			AbstractBackend backend = properties.getBackend(name);
			// Skips this backend itself. Others are matched by this backend's identifier.
			if (backend != this && backend.isDependentFromBackend(getIdentifier()))
			{
				// Collects class names, not identifiers.
				dependents.add(backend.getClass().getName());
			}
		}
		// The enumeration is a snapshot of the backends loaded at the time of the call.
		return dependents.elements();
	}

	/**
	 * @return the property defaults of this backend, or null when it has none
	 */
	public DefaultProperty[] getDefaultProperties()
	{
		// Null rather than an empty array, so callers must check for null.
		return null;
	}

	// ---- the front end's view of a backend and its login (used by the dem backend) ----

	/**
	 * @return true when the front-end jars of this backend are signed
	 */
	public boolean hasSignedFrontEndJars()
	{
		return false;
	}

	/**
	 * @return true when the front end must not show this backend to the request's user
	 */
	public boolean mustBeHiddenInFrontEnd(HttpServletRequest a_request)
	{
		return false;
	}

	/**
	 * @return the HTTP session of the request
	 */
	public HttpSession getHttpSession(HttpServletRequest a_request)
	{
		// getSession() creates a session when the request has none.
		return a_request.getSession();
	}

	/**
	 * Gives this backend, and the backends it depends on, the session's login user and the
	 * request's password (the login's) as their credentials ("&lt;backend&gt;.username",
	 * "&lt;backend&gt;.password"), where the session has none for them yet; in a session with an
	 * SSO session, that session's backend handler gives them the sign-on's credentials.
	 */
	public void addBackendCredentialsToHttpSession(HttpServletRequest a_request)
	{
		HttpSession session = getHttpSession(a_request);
		Object user = WebTopServlet.getAttribute(session, "webtop.user");
		for (String backend : WebtopProperties.getInstance().getAvailableBackends(true))
		{
			// Credentials are set only for a logged-in user, only for this backend or one it
			// depends on, and only when the session has no username for it yet. Existing
			// credentials are therefore never replaced, and a repeated call changes nothing.
			if (user != null && (backend.equals(getIdentifier()) || isDependentFromBackend(backend))
				&& WebTopServlet.getAttribute(session, backend + ".username") == null)
			{
				// With an SSO session, nothing is set here; the SSO backend handler is called once
				// for each such backend instead.
				if (SSOSessionAccess.hasSSOSession(session))
				{
					((AbstractSSOSession)SSOSessionAccess.getSSOSession(session)).getBackendHandler()
						.handleBackend(WebtopProperties.getInstance().getBackend(backend), session);
				}
				else
				{
					WebTopServlet.setAttribute(session, backend + ".username", user);
					// The password is stored together with the username in the same pass. The
					// username check above then keeps both from being set again.
					WebTopServlet.setAttribute(session, backend + ".password", a_request.getAttribute("password"));
				}
			}
		}
	}

	/**
	 * @return the name of the service for which the session's CAS proxy tickets for this backend
	 *         are asked: its identifier
	 */
	public String getTargetServiceName(HttpSession a_session)
	{
		return getIdentifier();
	}
}
