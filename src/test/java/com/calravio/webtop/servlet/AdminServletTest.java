/*
 * Runs the admin servlet inside an embedded Tomcat and drives it with form posts, checking its
 * answers and the files it writes under the configuration folder and in server.xml. A one-time
 * setup writes a minimal server.xml, stores the admin password and posts the HTTPS configuration.
 * The main test reads that configuration back, has the servlet make a signing request, signs it
 * with a CA it generates, imports both certificates and inspects the JKS keystore. Other tests
 * cover a wrong password, a certificate without a common name, Kerberos and federation; all share
 * one server, its session cookie, the stored settings and the written files.
 */
package com.calravio.webtop.servlet;

import static org.junit.jupiter.api.Assertions.*;
import static com.calravio.webtop.servlet.EmbeddedTomcat.arg;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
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
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.branerix.webui.server.sso.wia.Krb5FilterConfiguration;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebtopProperties;

/**
 * W9: the administrator configures HTTPS on the hosting Tomcat (a server.xml under a temporary
 * catalina.home) through the AdminServlet, imports certificates of a CA the test makes, and
 * configures single sign-on.
 */
class AdminServletTest
{
	/**
	 * The servlet is posted to under /webtop/servlet/ by this class name.
	 */
	private static final String SERVLET = "com.calravio.webtop.servlet.AdminServlet";
	/**
	 * Each request carries the admin password and the login.configuration method; callers append
	 * the action and its parameters.
	 */
	private static final String LOGIN = "adminpassword=s3cret&webtop.method=login.configuration&action=";

	static EmbeddedTomcat s_tomcat;
	static File s_serverXml;
	/**
	 * The answer to the setup's HTTPS post, kept so the first test can check the banner.
	 */
	static String s_configured;

	@BeforeAll
	static void configureHttps() throws Exception
	{
		s_tomcat = new EmbeddedTomcat();
		// catalina.home comes from the system properties; its conf/server.xml is the file the
		// servlet edits, so a minimal one with one HTTP connector on 8080 is written first.
		s_serverXml = new File(System.getProperty("catalina.home"), "conf/server.xml");
		s_serverXml.getParentFile().mkdirs();
		Files.writeString(s_serverXml.toPath(),
			"<Server port='8005' shutdown='SHUTDOWN'><Service name='Catalina'><Connector port='8080' protocol='HTTP/1.1'/></Service></Server>");
		// The keystore <host>_tomcat.jks is expected in this folder, so it must exist before the
		// post.
		new File(s_tomcat.m_configDir, "keystores").mkdir();
		// Stored before any post so that the password in LOGIN authenticates.
		WebtopProperties.getInstance().setAdminPassword("s3cret");
		// Country, state, locality, organisation and unit form the certificate subject; 8443 is
		// the HTTPS port expected in server.xml.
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
		// The keystore name is built from the local host name, as the federation test also
		// expects.
		File keystore = new File(s_tomcat.m_configDir, "keystores/" + HostUtil.getLocalHostName() + "_tomcat.jks");
		String serverXml = Files.readString(s_serverXml.toPath());
		// The new connector must point at the keystore by its full path and listen on 8443.
		assertTrue(serverXml.contains("certificateKeystoreFile=\"" + keystore.getPath() + "\"") && serverXml.contains("port=\"8443\""), serverXml);

		// This action answers the stored settings, read back as arguments.
		String subject = s_tomcat.post(SERVLET, LOGIN + "tomcat.https.configure");
		assertEquals("Calravio", arg(subject, "https.o"));
		assertEquals("8443", arg(subject, "https.port"));

		// The signing request comes back in PEM form as the argument https.csr.
		String request = arg(s_tomcat.post(SERVLET, LOGIN + "login.tomcat.generate.crs"), "https.csr");
		PKCS10CertificationRequest csr = new PKCS10CertificationRequest(
			Base64.getMimeDecoder().decode(request.replaceAll("-----[A-Z ]+-----", "")));
		// With a null provider name the default provider checks that the request is signed by its
		// own key.
		assertTrue(csr.verify((String)null));

		// A self-signed CA: subject and issuer are the same name and its own private key signs.
		KeyPair caKeys = keyPair();
		X509Name caName = new X509Name("CN=Test CA");
		X509Certificate ca = certificate(caName, caKeys.getPublic(), caName, caKeys.getPrivate());
		// Subject and public key come from the request and the CA key signs, so the certificate
		// chains to the CA.
		X509Certificate signed = certificate(csr.getCertificationRequestInfo().getSubject(), csr.getPublicKey((String)null), caName,
			caKeys.getPrivate());
		// The CA is imported before the reply, the order in which both validations are expected to
		// answer true.
		String trusted = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.trustedca&https.trusted.ca=" + pem(ca));
		assertEquals("true", arg(trusted, "https.trusted.ca.validation"), trusted);
		String reply = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.careply&https.ca.reply=" + pem(signed));
		assertEquals("true", arg(reply, "https.ca.reply.validation"), reply);

		KeyStore store = KeyStore.getInstance("JKS");
		store.load(new FileInputStream(keystore), "changeit".toCharArray());
		// The trusted CA is expected under the lower-cased common name as alias.
		assertEquals(ca, store.getCertificate("test ca"));
		// The key entry's alias is the fully qualified host name; its chain must be the server
		// certificate followed by the CA.
		Certificate[] chain = store.getCertificateChain(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()));
		assertArrayEquals(new Certificate[] { signed, ca }, chain);

