/*
 * Checks that TomcatWebServer reads the HTTP and HTTPS connectors of a server.xml in both
 * connector styles and reports which style it found and where the keystore settings came from. It
 * also checks that port and keystore edits are written back, so that a fresh TomcatWebServer on
 * the same file reads them. Each test writes its own temporary file through serverXml, so the
 * tests share no state. A third test checks the TLS protocol attribute written when an HTTPS port
 * is set on an existing older-style connector and on a file that has none.
 */
package com.branerix.webui.server.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.branerix.webui.server.security.TomcatWebServer.ConnectorVersion;
import com.branerix.webui.server.security.TomcatWebServer.Source;

/**
 * L7: the HTTPS connector of a Tomcat server.xml read and edited, in the style of Tomcat 8.5 and
 * later (SSLHostConfig/Certificate) and in the older style (attributes of a secure Connector).
 */
class TomcatWebServerTest
{
	/**
	 * Newer style: the keystore sits on a Certificate inside SSLHostConfig, and the tests expect
	 * AFTER85INCLUSIVE and ServerInfo for this text; the plain connector on 8080 is the HTTP port.
	 */
	private static final String NEW_STYLE = "<Server port='8005' shutdown='SHUTDOWN'><Service name='Catalina'>"
		+ "<Connector port='8080' protocol='HTTP/1.1' redirectPort='8443'/>"
		+ "<Connector port='8443' protocol='org.apache.coyote.http11.Http11NioProtocol' SSLEnabled='true'>\n"
		+ "<SSLHostConfig><Certificate certificateKeystoreFile='conf/a.jks' certificateKeystorePassword='secret'/></SSLHostConfig>\n"
		+ "</Connector></Service></Server>";

	/**
	 * Older style: keystore file and password are attributes of the secure connector, expected as
	 * BEFORE85 and ServerConfig. The text mixes single and double quotes, so the reader must
	 * accept both.
	 */
	private static final String OLD_STYLE = "<Server port='8005' shutdown='SHUTDOWN'><Service name='Catalina'>\n"
		+ "<Connector port='8081' protocol='HTTP/1.1'/>\n"
		+ "<Connector port='8444' secure=\"true\" scheme='https' SSLEnabled='true' keystoreFile='/k/b.jks' keystorePass='pw'/>\n"
		+ "</Service></Server>";

	@Test
	void newStyleConnectorIsReadAndEdited() throws Exception
	{
		TomcatWebServer server = new TomcatWebServer(serverXml(NEW_STYLE));
		assertEquals(ConnectorVersion.AFTER85INCLUSIVE, server.getHttpsConnectorType().getConnectorVersion());
		assertEquals(Source.ServerInfo, server.getHttpsConnectorType().getSource());
		assertEquals(8080, server.getHttpPort());
		assertEquals(8443, server.getHttpsPort());
		assertEquals("conf/a.jks", server.getKeyStoreFilePath());
		assertEquals("secret", server.getKeystorePassword());
		assertEditsAreSaved(server);
	}

	@Test
	void oldStyleConnectorIsReadAndEdited() throws Exception
	{
		TomcatWebServer server = new TomcatWebServer(serverXml(OLD_STYLE));
		assertEquals(ConnectorVersion.BEFORE85, server.getHttpsConnectorType().getConnectorVersion());
		assertEquals(Source.ServerConfig, server.getHttpsConnectorType().getSource());
		assertEquals(8081, server.getHttpPort());
		assertEquals(8444, server.getHttpsPort());
		assertEquals("/k/b.jks", server.getKeyStoreFilePath());
		assertEquals("pw", server.getKeystorePassword());
		assertEditsAreSaved(server);
	}

	/** Mended: TLS 1.1 was enabled on a new connector and set again on an existing one of the older style. */
	@Test
	void connectorsEnableTls12WithoutTls11() throws Exception
	{
		TomcatWebServer oldStyle = new TomcatWebServer(serverXml(OLD_STYLE));
		oldStyle.setHttpsPort(8444);
		// Read as raw text because the check is on the attribute as written to disk.
		String updated = Files.readString(new File(oldStyle.getConfigFilePath()).toPath());
		assertTrue(updated.contains("sslEnabledProtocols=\"TLSv1.2\""), updated);
		TomcatWebServer newStyle = new TomcatWebServer(serverXml(
			"<Server port='8005' shutdown='SHUTDOWN'><Service name='Catalina'><Connector port='8080' protocol='HTTP/1.1'/></Service></Server>"));
		newStyle.setHttpsPort(8443);
		String created = Files.readString(new File(newStyle.getConfigFilePath()).toPath());
		// The lowercase "protocols" cannot match sslEnabledProtocols, whose P is upper case, so
		// this checks the attribute of the created connector.
		assertTrue(created.contains("protocols=\"TLSv1.2\""), created);
	}

	/**
	 * Each edit is verified through a new TomcatWebServer on the same file, so it passes only if
	 * the change reached the disk.
	 */
	private static void assertEditsAreSaved(TomcatWebServer a_server) throws Exception
	{
		a_server.setHttpsPort(9443);
		a_server.setKeyStore("/k/new.jks", "newpw");
		TomcatWebServer saved = new TomcatWebServer(new File(a_server.getConfigFilePath()));
		assertEquals(9443, saved.getHttpsPort());
		assertEquals("/k/new.jks", saved.getKeyStoreFilePath());
		assertEquals("newpw", saved.getKeystorePassword());
		// The HTTP connector's redirectPort must follow the new HTTPS port; in OLD_STYLE that
		// connector has no redirectPort, so the edit has to add it.
		assertTrue(Files.readString(new File(a_server.getConfigFilePath()).toPath()).contains("redirectPort=\"9443\""));
	}

	private static File serverXml(String a_text) throws Exception
	{
		// A new uniquely named file per call keeps one test's edits out of another's input.
		File file = File.createTempFile("server", ".xml");
		Files.writeString(file.toPath(), a_text);
		return file;
	}
}
