package com.calravio.webtop.servlet;

import static org.junit.jupiter.api.Assertions.*;
import static com.calravio.webtop.servlet.EmbeddedTomcat.arg;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebtopProperties;

import Acme.Crypto.SE;

/**
 * W9: the administrator configures HTTPS on the hosting Tomcat (a server.xml under a temporary
 * catalina.home) through the AdminServlet, and imports certificates of a CA the test makes.
 */
class AdminServletTest
{
	private static final String SERVLET = "com.calravio.webtop.servlet.AdminServlet";
	private static final String LOGIN = "adminpassword=s3cret&webtop.method=login.configuration&action=";

	static EmbeddedTomcat s_tomcat;
	static File s_serverXml;
	static String s_configured;

	@BeforeAll
	static void configureHttps() throws Exception
	{
		s_tomcat = new EmbeddedTomcat();
		s_serverXml = new File(System.getProperty("catalina.home"), "conf/server.xml");
		s_serverXml.getParentFile().mkdirs();
		Files.writeString(s_serverXml.toPath(),
			"<Server port='8005' shutdown='SHUTDOWN'><Service name='Catalina'><Connector port='8080' protocol='HTTP/1.1'/></Service></Server>");
		new File(s_tomcat.m_configDir, "keystores").mkdir();
		WebtopProperties.getInstance().setAdminPassword("s3cret");
		s_configured = s_tomcat.post(SERVLET,
			LOGIN + "tomcat.https.configured&https.port=8443&https.c=NL&https.s=Utrecht&https.l=Utrecht&https.o=Calravio&https.ou=Web");
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_tomcat.stop();
	}

	@Test
	void administratorConfiguresHttpsAndImportsCertificates() throws Exception
	{
		// keystore and connector made; the banner shows that setHttpsConfiguration answers its success
		assertTrue(s_configured.contains("IMPORTANT! Restart the Tomcat webserver"), s_configured);
		File keystore = new File(s_tomcat.m_configDir, "keystores/" + HostUtil.getLocalHostName() + "_tomcat.jks");
		String serverXml = Files.readString(s_serverXml.toPath());
		assertTrue(serverXml.contains("certificateKeystoreFile=\"" + keystore.getPath() + "\"") && serverXml.contains("port=\"8443\""), serverXml);

		String subject = s_tomcat.post(SERVLET, LOGIN + "tomcat.https.configure");
		assertEquals("Calravio", arg(subject, "https.o"));
		assertEquals("8443", arg(subject, "https.port"));

		String request = arg(s_tomcat.post(SERVLET, LOGIN + "login.tomcat.generate.crs"), "https.csr");
		PKCS10CertificationRequest csr = new PKCS10CertificationRequest(
			Base64.getMimeDecoder().decode(request.replaceAll("-----[A-Z ]+-----", "")));
		assertTrue(csr.verify((String)null));

		KeyPair caKeys = keyPair();
		X509Name caName = new X509Name("CN=Test CA");
		X509Certificate ca = certificate(caName, caKeys.getPublic(), caName, caKeys.getPrivate());
		X509Certificate signed = certificate(csr.getCertificationRequestInfo().getSubject(), csr.getPublicKey((String)null), caName,
			caKeys.getPrivate());
		String trusted = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.trustedca&https.trusted.ca=" + pem(ca));
		assertEquals("true", arg(trusted, "https.trusted.ca.validation"), trusted);
		String reply = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.careply&https.ca.reply=" + pem(signed));
		assertEquals("true", arg(reply, "https.ca.reply.validation"), reply);

		KeyStore store = KeyStore.getInstance("JKS");
		store.load(new FileInputStream(keystore), "changeit".toCharArray());
		assertEquals(ca, store.getCertificate("test ca"));
		Certificate[] chain = store.getCertificateChain(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()));
		assertArrayEquals(new Certificate[] { signed, ca }, chain);

		String noCertificate = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.careply&https.ca.reply=no+certificate");
		assertTrue(arg(noCertificate, "https.ca.reply.info").contains("ERROR: Was not possible to load the certificates from the given CA reply."));
	}

	@Test
	void wrongAdminPasswordIsRefused() throws Exception
	{
		String answer = s_tomcat.post(SERVLET, "adminpassword=wrong&webtop.method=login.configuration&action=tomcat.https.configure");
		assertEquals("Sorry, you are not authenticated as an Administrator", arg(answer, "error.message"));
	}

	/** Mended: both checks of StoreOperations now run before the value is used. */
	@Test
	void missingCaReplyAndTrustedCertificateWithoutCommonNameAreAnswered() throws Exception
	{
		String reply = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.careply");
		assertTrue(arg(reply, "https.ca.reply.info").contains("ERROR: Was not possible to load the certificates"), reply);
		KeyPair keys = keyPair();
		X509Name noCommonName = new X509Name("O=No Name");
		String trusted = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.trustedca&https.trusted.ca="
			+ pem(certificate(noCommonName, keys.getPublic(), noCommonName, keys.getPrivate())));
		assertTrue(arg(trusted, "https.trusted.ca.info").contains("ERROR: The alias do not match."), trusted);
	}

	@Test
	void ssoTypeAndSettingsAreStored() throws Exception
	{
		String answer = s_tomcat.post(SERVLET, LOGIN + "sso.configured&sso.type=Kerberos&sso.wia.account.name=dom%5Cweb&sso.wia.account.password=pw");
		assertEquals("kerberos", arg(answer, "sso.type"));
		assertEquals("dom\\web", arg(answer, "sso.wia.account.name"));
		assertEquals("pw", SE.getInstance().ds(WebtopProperties.getInstance().getProperty("KRB5_SSO", "domain.password")));
	}


	private static KeyPair keyPair() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static X509Certificate certificate(X509Name a_subject, PublicKey a_key, X509Name a_issuer, PrivateKey a_signer) throws Exception
	{
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		generator.setSubjectDN(a_subject);
		generator.setIssuerDN(a_issuer);
		generator.setNotBefore(new Date());
		generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		generator.setPublicKey(a_key);
		generator.setSignatureAlgorithm("SHA256withRSA");
		return generator.generate(a_signer);
	}

	/** @return the certificate in PEM, form-encoded */
	private static String pem(X509Certificate a_certificate) throws Exception
	{
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(a_certificate.getEncoded())
			+ "\n-----END CERTIFICATE-----\n";
		return URLEncoder.encode(pem, StandardCharsets.UTF_8);
	}
}
