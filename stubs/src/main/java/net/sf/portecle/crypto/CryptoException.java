package net.sf.portecle.crypto;

/**
 * STAND-IN for the exception of the Portecle crypto helpers (net.sf.portecle, not served by a
 * registry): a certificate, key or keystore operation failed.
 */
public class CryptoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CryptoException(String a_message, Throwable a_cause)
	{
		super(a_message, a_cause);
	}
}
