package net.sf.portecle.crypto;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * STAND-IN for the Portecle X.509 certificate helper (net.sf.portecle, not served by a
 * registry): the members StoreOperations and GenerateFAAConfig call, done on the JDK and
 * BouncyCastle 1.46.
 */
public final class X509CertUtil
{
	private X509CertUtil()
	{
	}

	public static X509Certificate convertCertificate(Certificate a_certificate) throws CryptoException
	{
		if (a_certificate instanceof X509Certificate)
		{
			return (X509Certificate)a_certificate;
		}
		try
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(a_certificate.getEncoded()));
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not convert the certificate to X.509", e);
		}
	}

	public static X509Certificate[] convertCertificates(Certificate[] a_certificates) throws CryptoException
	{
		X509Certificate[] certificates = new X509Certificate[a_certificates.length];
		for (int i = 0; i < a_certificates.length; i++)
		{
			certificates[i] = convertCertificate(a_certificates[i]);
		}
		return certificates;
	}

	/**
	 * @return the certificates as a chain, from the one that issued none of the others up along
	 *         the issuers; the certificates given when they hold no such start
	 */
	public static X509Certificate[] orderX509CertChain(X509Certificate[] a_certificates)
	{
		if (a_certificates.length < 2)
		{
			return a_certificates;
		}
		X509Certificate current = null;
		for (X509Certificate certificate : a_certificates)
		{
			if (findIssuedBy(a_certificates, certificate) == null)
			{
				current = certificate;
				break;
			}
		}
		if (current == null)
		{
			return a_certificates;
		}
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		while (current != null && !chain.contains(current))
		{
			chain.add(current);
			current = findIssuer(a_certificates, current);
		}
		return chain.toArray(new X509Certificate[chain.size()]);
	}

	/**
	 * @return the alias of the keystore entry that holds the certificate, or null
	 */
	public static String matchCertificate(KeyStore a_keyStore, X509Certificate a_certificate) throws CryptoException
	{
		try
		{
			for (Enumeration<String> aliases = a_keyStore.aliases(); aliases.hasMoreElements();)
			{
				String alias = aliases.nextElement();
				if (a_certificate.equals(a_keyStore.getCertificate(alias)))
				{
					return alias;
				}
			}
			return null;
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not read the keystore", e);
		}
	}

	/**
	 * @return the chain from the certificate up to a self-signed certificate that one of the
	 *         keystores holds, each signed by the next; null when there is none
	 */
	public static X509Certificate[] establishTrust(KeyStore[] a_keyStores, X509Certificate a_certificate) throws CryptoException
	{
		List<X509Certificate> known = new ArrayList<X509Certificate>();
		try
		{
			for (KeyStore keyStore : a_keyStores)
			{
				for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();)
				{
					Certificate certificate = keyStore.getCertificate(aliases.nextElement());
					if (certificate != null)
					{
						known.add(convertCertificate(certificate));
					}
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not read the keystore", e);
		}
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		X509Certificate current = a_certificate;
		while (current != null && chain.size() <= known.size())
		{
			chain.add(current);
			if (isSignedBy(current, current))
			{
				return known.contains(current) ? chain.toArray(new X509Certificate[chain.size()]) : null;
			}
			X509Certificate issuer = null;
			for (X509Certificate candidate : known)
			{
				if (isSignedBy(current, candidate))
				{
					issuer = candidate;
				}
			}
			current = issuer;
		}
		return null;
	}

	/**
	 * @return the common name of the certificate's subject, or null when it has none
	 */
	public static String getCertificateAlias(X509Certificate a_certificate)
	{
		return NameUtil.getCommonName(a_certificate.getSubjectX500Principal());
	}

	/**
	 * @return a certificate request for the certificate's subject and key, signed with the
	 *         certificate's signature algorithm
	 */
	public static PKCS10CertificationRequest generatePKCS10CSR(X509Certificate a_certificate, PrivateKey a_privateKey) throws CryptoException
	{
		try
		{
			return new PKCS10CertificationRequest(a_certificate.getSigAlgName(), a_certificate.getSubjectX500Principal(),
				a_certificate.getPublicKey(), null, a_privateKey, null);
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not generate the certificate request", e);
		}
	}

	/**
	 * @return a self-signed certificate for the name parts given (empty or null parts are left
	 *         out), valid from now for the number of days
	 */
	public static X509Certificate generateCert(String a_commonName, String a_organisationUnit, String a_organisation,
		String a_locality, String a_state, String a_countryCode, String a_emailAddress, int a_validityDays,
		PublicKey a_publicKey, PrivateKey a_privateKey, SignatureType a_signatureType) throws CryptoException
	{
		Vector<Object> oids = new Vector<Object>();
		Vector<Object> values = new Vector<Object>();
		Object[][] parts = { { X509Name.C, a_countryCode }, { X509Name.ST, a_state }, { X509Name.L, a_locality },
			{ X509Name.O, a_organisation }, { X509Name.OU, a_organisationUnit }, { X509Name.CN, a_commonName }, { X509Name.E, a_emailAddress } };
		for (Object[] part : parts)
		{
			if (part[1] != null && !"".equals(part[1]))
			{
				oids.add(part[0]);
				values.add(part[1]);
			}
		}
		X509Name name = new X509Name(oids, values);
		long now = System.currentTimeMillis();
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		generator.setSerialNumber(new BigInteger(63, new SecureRandom()));
		generator.setIssuerDN(name);
		generator.setSubjectDN(name);
		generator.setNotBefore(new Date(now));
		generator.setNotAfter(new Date(now + a_validityDays * 24L * 60 * 60 * 1000));
		generator.setPublicKey(a_publicKey);
		generator.setSignatureAlgorithm(a_signatureType.name());
		try
		{
			return convertCertificate(generator.generate(a_privateKey));
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not generate the certificate", e);
		}
	}

	/** @return the certificate of the list, other than the one given, that it issued */
	private static X509Certificate findIssuedBy(X509Certificate[] a_certificates, X509Certificate a_issuer)
	{
		for (X509Certificate certificate : a_certificates)
		{
			if (certificate != a_issuer && certificate.getIssuerX500Principal().equals(a_issuer.getSubjectX500Principal()))
			{
				return certificate;
			}
		}
		return null;
	}

	/** @return the certificate of the list, other than the one given, that issued it */
	private static X509Certificate findIssuer(X509Certificate[] a_certificates, X509Certificate a_certificate)
	{
		for (X509Certificate certificate : a_certificates)
		{
			if (certificate != a_certificate && certificate.getSubjectX500Principal().equals(a_certificate.getIssuerX500Principal()))
			{
				return certificate;
			}
		}
		return null;
	}

	private static boolean isSignedBy(X509Certificate a_certificate, X509Certificate a_issuer)
	{
		if (!a_certificate.getIssuerX500Principal().equals(a_issuer.getSubjectX500Principal()))
		{
			return false;
		}
		try
		{
			a_certificate.verify(a_issuer.getPublicKey());
			return true;
		}
		catch (GeneralSecurityException e)
		{
			return false;
		}
	}
}
