package com.calravio.erp.server.connection;

import com.calravio.webtop.server.util.WebTopException;

/**
 * A DLL call failed; the call holds the ERP's errors ({@link BaanDLLCall#getErrorsAsString()})
 * and tells whether the function is unknown to the ERP.
 */
public class BaanDLLCallException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Because the field is transient, a deserialized exception has a null call.
	 */
	private final transient BaanDLLCall m_call;

	public BaanDLLCallException(BaanDLLCall a_call)
	{
		// The message holds the errors as they were when the exception was built. Executing the
		// call again does not change it.
		super("ERP call " + a_call.getDLL() + "." + a_call.getFunction() + " failed: " + a_call.getErrorsAsString());
		m_call = a_call;
	}

	/**
	 * @return the call that failed
	 */
	public BaanDLLCall getBaanDLLCall()
	{
		return m_call;
	}

	/**
	 * Always throws a WEBTOP_FATAL WebTopException with the call's errors as message.
	 */
	public void throwWebtopFatalException(BaanDLLCall a_call)
	{
		// The errors come from the argument, not from the call this exception holds.
		throw WebTopException.createWebtopFatalException(a_call.getErrorsAsString(),
			"ERP call " + a_call.getDLL() + "." + a_call.getFunction() + " failed", this, false);
	}
}
