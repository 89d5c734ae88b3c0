package net.sf.portecle.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * STAND-IN for the Portecle key pair helper (net.sf.portecle, not served by a registry): makes
 * key pairs on the JDK.
 */
public final class KeyPairUtil
{
	private KeyPairUtil()
	{
	}

	public static KeyPair generateKeyPair(KeyPairType a_type, int a_size) throws CryptoException
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance(a_type.name());
			generator.initialize(a_size);
			return generator.generateKeyPair();
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not generate a " + a_type + " key pair", e);
		}
	}
}