		// Text that is no certificate must come back as an error message in the info argument.
		String noCertificate = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.careply&https.ca.reply=no+certificate");
		assertTrue(arg(noCertificate, "https.ca.reply.info").contains("ERROR: Was not possible to load the certificates from the given CA reply."));
	}

	@Test
	void wrongAdminPasswordIsRefused() throws Exception
	{
		String form = "adminpassword=wrong&webtop.method=login.configuration&action=tomcat.https.configure";
		assertEquals("Sorry, you are not authenticated as an Administrator", arg(s_tomcat.post(SERVLET, form), "error.message"));
		// with no stored password, the one of web.xml is asked for
		WebtopProperties.getInstance().changeProperty("General", "webtop.admin.password", "");
		try
		{
			assertEquals("Sorry, you are not authenticated as an Administrator", arg(s_tomcat.post(SERVLET, form), "error.message"));
		}
		finally
		{
			// Restored in finally because the other tests share the stored settings and log in
			// with this password.
			WebtopProperties.getInstance().setAdminPassword("s3cret");
		}
	}

	/** Mended: the alias check of StoreOperations now runs before the alias is used. */
	@Test
	void trustedCertificateWithoutCommonNameIsAnswered() throws Exception
	{
		KeyPair keys = keyPair();
		// Subject and issuer hold only an organisation, so there is no common name to make an
		// alias from; an alias error is expected as the answer.
		X509Name noCommonName = new X509Name("O=No Name");
		String trusted = s_tomcat.post(SERVLET, LOGIN + "login.tomcat.import.trustedca&https.trusted.ca="
			+ pem(certificate(noCommonName, keys.getPublic(), noCommonName, keys.getPrivate())));
		assertTrue(arg(trusted, "https.trusted.ca.info").contains("ERROR: The alias do not match."), trusted);
	}

	/** W9, Kerberos: the settings are stored and the krb5 files written; the SPNEGO filter gets them. */
	@Test
	void administratorConfiguresKerberos() throws Exception
	{
		// %5C is a form-encoded backslash, so the account is read back as dom\web.
		String answer = s_tomcat.post(SERVLET, LOGIN + "sso.configured&sso.type=Kerberos&sso.wia.account.name=dom%5Cweb&sso.wia.account.password=pw"
			+ "&sso.wia.domain=Corp.Example&sso.wia.hostname=DC1");
		// Posted as Kerberos but answered in lower case.
		assertEquals("kerberos", arg(answer, "sso.type"));
		assertEquals("dom\\web", arg(answer, "sso.wia.account.name"));
		File krb5 = new File(s_tomcat.m_configDir, "krb5/krb5.conf");
		String conf = Files.readString(krb5.toPath());
		// The realm is the upper-cased domain, the KDC the lower-cased host, and the domain
		// mapping the lower-cased domain with a leading dot.
		assertTrue(conf.contains("default_realm = CORP.EXAMPLE") && conf.contains("kdc = dc1") && conf.contains(".corp.example = CORP.EXAMPLE"), conf);
		assertTrue(Files.readString(new File(s_tomcat.m_configDir, "krb5/login.conf").toPath()).contains("spnego-server {"));

		ServletContext context = s_tomcat.m_context.getServletContext();
		// The proxy answers getServletContext with the web application's context and null for
		// every other method, so the init parameters below are expected from what
		// Krb5FilterConfiguration reads, not from the proxy.
		FilterConfig filter = Krb5FilterConfiguration.getInstance((FilterConfig)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { FilterConfig.class }, (proxy, method, args) -> method.getName().equals("getServletContext") ? context : null));
		assertEquals("pw", filter.getInitParameter("spnego.preauth.password"));
		assertEquals("dom\\web", filter.getInitParameter("spnego.preauth.username"));
		assertEquals(krb5.getPath(), filter.getInitParameter("spnego.krb5.conf"));
		// Level 6 is expected although the post sets no logger level.
		assertEquals("6", filter.getInitParameter("spnego.logger.level"));
	}

	/**
	 * W9, federation: the relying party is registered at the federation services stand-in and the
	 * fedlet configuration written with this server's URLs and Tomcat's keystore.
	 */
	@Test
	void administratorConfiguresFederation() throws Exception
	{
		// A folder next to the config dir plays the configuration service; it gets the idp.xml
		// from stubs/ifs-data and is passed as a file URI.
		File service = new File(s_tomcat.m_configDir.getParentFile(), "IFSServices/ConfigurationService");
		service.mkdirs();
		Files.copy(new File("stubs/ifs-data/idp.xml").toPath(), new File(service, "idp.xml").toPath());
		// The URI is URL-encoded since it goes into a form body.
		String form = LOGIN + "sso.configured&sso.type=adfs&sso.ifs.webservice=" + URLEncoder.encode(service.toURI().toString(), StandardCharsets.UTF_8);
		String answer = s_tomcat.post(SERVLET, form);
		// The relying-party id is answered and also stored in the ADFS_SSO section as rpid.
		assertEquals("urn:relyingparty:1", arg(answer, "sso.ifs.rpi"), answer);
		assertEquals("urn:relyingparty:1", WebtopProperties.getInstance().getProperty("ADFS_SSO", "rpid"));

		String host = HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName());
		// The fedlet URLs use the fully qualified host and the HTTPS port 8443 from the setup.
		String url = "https://" + host + ":8443/webtop";
		File conf = new File(s_tomcat.m_configDir, "fedlet/conf");
		String idp = Files.readString(new File(conf, "idp.xml").toPath());
		// The written idp.xml keeps the identity-provider descriptor only.
		assertTrue(idp.contains("<IDPSSODescriptor") && !idp.contains("SPSSODescriptor"), idp);
		assertTrue(Files.readString(new File(conf, "idp-extended.xml").toPath()).contains("entityID=\"http://localhost/idp\""));
		String sp = Files.readString(new File(conf, "sp.xml").toPath());
		assertTrue(sp.contains("entityID=\"urn:relyingparty:1\"") && sp.contains("Location=\"" + url + "/servlet/fslogin\"")
			&& sp.contains("Location=\"" + url + "/servlet/fedletSloSoap\""), sp);
		String spExtended = Files.readString(new File(conf, "sp-extended.xml").toPath());
		assertTrue(spExtended.contains("<Value>" + host + "</Value>") && spExtended.contains("<Value>" + url + "/servlet/logout</Value>"), spExtended);
		Properties cot = new Properties();
		cot.load(new FileInputStream(new File(conf, "fedlet.cot")));
		// The circle of trust lists the identity provider, then the relying party, separated by
		// comma and space.
		assertEquals("http://localhost/idp, urn:relyingparty:1", cot.getProperty("sun-fm-trusted-providers"));
		Properties federation = new Properties();
		federation.load(new FileInputStream(new File(conf, "FederationConfig.properties")));
		// Signing uses the same Tomcat keystore that the HTTPS setup made.
		assertEquals(new File(s_tomcat.m_configDir, "keystores/" + HostUtil.getLocalHostName() + "_tomcat.jks").getPath(),
			federation.getProperty("com.sun.identity.saml.xmlsig.keystore"));
		assertEquals("changeit", Files.readString(new File(conf, ".storepass").toPath()));

		// the second time the application is registered already
		answer = s_tomcat.post(SERVLET, form);
		// A second post must not register again: it reports the existing registration and repeats
		// the same id.
		assertTrue(arg(answer, "sso.type.info").contains("already exists and is active"), answer);
		assertEquals("urn:relyingparty:1", arg(answer, "sso.ifs.rpi"));
	}

	private static KeyPair keyPair() throws Exception
	{
		// RSA 2048 keys serve both the CA and the certificate without a common name.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * Builds a v3 certificate valid from now for one day: 86400000 ms is 24 hours.
	 */
	private static X509Certificate certificate(X509Name a_subject, PublicKey a_key, X509Name a_issuer, PrivateKey a_signer) throws Exception
	{
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		// The nanosecond clock gives each certificate of a run its own serial.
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
		// Form-encoded so that line breaks and the Base64 characters + and / survive in the form
		// body.
		return URLEncoder.encode(pem, StandardCharsets.UTF_8);
	}
}
