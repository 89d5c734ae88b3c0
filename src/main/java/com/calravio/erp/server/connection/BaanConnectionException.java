package com.calravio.erp.server.connection;

/**
 * The ERP refused a login.
 */
public class BaanConnectionException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** Reason: the ERP does not know the environment's BSE. */
	public static final int UNKNOWN_BSE = 1;
	/** Reason: wrong user name or password. */
	public static final int WRONG_USER_OR_PASSWORD = 2;

	private final int m_reason;

	/**
	 * The reason is kept as the ERP sends it, so values other than the two constants also arrive
	 * here unchanged.
	 */
	public BaanConnectionException(String a_message, int a_reason)
	{
		super(a_message);
		m_reason = a_reason;
	}

	/**
	 * @return why the ERP refused: {@link #UNKNOWN_BSE} or {@link #WRONG_USER_OR_PASSWORD}
	 */
	public int getReason()
	{
		return m_reason;
	}
}
