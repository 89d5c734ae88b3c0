package net.sf.portecle.crypto;

/**
 * STAND-IN for the Portecle signature types (net.sf.portecle, not served by a registry); the
 * name is the JDK's signature algorithm.
 */
public enum SignatureType
{
	/**
	 * Only these two here; Portecle also offers DSA and other RSA signatures.
	 */
	SHA1withRSA, SHA256withRSA
}
