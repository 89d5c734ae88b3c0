/*
 * Checks BackendSslSecurityBuilder and GenerateFAAConfig against an ErpStandIn serving a copy of
 * stubs/erp-data, a running EmbeddedTomcat, and a Tomcat folder and IFSServices folder made under
 * one temporary base. The one-time set-up registers the environment "erpln" and sets the ADFS_SSO
 * and Login properties used by both classes. The tests then read the keystores, server.xml,
 * setenv.sh and fedlet files that were written, and check that the ERP's keystore and the web UI's
 * keystore each hold the other's key certificate. System properties a test sets for a run are
 * cleared again in finally blocks.
 */
package com.calravio.erp.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.branerix.erp.server.BackendSslSecurityBuilder;
import com.branerix.webui.server.backend.ErpEnvironment;
import com.branerix.webui.server.security.KeystoreFactory;
import com.branerix.webui.server.security.KeystoreInterface;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.EmbeddedTomcat;

import erpstandin.ErpStandIn;

/**
 * L4 mutual TLS between the web UI and the ERP (BackendSslSecurityBuilder) and L5 the federation
 * set-up in one run (GenerateFAAConfig), against the ERP stand-in (a copy of stubs/erp-data), the
 * federation services stand-in and a Tomcat folder, all in temporary folders. The web application
 * runs beside them, as the fedlet templates are found through its context.
 */
class ErpTrustSetUpTest
{
	static ErpStandIn s_erp;
	static EmbeddedTomcat s_tomcat;
	static File s_data;
	static File s_tomcatDir;
	static File s_service;
	/**
	 * The local host name is part of every keystore file name the tests open.
	 */
	static String s_host = HostUtil.getLocalHostName();

	@BeforeAll
	static void start() throws Exception
	{
		Path base = Files.createTempDirectory("trust");
		Path stubs = Path.of("stubs/erp-data");
		s_data = base.resolve("erp-data").toFile();
		try (Stream<Path> files = Files.walk(stubs))
		{
			for (Path file : (Iterable<Path>)files::iterator)
			{
				// Files.walk yields the root first, so copying it creates base/erp-data, which
				// does not exist yet. Each folder is created before the files inside it are
				// copied.
				Files.copy(file, s_data.toPath().resolve(stubs.relativize(file)));
			}
		}
		s_erp = new ErpStandIn(0, s_data).start();
		s_tomcat = new EmbeddedTomcat();
		s_tomcat.post("com.calravio.webtop.servlet.AdminServlet", "");
		WebtopProperties properties = WebtopProperties.getInstance();
		properties.addBaanEnvironment("erpln", "localhost,erpln,BaanLogin," + s_erp.getPort() + ",bshell,cmd");
		properties.changeProperty("ADFS_SSO", "username", "jan");
		properties.changeProperty("ADFS_SSO", "password", "secret");
		properties.changeProperty("ADFS_SSO", "baanLoginDirectory", "bse/baanlogin");
		// Port 8443 shows up later in the keystore name <host>_8443.jks, in the connector written
		// to server.xml and in the fslogin address in sp.xml.
		properties.changeProperty("Login", "https.port", "8443");

		s_tomcatDir = base.resolve("tomcat").toFile();
		new File(s_tomcatDir, "bin").mkdirs();
		new File(s_tomcatDir, "conf").mkdirs();
		// The Tomcat folder starts with only an HTTP connector on 8080; generate must add the
		// HTTPS connector that federationAndMutualTlsInOneRun asserts.
		Files.writeString(new File(s_tomcatDir, "conf/server.xml").toPath(),
			"<Server><Service name=\"Catalina\"><Connector port=\"8080\" protocol=\"HTTP/1.1\"/></Service></Server>");
		// generate must put the ssl options in front of the existing -Xmx512m in JAVA_OPTS, as the
		// expected setenv.sh text shows.
		Files.writeString(new File(s_tomcatDir, "bin/setenv.sh").toPath(), "JAVA_OPTS=\"-Xmx512m\"\nexport JAVA_OPTS\n");
		s_service = base.resolve("IFSServices/ConfigurationService").toFile();
		s_service.mkdirs();
		// The activation address in the generate output is the URI of this folder's parent,
		// IFSServices.
		Files.copy(Path.of("stubs/ifs-data/idp.xml"), s_service.toPath().resolve("idp.xml"));
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_tomcat.stop();
		s_erp.stop();
	}

