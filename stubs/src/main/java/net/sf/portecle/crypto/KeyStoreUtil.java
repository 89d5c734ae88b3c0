package net.sf.portecle.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * STAND-IN for the Portecle keystore helper (net.sf.portecle, not served by a registry): makes
 * and loads keystores on the JDK.
 */
public final class KeyStoreUtil
{
	private KeyStoreUtil()
	{
	}

	/**
	 * @return a new, empty keystore of the type
	 */
	public static KeyStore createKeyStore(KeyStoreType a_type) throws CryptoException
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance(a_type.name());
			keyStore.load(null, null);
			return keyStore;
		}
		catch (GeneralSecurityException | IOException e)
		{
			throw new CryptoException("Could not create a " + a_type + " keystore", e);
		}
	}

	/**
	 * @return the keystore of the file, opened with the password
	 */
	public static KeyStore loadKeyStore(File a_file, char[] a_password, KeyStoreType a_type) throws CryptoException
	{
		try (FileInputStream in = new FileInputStream(a_file))
		{
			KeyStore keyStore = KeyStore.getInstance(a_type.name());
			keyStore.load(in, a_password);
			return keyStore;
		}
		catch (GeneralSecurityException | IOException e)
		{
			throw new CryptoException("Could not load the keystore " + a_file, e);
		}
	}
}
