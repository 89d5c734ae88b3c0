package net.sf.portecle.crypto;

/**
 * STAND-IN for the Portecle key pair types (net.sf.portecle, not served by a registry); the name
 * is the JDK's key algorithm.
 */
public enum KeyPairType
{
	/**
	 * Only RSA here; Portecle also makes DSA key pairs.
	 */
	RSA
}
