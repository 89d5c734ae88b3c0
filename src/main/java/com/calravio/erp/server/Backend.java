package com.calravio.erp.server;

import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The ERP backend module ("erp"): its servlets by service name. The process browser (the "dem"
 * backend) depends on it.
 */
public class Backend extends AbstractBackend
{
	/**
	 * Maps each service name to the servlet class, given by its fully qualified name.
	 */
	public Backend()
	{
		addService("NavigationServlet", "com.calravio.erp.servlet.ERPNavigationServlet");
		addService("HelpContentServlet", "com.calravio.erp.servlet.HelpContentServlet");
		addService("IerReportServlet", "com.calravio.erp.servlet.IerReportServlet");
		addService("OnlineFormGenerationServlet", "com.calravio.erp.servlet.OnlineFormGenerationServlet");
	}

	public String getIdentifier()
	{
		return "erp";
	}

	/**
	 * The process browser works on the user's ERP connection, so it is wanted when the session is
	 * logged in to the ERP or ERP credentials are given for it (as an SSO login puts them into the
	 * session).
	 */
	public boolean userWantsProcessBrowser(String a_user, String a_password, HttpServletRequest a_request)
	{
		HttpSession session = a_request.getSession();
		// getSession() without arguments creates a session when there is none, so session is never
		// null here.
		return WebTopServlet.getAttribute(session, ConnectionManager.CONNECTION) != null
			|| (a_user != null && a_user.length() > 0);
	}
}
