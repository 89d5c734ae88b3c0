package com.calravio.erp.server.connection;

import com.calravio.webtop.util.EnumeratedType;

/**
 * The ways to connect to the ERP server; the ERP environment setting names one as its protocol.
 */
public class ConnectionMethod extends EnumeratedType
{
	/** Log in through the ERP's BaanLogin daemon. */
	public static final ConnectionMethod BAANLOGIN = new ConnectionMethod("BaanLogin");

	/**
	 * Declared after BAANLOGIN, so static initialization has created that constant before this
	 * Info is built.
	 */
	public static final EnumeratedType.Info info = new EnumeratedType.Info(ConnectionMethod.class);

	private ConnectionMethod(String a_name)
	{
		super(a_name);
	}
}