	@Test
	void mutualTlsWithTheErp() throws Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		BackendSslSecurityBuilder builder = BackendSslSecurityBuilder.getInstance();
		// With autoflush on, everything configure prints is already in output when the asserts
		// read it.
		builder.setPrintStream(new PrintStream(output, true));
		builder.configure(WebtopProperties.getInstance().getBaanEnvironment("erpln"));
		assertTrue(output.toString().contains("IMPORTANT! Restart the 'BaanLogin' daemon on localhost"), output.toString());

		KeyStore erp = load(new File(s_data, "files/bse/baanlogin/baanlogin.p12"), "PKCS12", "changeit");
		KeyStore webui = load(new File(s_tomcat.m_configDir, "keystores/" + s_host + "_8443.jks"), "JKS", "changeit");
		// Mutual trust: each keystore must hold the key certificate of the other.
		assertNotNull(erp.getCertificateAlias(keyCertificate(webui)));
		assertNotNull(webui.getCertificateAlias(keyCertificate(erp)));

		// the ERP's error message stops the set-up
		ErpEnvironment environment = WebtopProperties.getInstance().getBaanEnvironment("erpln");
		// The ErpStandIn has no BaanLogin daemon in bse/other, so this second configure must fail.
		environment.set(ErpEnvironment.DAEMON_DIRECTORY, "bse/other");
		// Clears the first run's text so that the check for "IMPORTANT" sees only this run.
		output.reset();
		builder.configure(environment);
		assertTrue(output.toString().contains("Failure to configure key/truststores for backend localhost\njava.lang.RuntimeException: No BaanLogin daemon in bse/other")
			&& !output.toString().contains("IMPORTANT"), output.toString());
	}

	/** Mended: the trust store was made with "changeit", setenv got the JVM's trust store password. */
	@Test
	void federationAndMutualTlsInOneRun() throws Exception
	{
		// Even with the JVM trust store password set to "other", the expected setenv.sh below
		// holds changeit for both stores.
		String output = generate("javax.net.ssl.trustStorePassword", "other");
		assertTrue(output.contains("To complete this operation you have to restart Tomcat."), output);
		// mended: the activation address was cut to ".../IFSS"
		assertTrue(output.contains("you can activate it here: " + s_service.getParentFile().toURI() + "\n"), output);

		String keystores = s_tomcat.m_configDir + "/keystores/";
		String serverXml = Files.readString(new File(s_tomcatDir, "conf/server.xml").toPath());
		// Tomcat's own keystore is <host>_tomcat.jks in the web UI's keystores folder.
		assertTrue(serverXml.contains("keystoreFile=\"" + keystores + s_host + "_tomcat.jks\"") && serverXml.contains("port=\"8443\""), serverXml);
		// mended: the protocol was the one of Tomcat 8.0 and before, which Tomcat 9 no longer has
		assertTrue(serverXml.contains("protocol=\"org.apache.coyote.http11.Http11NioProtocol\""), serverXml);
		// The same <host>.jks file is expected as both keyStore and trustStore in JAVA_OPTS.
		String trustStore = keystores + s_host + ".jks";
		assertEquals("JAVA_OPTS=\"-Djavax.net.ssl.keyStore=" + trustStore + " -Djavax.net.ssl.keyStorePassword=changeit -Djavax.net.ssl.trustStore="
			+ trustStore + " -Djavax.net.ssl.trustStorePassword=changeit -Xmx512m\"\nexport JAVA_OPTS\n",
			Files.readString(new File(s_tomcatDir, "bin/setenv.sh").toPath()));
		KeyStore erp = load(new File(s_data, "files/bse/baanlogin/baanlogin.p12"), "PKCS12", "changeit");
		KeyStore webui = load(new File(trustStore), "JKS", "changeit");
		assertNotNull(erp.getCertificateAlias(keyCertificate(webui)));
		assertNotNull(webui.getCertificateAlias(keyCertificate(erp)));

		assertEquals("urn:relyingparty:1", WebtopProperties.getInstance().getProperty("ADFS_SSO", "rpid"));
		String sp = Files.readString(new File(s_tomcat.m_configDir, "fedlet/conf/sp.xml").toPath());
		// The expected location is built from the fully qualified host name, the https port 8443
		// and the context "/webtop" passed to generate, followed by /servlet/fslogin.
		assertTrue(sp.contains("Location=\"https://" + HostUtil.getFullyQualifiedHostName(s_host) + ":8443/webtop/servlet/fslogin\""), sp);
	}

	/** Mended: the password of the JVM's trust store was read from "javax.net.ssl.trustStorePass". */
	@Test
	void trustStoreOfTheJvmIsOpenedWithItsPassword() throws Exception
	{
		// Builds a separate local keystore with the suffix "jvm" and the password s3cret, then
		// points the JVM's trust store properties at it for one generate run.
		KeystoreInterface trustStore = KeystoreFactory.getLocalKeystore();
		trustStore.setSuffix("jvm");
		trustStore.setPassword("s3cret");
		trustStore.build();
		System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "s3cret");
		try
		{
			generate();
		}
		finally
		{
			// Clearing both properties keeps later generate runs from using this store.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
		KeyStore erp = load(new File(s_data, "files/bse/baanlogin/baanlogin.p12"), "PKCS12", "changeit");
		// The ERP's key certificate must have been added to the JVM trust store, which opens only
		// with s3cret.
		assertNotNull(load(new File(trustStore.getPath()), "JKS", "s3cret").getCertificateAlias(keyCertificate(erp)));

		// mended: a trust store of trusted certificates only (a copy of the JDK's) stopped the set-up with a NullPointerException
		Path cacerts = Files.createTempFile("cacerts", ".jks");
		// createTempFile has already made the file, so the copy needs REPLACE_EXISTING.
		Files.copy(Path.of(System.getProperty("java.home"), "lib/security/cacerts"), cacerts, StandardCopyOption.REPLACE_EXISTING);
		String output = generate("javax.net.ssl.trustStore", cacerts.toString());
		assertTrue(output.contains("To complete this operation you have to restart Tomcat."), output);
	}

	@Test
	void mainPrintsTheJavaOptionsSamples() throws Exception
	{
		// Runs GenerateFAAConfig's main in a child JVM with the same class path and no arguments,
		// with stderr merged into stdout.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			GenerateFAAConfig.class.getName()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		// The child must exit with status 255 and print the JAVA_OPTS sample with foo in every
		// value.
		assertEquals(255, process.waitFor(), output);
		assertTrue(output.contains("set JAVA_OPTS=\"-Djavax.net.ssl.keyStore=foo -Djavax.net.ssl.keyStorePassword=foo -Djavax.net.ssl.trustStore=foo"
			+ " -Djavax.net.ssl.trustStorePassword=foo -Djava.awt.headless=true\""), output);
	}

	/** generate() with the system property set for this run only */
	private static String generate(String a_property, String a_value)
	{
		// The property is cleared after the run, even when generate throws, rather than set back
		// to any value it had before.
		System.setProperty(a_property, a_value);
		try
		{
			return generate();
		}
		finally
		{
			System.clearProperty(a_property);
		}
	}

	private static String generate()
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The context "/webtop" passed last is the one that appears in the fslogin address in
		// sp.xml.
		GenerateFAAConfig.generate(new PrintStream(output, true), "erpln", "jan", "secret", "bse/baanlogin", s_service.toURI().toString(), true, null,
			s_tomcatDir.getPath(), "/webtop");
		return output.toString();
	}

	private static KeyStore load(File a_file, String a_type, String a_password) throws Exception
	{
		KeyStore keystore = KeyStore.getInstance(a_type);
		try (FileInputStream in = new FileInputStream(a_file))
		{
			keystore.load(in, a_password.toCharArray());
		}
		return keystore;
	}

	/** @return the certificate of the keystore's key entry */
	private static Certificate keyCertificate(KeyStore a_keystore) throws Exception
	{
		// Returns the certificate of the first key entry in alias order, or null when the store
		// has none.
		for (String alias : Collections.list(a_keystore.aliases()))
		{
			if (a_keystore.isKeyEntry(alias))
			{
				return a_keystore.getCertificate(alias);
			}
		}
		return null;
	}
}
