package net.sf.portecle.crypto;

/**
 * STAND-IN for the Portecle keystore types (net.sf.portecle, not served by a registry); the
 * name is the JDK's keystore type.
 */
public enum KeyStoreType
{
	/**
	 * Only these two here; Portecle also has JCEKS, BKS and UBER keystores.
	 */
	JKS, PKCS12
}
