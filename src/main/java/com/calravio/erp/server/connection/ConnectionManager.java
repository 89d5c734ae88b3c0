package com.calravio.erp.server.connection;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.servlet.WebTopServlet;


import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Creates connections to the ERP server and keeps each logged-in user's open connection in the
 * HTTP session (attribute {@value #CONNECTION}, through WebTopServlet.setAttribute).
 */
public final class ConnectionManager
{
	private static final Logger LOG = Logger.getLogger(ConnectionManager.class);

	/** Session attribute holding the user's open connection. */
	public static final String CONNECTION = "erp.connection";

	private ConnectionManager()
	{
	}

	/**
	 * @return a new, unconnected connection of the method (BaanLogin is the only one)
	 */
	public static Connection createConnection(ConnectionMethod a_method)
	{
		return new Connection();
	}

	/**
	 * Logs the user in to the session's ERP environment (session attribute "baan.environment",
	 * set up as in WebtopProperties' "BaanERP/ds.connection.&lt;env&gt;") and keeps the open
	 * connection in the session, in place of one it held before. The session's "backend.version"
	 * becomes the ERP's answer to ottdllreadmenu.getbackendversion, when it has that function.
	 *
	 * @throws WebTopException "webtop.login.failed" for a wrong user name or password, else a
	 *             general exception with the reason
	 */
	public static void validateConnection(String a_user, String a_password, HttpSession a_session)
	{
		// The environment is read before connecting, so it is also the name in the "cannot be
		// reached" message.
		String environment = (String)WebTopServlet.getAttribute(a_session, "baan.environment");
		Connection connection = createConnection(ConnectionMethod.BAANLOGIN);
		connection.useEnvironment(environment);
		connection.setUser(a_user);
		connection.setPassword(a_password);
		try
		{
			// Nothing in the session changes until this connect succeeds, so a failed login leaves
			// the previous connection in place and open.
			connection.connect();
		}
		catch (BaanConnectionException e)
		{
			// Only a wrong user name or password gets the "webtop.login.failed" key with the last
			// flag true; other ERP refusals pass on the ERP's message.
			if (e.getReason() == BaanConnectionException.WRONG_USER_OR_PASSWORD)
			{
				throw WebTopException.createGeneralException("webtop.login.failed", e.getMessage(), e, true);
			}
			throw WebTopException.createGeneralException(e.getMessage(), null, e, false);
		}
		catch (Exception e)
		{
			// Any other failure is reported with the environment's name and the cause's toString
			// as detail.
			throw WebTopException.createGeneralException("The ERP environment " + environment + " cannot be reached", e.toString(), e, false);
		}

		// The old connection is closed only after the new one is open, and is then replaced in the
		// same attribute.
		Connection previous = (Connection)WebTopServlet.getAttribute(a_session, CONNECTION);
		if (previous != null)
		{
			previous.close();
		}
		WebTopServlet.setAttribute(a_session, CONNECTION, connection);

		// The version is asked on the new, already stored connection. A failing call only drops
		// "backend.version", so the login still stands.
		BaanDLLCall versionCall = connection.createDLLCall("ottdllreadmenu", "getbackendversion", "string", new Parameter[0]);
		try
		{
			versionCall.execute();
			WebTopServlet.setAttribute(a_session, "backend.version", versionCall.getReturnStringValue());
		}
		catch (BaanDLLCallException e)
		{
			LOG.info("No backend version: " + versionCall.getErrorsAsString());
			WebTopServlet.removeAttribute(a_session, "backend.version");
		}
	}

	/**
	 * @return the connection that the session's login opened; when an SSO backend handler has
	 *         marked the session "renew.connection", first a new one with its "erp.username" and
	 *         "erp.password"
	 * @throws WebTopException when the session has not logged in to the ERP
	 */
	public static Connection getOpenConnection(HttpSession a_session)
	{
		// The flag is removed before logging in again, so if that login throws, later calls return
		// the old connection without retrying.
		if ("true".equals(WebTopServlet.getAttribute(a_session, "renew.connection")))
		{
			WebTopServlet.removeAttribute(a_session, "renew.connection");
			validateConnection((String)WebTopServlet.getAttribute(a_session, "erp.username"),
				(String)WebTopServlet.getAttribute(a_session, "erp.password"), a_session);
		}
		Connection connection = (Connection)WebTopServlet.getAttribute(a_session, CONNECTION);
		if (connection == null)
		{
			// Session-fatal rather than general, since the session cannot work without a
			// connection.
			throw WebTopException.createSessionFatalException("Not logged in to an ERP environment", null, null, false);
		}
		return connection;
	}
}
