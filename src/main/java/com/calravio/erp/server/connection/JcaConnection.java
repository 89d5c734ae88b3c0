package com.calravio.erp.server.connection;

import com.calravio.webtop.server.util.WebTopException;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Starts the ERP's JCA daemon for a connection's session, through which other programs (the
 * report viewer) reach the ERP as that user.
 */
public final class JcaConnection
{
	private JcaConnection()
	{
	}

	/**
	 * @param a_secure whether the daemon enforces full security
	 * @param a_flag1 handed to the ERP as given
	 * @param a_flag2 handed to the ERP as given
	 * @return the address of the daemon that the ERP started
	 */
	public static String startJCADeamon(Connection a_connection, boolean a_secure, boolean a_flag1, boolean a_flag2)
	{
		// The flags travel as "true" or "false" attributes of a JCA message, and the ERP answers
		// with the daemon's address.
		Element jca = Connection.newMessage("JCA");
		jca.setAttribute("SECURE", String.valueOf(a_secure));
		jca.setAttribute("FLAG1", String.valueOf(a_flag1));
		jca.setAttribute("FLAG2", String.valueOf(a_flag2));
		try
		{
			return a_connection.requestValue(jca);
		}
		catch (IOException e)
		{
			// Only I/O failures are wrapped here, so the method declares no checked exception.
			throw WebTopException.createGeneralException("The ERP did not start its JCA daemon", e.getMessage(), e, false);
		}
	}
}
