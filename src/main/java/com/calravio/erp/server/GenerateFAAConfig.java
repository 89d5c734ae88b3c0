/*
 * Enables federated single sign-on for the web UI by running a fixed sequence of checks and
 * repairs, reporting each step on the given PrintStream. generate opens a connection to the remote
 * ERP environment and checks the prerequisites. It downloads that system's PKCS12 keystore and
 * makes sure Tomcat's HTTPS Connector and the JVM trust store have loadable JKS keystores. It then
 * adds each key certificate to the other store, uploads the remote keystore again and saves the
 * fedlet configuration. One Properties object carries keystore paths, passwords, aliases and the
 * Tomcat port from earlier steps to later ones, so the call order in generate is required.
 */
package com.calravio.erp.server;

import static com.branerix.webui.server.security.TomcatHttpsConfig.makeBackup;

import com.branerix.fis.configuration.WebUIConfigurationServiceProvider;
import com.branerix.webui.server.security.TomcatWebServer;
import com.branerix.webui.server.sso.faa.ConfigParams;
import com.branerix.webui.server.sso.faa.FAASSOConfig;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.FileTransferServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.sf.portecle.crypto.KeyPairType;
import net.sf.portecle.crypto.KeyPairUtil;
import net.sf.portecle.crypto.KeyStoreType;
import net.sf.portecle.crypto.KeyStoreUtil;
import net.sf.portecle.crypto.NameUtil;
import net.sf.portecle.crypto.SignatureType;
import net.sf.portecle.crypto.X509CertUtil;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * All members are static and the class keeps no fields, so the only state between steps is the
 * Properties object that generate passes along.
 */
public class GenerateFAAConfig
{
	public static void generate(PrintStream a_ps, String a_baanEnv, String a_userName, String a_password,
								String a_baanLoginDirectory, String a_webservice, boolean a_callWebservice,
								String a_rpid, String a_tomcatBaseDir, String a_virualDir)
	{
		Connection connection = null;
		try
		{
			Properties props = new Properties();
			// Later paths are built by plain concatenation such as base + "conf", so a trailing
			// separator is added first; "C:\tc" becomes "C:\tc\" on Windows.
			if ( ! a_tomcatBaseDir.endsWith("/") && ! a_tomcatBaseDir.endsWith("\\")) a_tomcatBaseDir+=File.separator;
			String userName = a_userName;
			String domain = "";
			int index = a_userName.indexOf("\\");
			if (index != -1)
			{
				domain = a_userName.substring(0, index);
				userName = a_userName.substring(index+1);
			}

			a_ps.println(" - Creating Baan connection with " + a_baanEnv + ".");
			// props starts empty; each step below adds keys that later steps read, and nothing
			// here saves it.
			connection = createBaanConnection(a_ps, a_baanEnv, userName, a_password, props);
			a_ps.println("  Ok");
			a_ps.println("");

			// Runs the permission, key generation, web service or idp.xml, and server.xml checks
			// before Tomcat's configuration or the remote keystore is changed.
			checkBasics(a_ps, a_baanEnv, connection, userName, a_password, domain, a_baanLoginDirectory,
							a_webservice, a_callWebservice, a_tomcatBaseDir, props);

			a_ps.println(" - Getting ERP LN keystore from the ERP LN system.");
			// Sets erpln_ks_server, erpln_ks and erpln_pw, which checkCertificates and
			// sendKeystore need.
			retrieveKeystore(a_ps, a_baanEnv, connection, a_baanLoginDirectory, props);
			a_ps.println("  Ok");
			a_ps.println("");

			a_ps.println(" - Check if keystoreFile is set in server.xml.");
			// Sets tomcat_ks, tomcat_pw and tomcat_port; tomcat_port must exist before
			// checkTrustStore, which uses it for a generated key's alias. A false result means
			// server.xml was not rewritten and manual instructions were printed, but the run goes
			// on.
			if (checkTomcatKeystoreFile(a_ps, a_tomcatBaseDir, props)) a_ps.println("  Ok");
			a_ps.println("");

			a_ps.println(" - Check if trustStore is set.");
			// Sets webui_ks and webui_pw; if a script edit fails here, the exception is rethrown
			// and ends the run.
			if (checkTrustStore(a_ps, a_tomcatBaseDir, props)) a_ps.println("  Ok");
			a_ps.println("");

			a_ps.println(" - Check if certificates are added in the trust stores.");
			// Needs the erpln_* and webui_* keys from the two steps above and adds webui_alias,
			// which callIFS reads.
			checkCertificates(a_ps, props);
			a_ps.println("  Ok");
			a_ps.println("");

			a_ps.println(" - Sending ERP LN keystore to the ERP LN system.");
			// Uploads the local copy, possibly extended by checkCertificates with the web UI
			// certificate, to the same server path it was read from.
			sendKeystore(a_ps, a_baanEnv, connection, a_baanLoginDirectory, props);
			a_ps.println("  Ok");
			a_ps.println("");

			a_ps.println(" - Closing ERP LN connection.");
			// The connection is nulled after closing so that the close after the try block does
			// not run again on success.
			connection.close();
			connection = null;
			a_ps.println("  Ok");
			a_ps.println("");

			if (a_callWebservice)
			{
				a_ps.println(" - Calling IFS webservice to get idp.xml and to add relying party.");
			}
			else
			{
				a_ps.println(" - Processing idp.xml.");
			}
			// Does not use the connection; works from tomcat_port, webui_ks, webui_pw and
			// webui_alias.
			callIFS(a_ps, a_webservice, a_callWebservice, a_rpid, a_virualDir, props);
			a_ps.println("  Ok");
			a_ps.println("");

			if (a_callWebservice)
			{
				// the address up to and with the path segment that starts with "/IFS"
				a_ps.println("If you did not activate the application yet you can activate it here: " +
							 a_webservice.replaceFirst("(/IFS[^/]*/?).*", "$1"));
			}
			a_ps.println("");
			a_ps.println("To complete this operation you have to restart Tomcat.");

		}
		catch (WebTopException e)
		{
			// A WebTopException carries a message meant for the user, so only that is printed and
			// not a stack trace.
			a_ps.println();
			a_ps.println("Cannot do all the necessary steps to enable Federation Services. The following problem is blocking this.");
			a_ps.println();
			a_ps.println(e.getDetailsMessage());
		}
		catch (Throwable e)
		{
			a_ps.println();
			a_ps.println("Cannot do all the necessary steps to enable Federation Services. The following problem is blocking this.");
			a_ps.println();
			e.printStackTrace(a_ps);
		}

		// Runs after success and after failure; on success connection is already null here.
		if (connection != null) connection.close();
	}

   /**
    * Opens a "BaanLogin" connection using the BSE, BSHELL, COMMAND, HOST and PORT parameters
    * configured for the named environment, then logs in with the given credentials. A rejected
    * login becomes a RuntimeException whose text names either a wrong username or password or
    * points to diagnostics. Any other exception has its stack trace printed and is rethrown
    * unchanged.
    */
   private static Connection createBaanConnection(PrintStream a_ps, String baanEnv, String username, String password,
													Properties a_props) throws Exception
   {
   		WebtopProperties properties = WebtopProperties.getInstance();
   		String bse = properties.getBaanEnvironmentParam(baanEnv, "BSE");
   		String bshell = properties.getBaanEnvironmentParam(baanEnv, "BSHELL");
		String cmd = properties.getBaanEnvironmentParam(baanEnv, "COMMAND");
		String host = properties.getBaanEnvironmentParam(baanEnv, "HOST");
		String port = properties.getBaanEnvironmentParam(baanEnv, "PORT");
		String protocol = "BaanLogin";

        try
        {
            // try to create a connection object to use to communicate with Baan environment
			ConnectionMethod method = (ConnectionMethod) ConnectionMethod.info.value(protocol);
			Connection connection = ConnectionManager.createConnection(method);

			connection.setBSE(bse);
			connection.setBshellName(bshell);
			connection.setCommand(cmd);
			connection.setBackend(host);
			// A missing or non-numeric PORT makes parseInt throw NumberFormatException, which
			// reaches the generic catch below.
			connection.setPort(Integer.parseInt(port));
			connection.setUser(username);
			connection.setPassword(password);
			connection.setBaanIV(false);
			connection.connect();

            return connection;
        }
        catch (BaanConnectionException ex)
        {
            // analyze the problem and take action
        	String msg = "Error. Connection to the environment could not be established.\n";

			int reason = ex.getReason();

			switch (reason)
		    {
				case BaanConnectionException.WRONG_USER_OR_PASSWORD:	// invalid username or password
					msg += "Wrong username or password.";
					break;
				default:
					msg += "Use diagnostics to test Baan environment settings.";
					break;
			}
            // A RuntimeException is not a WebTopException, so generate prints its stack trace,
            // with msg in it.
            throw new RuntimeException(msg);
        }
        catch (Exception ex2)
        {
        	ex2.printStackTrace(a_ps);
        	throw ex2;
        }
    }

    /**
     * Runs four precondition checks in order and throws at the first failure. They are the remote
     * permission check, a trial keystore generation, the web service (or, when it isn't called,
     * the presence of idp.xml), and the presence of conf/server.xml under the Tomcat base
     * directory. Only the permission check uses the connection.
     */
    private static void checkBasics(PrintStream a_ps, String a_baanEnv, Connection a_conn, String a_userName,
     								String a_password, String a_domain, String a_baanLoginDir, String a_webservice, boolean a_callWebservice,
    								String a_tomcatBaseDir, Properties a_props) throws Exception
    {
		/*******************************************************************
			check user that can be impersonated
    	********************************************************************/

		a_ps.println(" - Check permissions on ERP LN system");

		// Directions follow the remote function's signature: the impersonation user, domain and
		// password are "inout", but their returned values are not read here.
		Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
   		Parameter errorMesg = new Parameter("errorMesg", "out");
   		Parameter impersUser = new Parameter("impersUser", "inout");
   		Parameter impersDomain = new Parameter("impersDomain", "inout");
   		Parameter impersPw = new Parameter("impersPw", "inout");

 		loginDaemonDir.setValue(a_baanLoginDir);
 		loginDaemonDir.setType("string");
 		// Each string parameter gets a 256-character buffer length.
 		loginDaemonDir.setStringLength(256);

 		errorMesg.setType("string");
 		errorMesg.setStringLength(256);

 		impersUser.setType("string");
 		impersUser.setValue(a_userName);
 		impersUser.setStringLength(256);

 		impersDomain.setType("string");
 		impersDomain.setValue(a_domain);
 		impersDomain.setStringLength(256);

 		impersPw.setType("string");
 		impersPw.setValue(a_password);
 		impersPw.setStringLength(256);

		// Calls checkPermissions in the remote library "ottdlladfs"; it returns void, so errors
		// come back only as an exception or through errorMesg.
		BaanDLLCall dllCall = a_conn.createDLLCall("ottdlladfs", "checkPermissions",
								"void", new Parameter[] {loginDaemonDir, errorMesg, impersUser, impersDomain, impersPw});

		try
		{
			dllCall.execute();
		}
		catch(Exception e)
		{
			// When execute throws, any text the remote side already wrote to errorMesg is printed
			// before the exception is rethrown.
			if (errorMesg.getStringValue() != null && !errorMesg.getStringValue().equals(""))
			{
				a_ps.println(errorMesg.getStringValue());
			}
			throw(e);
		}

		// A call that returns normally but leaves errorMesg non-empty still counts as a failure.
		if (errorMesg.getStringValue() != null && !errorMesg.getStringValue().equals(""))
		{
			throw new RuntimeException(errorMesg.getStringValue());
		}

		a_ps.println("  Ok");
		a_ps.println();

		/*******************************************************************
			Check keystore generation
    	********************************************************************/
		a_ps.println(" - Check keystore file generation");

		// Writes test.p12 in the keystores directory with the fallback password, proving that key
		// generation and saving work before the real keystores are touched. If a matching test.p12
		// already loads, generateKeystore keeps it.
		generateKeystore(a_ps, getLocalHostName(), "8443", getKeystoresDirectory() + "test.p12", "changeit", false);

		a_ps.println("  Ok");
		a_ps.println();

		/*******************************************************************
			Check IFS
    	********************************************************************/
		if (a_callWebservice)
		{
			a_ps.println(" - Check IFS webservice");

			// Only constructs the provider: an exception from the constructor stops the run, and
			// the object itself is discarded.
			new WebUIConfigurationServiceProvider(a_webservice);

			a_ps.println("  Ok");
			a_ps.println();

		}
		else
		{
			a_ps.println(" - Check idp.xml existence");

			// Without the web service nothing fetches idp.xml later, so it must already be in the
			// fedlet configuration directory.
			File idpXmlFile = new File(WebtopUtils.getFedletConfigPath() + File.separator + "idp.xml");
			if ( ! idpXmlFile.exists()) throw new IOException("Idp.xml does not exist here: " + idpXmlFile.getAbsolutePath());

			a_ps.println("  Ok");
			a_ps.println();
		}

		/*******************************************************************
			Check Tomcat base directory
    	********************************************************************/
		a_ps.println(" - Check Tomcat base directory");

		// This is the same file that checkTomcatKeystoreFile later parses and rewrites.
		File serverXml = new File(a_tomcatBaseDir + "conf" + File.separator + "server.xml");
		if ( ! serverXml.exists()) throw new RuntimeException("Cannot find server.xml: " + serverXml.getAbsolutePath());

		a_ps.println("  Ok");
		a_ps.println();

    }

    /**
     * Get ERP LN keystore from ERP LN system.
     * 		input: login daemon directory
     * 		output: filename, keyStorePwd and errorMesg
     */
    private static void retrieveKeystore(PrintStream a_ps, String a_baanEnv, Connection a_conn, String a_baanLoginDir,
    									Properties a_props) throws Exception
    {
 		// The parameter order must match getCurrentKeyStore: directory in, then file name,
 		// password and error text out.
 		Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
   		Parameter fileName = new Parameter ("filename", "out");
   		Parameter keyStorePwd = new Parameter("keyStorePwd", "out");
   		Parameter errorMesg = new Parameter("errorMesg", "out");

 		loginDaemonDir.setValue(a_baanLoginDir);
 		loginDaemonDir.setType("string");
 		loginDaemonDir.setStringLength(256);

 		fileName.setType("string");
 		fileName.setStringLength(256);

 		keyStorePwd.setType("string");
 		keyStorePwd.setStringLength(256);

 		errorMesg.setType("string");
 		errorMesg.setStringLength(256);

		// getCurrentKeyStore fills filename with the keystore's path on the server and keyStorePwd
		// with its password.
		BaanDLLCall dllCall = a_conn.createDLLCall("ottdlladfs","getCurrentKeyStore",
											 "void", new Parameter[] {loginDaemonDir, fileName, keyStorePwd, errorMesg});

		try
		{
			dllCall.execute();
		}
		catch(Exception e)
		{
			if (errorMesg.getStringValue() != null && !errorMesg.getStringValue().equals(""))
			{
				a_ps.println(errorMesg.getStringValue());
			}
			throw(e);
		}

		if (errorMesg.getStringValue() != null && !errorMesg.getStringValue().equals(""))
		{
			throw new RuntimeException(errorMesg.getStringValue());
		}


		// The local copy is named after the environment's HOST, so HOST "erp1" gives
		// keystores/erp1.p12 and each environment keeps its own file.
		String hostName = WebtopProperties.getInstance().getBaanEnvironmentParam(a_baanEnv, "HOST");

		// The server path is kept so that sendKeystore writes back to the same file.
		a_props.setProperty("erpln_ks_server", fileName.getStringValue());
		InputStream is = a_conn.openForRead(fileName.getStringValue(), false);
		File file = new File(getKeystoresDirectory() + hostName + ".p12");
		FileOutputStream fos = new FileOutputStream(file);
		// nBytes is the number of bytes copied from the server file into the local copy.
		long nBytes = FileTransferServlet.read(is, fos);

		String port = WebtopProperties.getInstance().getBaanEnvironmentParam(a_baanEnv, "PORT");
		String ksFile = getKeystoresDirectory() + hostName + ".p12";

		String password = keyStorePwd.getStringValue();
		// An empty or missing remote password falls back to "changeit", and sendKeystore later
		// sends that value back to the server.
		if (password == null || password.equals("")) password = "changeit";

		// Nothing was downloaded: a fresh PKCS12 keystore for HOST and PORT is generated in its
		// place.
		if (nBytes == 0) generateKeystore(a_ps, hostName, port, ksFile, password, false);

		// Also regenerates when the file does not load as PKCS12 with this password, such as a
		// damaged download; checkKeystore prints a note then. After a successful generation in the
		// line above, this check passes.
		if (checkKeystore(a_ps, new File(ksFile), password, false, true) == null)
		{
			generateKeystore(a_ps, hostName, port, ksFile, password, false);
		}


		// erpln_ks is the local path and erpln_pw the password actually in use, which may be the
		// fallback.
		a_props.setProperty("erpln_ks", ksFile);
		a_props.setProperty("erpln_pw", password);
    }

    /**
     * Send ERP LN keystore to ERP LN system.
     * 		input: filename, loginDaemonDir, keyStorePwd
     */
    private static void sendKeystore(PrintStream a_ps, String a_baanEnv, Connection a_conn, String a_baanLoginDir,
    								Properties a_props) throws Exception
    {
		// The file contents are uploaded before setCurrentKeyStore is called with the same server
		// path and the password from erpln_pw.
		OutputStream os = a_conn.openForWrite(a_props.getProperty("erpln_ks_server"), false);
		File file = new File(a_props.getProperty("erpln_ks"));
		FileInputStream fis = new FileInputStream(file);
		FileTransferServlet.read(fis, os);

 		Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
   		Parameter fileName = new Parameter("filename", "in");
   		Parameter keyStorePwd = new Parameter("keyStorePwd", "in");
   		Parameter errorMesg = new Parameter("errorMesg", "out");

 		loginDaemonDir.setValue(a_baanLoginDir);
 		loginDaemonDir.setType("string");
 		loginDaemonDir.setStringLength(256);

 		fileName.setType("string");
 		fileName.setStringLength(256);
 		fileName.setValue(a_props.getProperty("erpln_ks_server"));

 		keyStorePwd.setType("string");
 		keyStorePwd.setStringLength(256);
 		keyStorePwd.setValue(a_props.getProperty("erpln_pw"));

 		errorMesg.setType("string");
 		errorMesg.setStringLength(256);

		BaanDLLCall dllCall = a_conn.createDLLCall("ottdlladfs","setCurrentKeyStore",
											 "void", new Parameter[] {loginDaemonDir, fileName, keyStorePwd, errorMesg});

		try
		{
			dllCall.execute();
		}
		catch(Exception e)
		{
			if (errorMesg.getStringValue() != null && !errorMesg.getStringValue().equals(""))
			{
				a_ps.println(errorMesg.getStringValue());
			}
			throw(e);
		}

		// As in checkBasics, a non-empty errorMesg after a normal return counts as a failure.
		if (errorMesg.getStringValue() != null && !errorMesg.getStringValue().equals(""))
		{
			throw new RuntimeException(errorMesg.getStringValue());
		}

    }

	/**
	 * Returns the "keystores" directory under the web configuration path with a trailing
	 * separator, so callers append a bare file name such as "test.p12". mkdirs runs on every call
	 * and its result is not checked.
	 */
	private static String getKeystoresDirectory()
	{
		String keystoreDir = WebtopUtils.getWebtopConfigPath() + "keystores" + File.separator;
		File dir = new File(keystoreDir);
		dir.mkdirs();
		return keystoreDir;
	}

   	/**
   	 * Resolves the name and returns its canonical name from a reverse lookup. If that lookup
   	 * yields no name, InetAddress returns the address text; an unresolvable name throws
   	 * UnknownHostException.
   	 */
   	private static String getFullyQualifiedHostName(String a_hostName) throws Exception
	{
		InetAddress address = InetAddress.getByName(a_hostName);
		return address.getCanonicalHostName();
	}

   	/**
   	 * Searches only the nodes in a_nodeList, not their descendants, for the first comment whose
   	 * text contains a_partOfComment. It parses that text as an XML document and replaces the
   	 * comment with the document's first node. For example, a comment holding <Connector
   	 * port="8443" secure="true"/> becomes a real Connector element. Returns true only when a
   	 * replacement was made; an unparsable comment or any other exception gives false.
   	 */
   	private static boolean findCommentedNodeAndUncommentIt(Document a_doc, NodeList a_nodeList, String a_partOfComment)
	{
		try
		{
			for (int i=0; i < a_nodeList.getLength(); i++)
			{
				Node node = a_nodeList.item(i);
				String nodeName = node.getNodeName();
				String nodeValue = node.getNodeValue();

				if (nodeName != null &&
					nodeName.equals("#comment") &&
					nodeValue != null &&
					nodeValue.indexOf(a_partOfComment) != -1)
				{
					DOMParser parser = new DOMParser();
					InputSource source = new InputSource(new StringReader(node.getNodeValue()));
					parser.parse(source);
					// importNode with deep=true copies the parsed node and its children into
					// a_doc, which is required before a node from another document can replace the
					// comment.
					Node newNode = parser.getDocument().getFirstChild();
					Node importedNode = a_doc.importNode(newNode, true);
					node.getParentNode().replaceChild(importedNode, node);
					return true;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return false;
	}

	/**
	 * Makes sure server.xml has a secure Connector whose keystore loads as JKS. If the first
	 * Connector with secure="true" names a keystoreFile that opens with its keystorePass (or
	 * "changeit" when that is absent), its values are recorded and nothing changes. Otherwise it
	 * generates a JKS for the local host and points a Connector at it, then backs up and rewrites
	 * server.xml. That Connector is the existing secure one, a commented-out one under the first
	 * Service, or a new one. Returns false when the rewrite fails, after printing the Connector to
	 * add by hand.
	 */
	private static boolean checkTomcatKeystoreFile(PrintStream a_ps, String a_tomcatBaseDir, Properties a_props)
					 throws Exception
	{
		// read server.xml DOM
		File serverXml = new File(a_tomcatBaseDir + "conf" + File.separator + "server.xml");
		if ( ! serverXml.exists()) throw new IOException("Tomcat server.xml does not exist: " + serverXml);

		DOMParser parser = new DOMParser();
		parser.parse(serverXml.getAbsolutePath());

		Document doc = parser.getDocument();

		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();

		String expression = "//Connector[@secure=\"true\"]";
		// Only the first matching Connector in document order is considered.
		Node node = (Node)xpath.evaluate(expression, doc, XPathConstants.NODE);

		String keystoreFile = null;
		String keystorePass = null;
		String port = null;
		if (node != null)
		{
			Node keystoreFileNode = node.getAttributes().getNamedItem("keystoreFile");
			if (keystoreFileNode != null) keystoreFile = keystoreFileNode.getNodeValue();

			Node keystorePassNode = node.getAttributes().getNamedItem("keystorePass");
			if (keystorePassNode != null) keystorePass = keystorePassNode.getNodeValue();

			Node portNode = node.getAttributes().getNamedItem("port");
			if (portNode != null) port = portNode.getNodeValue();

			// The password falls back to "changeit" only when a secure Connector was found.
			if (keystorePass == null) keystorePass = "changeit";
		}

		if (node != null && keystoreFile != null &&
			checkKeystore(a_ps, new File(keystoreFile), keystorePass, true, true) != null)
		{
			a_props.setProperty("tomcat_ks", keystoreFile);
			a_props.setProperty("tomcat_pw", keystorePass);
			a_props.setProperty("tomcat_port", port);

			return true;
		}

		// no.. create jks with host: COMPUTERNAME_tomcat
		String localHostName  = getLocalHostName();

		// Host "srv01" gives keystores/srv01_tomcat.jks; the found Connector's port feeds the
		// alias, or 8443 when it has none.
		keystoreFile = getKeystoresDirectory() + localHostName + "_tomcat.jks";
		String portString = (port != null) ? port : "8443";
		generateKeystore(a_ps, localHostName, portString, keystoreFile, "changeit", true);

		if (node == null)
		{
			// check if there is a secure=true, if it is commented then uncomment it
			xpath = xpf.newXPath();
			expression = "//Service";
			node = (Node)xpath.evaluate(expression, doc, XPathConstants.NODE);
			if (node == null)
			{
				throw new RuntimeException("Cannot find a Service-node in server.xml");
			}

			// Only the direct children of the first Service are searched. After a successful
			// uncomment the Connector is looked up again by XPath, so node refers to the new
			// element in doc.
			if (findCommentedNodeAndUncommentIt(doc, node.getChildNodes(), "secure=\"true\""))
			{
				xpf = XPathFactory.newInstance();
				xpath = xpf.newXPath();

				expression = "//Connector[@secure=\"true\"]";
				node = (Node)xpath.evaluate(expression, doc, XPathConstants.NODE);
			}
			else
			{
				// no Connector yet: a new one is added below, not the Service changed
				node = null;
			}
		}

		// The same protocol value is used for the written Connector and in the printed
		// instructions.
		String protocol = TomcatWebServer.getHttpsProtocol(serverXml);
		if (node == null)
		{
			// add new Connector with this host and generated jks
			xpath = xpf.newXPath();
			expression = "//Service";
			node = (Node)xpath.evaluate(expression, doc, XPathConstants.NODE);
			Element connectorElement = doc.createElement("Connector");
			// portString is "8443" on this path, because port stays null whenever no secure
			// Connector was found at first, so the new port matches tomcat_port.
			connectorElement.setAttribute("port", "8443");
			connectorElement.setAttribute("protocol", protocol);
			connectorElement.setAttribute("SSLEnabled", "true");
			connectorElement.setAttribute("maxThreads", "1500");
			connectorElement.setAttribute("scheme", "https");
			connectorElement.setAttribute("secure", "true");
			connectorElement.setAttribute("clientAuth", "false");
			connectorElement.setAttribute("sslProtocol", "TLS");
			connectorElement.setAttribute("keystoreFile", keystoreFile);
			connectorElement.setAttribute("keystorePass", "changeit");
			node.appendChild(connectorElement);
		}
		else
		{
			// change this Connector to use this host and generated jks
			Element connectorElement = (Element)node;
			// Attributes other than these three, such as port, keep their existing values.
			connectorElement.setAttribute("keystoreFile", keystoreFile);
			connectorElement.setAttribute("keystorePass", "changeit");
			connectorElement.setAttribute("protocol", protocol);
		}

		boolean ok = false;
		try
		{
			// write server.xml file
			// start with backup
			makeBackup(a_ps, serverXml);

			XMLSerializer serializer = new XMLSerializer();

			OutputFormat format = new OutputFormat(doc);
			// Serializes the edited DOM with indentation of three and lines of up to 150
			// characters.
			format.setLineWidth(150);
			format.setIndenting(true);
			format.setIndent(3);
			serializer.setOutputFormat(format);

			// try-with-resources closes the writer even when serialize throws; any failure reaches
			// the empty catch and leaves ok false.
			try (FileWriter fw = new FileWriter(serverXml.getAbsoluteFile()))
			{
				serializer.setOutputCharStream(fw);
				serializer.serialize(doc);
			}
			ok = true;
		}
		catch (Exception e) {}


		if ( ! ok)
		{
			a_ps.println("Tomcat's server.xml does not contain a https-enabled Connector with a keystoreFile-attribute.");
			a_ps.println("Can you add/change the following Connector under Service?");
			a_ps.println("");
			a_ps.println("<Connector port=\"" + portString + "\" protocol=\"" + protocol + "\" SSLEnabled=\"true\"");
			a_ps.println("    maxThreads=\"1500\" scheme=\"https\" secure=\"true\"");
			a_ps.println("    clientAuth=\"false\" sslProtocol=\"TLS\"");
			a_ps.println("    keystoreFile=\"" + keystoreFile + "\" keystorePass=\"changeit\"/>");
			a_ps.println();
		}

		// Recorded even when the rewrite failed, so later steps use the generated keystore and the
		// same port as the printed instructions.
		a_props.setProperty("tomcat_ks", keystoreFile);
		a_props.setProperty("tomcat_pw", "changeit");
		a_props.setProperty("tomcat_port", portString);

		return ok;
	}

	/**
	 * Registers the Bouncy Castle provider under the name "BC" if the JVM does not have it yet.
	 * The class is loaded by name, so a missing jar gives ClassNotFoundException. Runs before
	 * every keystore load through checkKeystore and checkCertificates.
	 */
	private static void init(PrintStream a_ps) throws Exception
	{
		Provider bcProv = Security.getProvider("BC");
		if (bcProv == null)
		{
			// provider not registered yet, so add it ourselves
			Class<?> bcProvClass = Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
			bcProv = (Provider)bcProvClass.newInstance();
			Security.addProvider(bcProv);
		}
	}

	// is there already a certificate entry with the given common name and serial number
	private static boolean hasEntry(PrintStream a_ps, String a_keystoreName, KeyStore a_keystore, String a_alias, String a_commonName,
									BigInteger a_serialNumber) throws Exception
	{
		// Looks only at trusted certificate entries and compares each one's issuer common name and
		// serial number. A full match returns true. The first entry with the same common name but
		// another serial is deleted from the in-memory store and false is returned at once, so the
		// caller adds the new certificate and saves. Any exception during the scan is swallowed
		// and treated as "no entry".
		try
		{
			Enumeration<String> e = a_keystore.aliases();
			while (e.hasMoreElements())
			{
				String alias = e.nextElement();

				if (a_keystore.isCertificateEntry(alias))
				{
					Certificate tempCert = a_keystore.getCertificate(alias);
					X509Certificate cert = X509CertUtil.convertCertificate(tempCert);

					BigInteger serial = cert.getSerialNumber();
					String commonName = NameUtil.getCommonName(cert.getIssuerX500Principal());

					if (a_commonName.equals(commonName) && a_serialNumber.equals(serial))
					{
						a_ps.println("   " + a_keystoreName + " keystore contains an entry with the correct common name and serial number");
						return true;	// already there
					}
					else if (a_commonName.equals(commonName))
					{
						a_ps.println("   " + a_keystoreName + " keystore contains an entry with the correct common name but with the wrong serial number. Entry will be deleted.");
						// Removing an entry while enumerating aliases causes no trouble here
						// because the method returns straight after.
						a_keystore.deleteEntry(alias);	// also delete it
						return false;
					}
				}
			}
		}
		catch (Exception e) {}

		a_ps.println("   " + a_keystoreName + " keystore does not contain an entry with the correct common name and serial number yet. Entry will be added.");
		return false;
	}

	/**
	 * Ensures a_fileName holds a keystore (JKS when a_jks, else PKCS12) whose key entry has the
	 * alias "<fqdn>_<port>" and whose issuer common name is the fqdn. Host "srv01" resolving to
	 * "srv01.local" with port "8443" gives the alias "srv01.local_8443". A file that loads with
	 * a_password and whose last key entry matches is kept. Otherwise a new store holding a fresh
	 * RSA 2048 key pair and a ten-year SHA1withRSA certificate, signed with that pair's own
	 * private key, replaces it through saveKeystore.
	 */
	private static void generateKeystore(PrintStream a_ps, String a_host, String a_port, String a_fileName, String a_password, boolean a_jks) throws Exception
	{
		// read the existing keystore, if any
		boolean generate = true;
		// Loaded without printing a note; null means the file is missing or does not load.
		KeyStore currentKeystore = checkKeystore(a_ps, new File(a_fileName), a_password, a_jks, false);

		// The name is resolved to its canonical form, the same form callIFS uses for the web UI
		// address.
		a_host = getFullyQualifiedHostName(a_host);
		String sCommonName = a_host;
		String sAlias = sCommonName + "_" + a_port;

		if (currentKeystore != null)
		{
			// if we already got a keystore we take it and check its common name and alias
			try
			{
				X509Certificate theCert = null;
				String theAlias = null;

				Enumeration<String> e = currentKeystore.aliases();
				while (e.hasMoreElements())
				{
					String alias = e.nextElement();

					// When several key entries exist, the last one enumerated is the one compared.
					if (currentKeystore.isKeyEntry(alias))
					{
						theAlias = alias;
						Certificate tempCert = currentKeystore.getCertificate(alias);
						theCert = X509CertUtil.convertCertificate(tempCert);
					}
				}

				// (no key entry or the wrong key entry) or (the key entry has the wrong common name or the wrong alias)
				generate = ((theCert == null) ||
										(!sCommonName.equals(NameUtil.getCommonName(theCert.getIssuerX500Principal()))) ||
										(!sAlias.equals(theAlias)));

				if ( ! generate) a_ps.println("   Existing keystore (" + a_fileName + ") contains the correct common name and alias");
			}
			catch (Exception e) {}
		}

		if (generate)
		{
			// generate keystore
			// generate new key pair (we only need one)
			KeyStoreType typ = KeyStoreType.PKCS12;
			if (a_jks) typ = KeyStoreType.JKS;
			KeyStore newKeyStore = KeyStoreUtil.createKeyStore(typ);
			KeyPair keyPair = KeyPairUtil.generateKeyPair(KeyPairType.RSA, 2048);

			// Fixed subject fields; only the common name depends on the host.
			String sOrganisationUnit = "OU";
			String sOrganisationName = "O";
			String sLocalityName = "L";
			String sStateName = "ST";
			String sCountryCode = "NL";
			String sEmailAddress = "";

			// create the certificate
			// 10 years -> 3650
			X509Certificate certificate = X509CertUtil.generateCert(sCommonName, sOrganisationUnit, sOrganisationName,
								sLocalityName, sStateName, sCountryCode, sEmailAddress, 3650,
								keyPair.getPublic(), keyPair.getPrivate(),
								SignatureType.SHA1withRSA);

			// add key entry
			newKeyStore.setKeyEntry(sAlias, keyPair.getPrivate(), a_password.toCharArray(), new X509Certificate[]{certificate});
			// The private key is protected with the same password as the store.
			saveKeystore(a_ps, newKeyStore, a_fileName, a_password);

			a_ps.println("   Generated new keystore " + a_fileName);
		}
	}

	/**
	 * Asks for a backup of the existing file, then overwrites it with the store protected by
	 * a_password. An IOException whose message mentions "Illegal key size" is replaced by one
	 * asking for the JCE unlimited strength policy files. Other IOExceptions are rethrown. The
	 * stream is flushed and closed in finally, whether store succeeded or not.
	 */
	private static void saveKeystore(PrintStream a_ps, KeyStore a_keyStore, String a_fileName, String a_password) throws Exception
	{
		// save: first make a backup
		makeBackup(a_ps, new File(a_fileName));

		// then write the new keystore
		FileOutputStream fos = new FileOutputStream(a_fileName);

		try
		{
			a_keyStore.store(fos, a_password.toCharArray());
		}
		catch (IOException e)
		{
			if (e.getMessage().indexOf("Illegal key size") != -1)
			{
				throw new IOException("Please download and install the 'Java Cryptography Extension (JCE) Unlimited " +
									  "Strength Jurisdiction Policy Files'.\nFor Java 6, you can find this download here: " +
									  "http://www.oracle.com/technetwork/java/javase/downloads/index.html");
			}
			else
			{
				throw e;
			}
		}
		finally
		{
			fos.flush();
			fos.close();
		}

	}

	/**
	 * Reads a_file as UTF-8 and returns it with each line ending as "\n", including one after the
	 * last line; "a\r\nb" gives "a\nb\n". An existing empty file gives "". A missing file throws
	 * when a_stopIfNotExists; otherwise a note is printed and null is returned, which modifySetEnv
	 * treats as nothing to change.
	 */
	private static String readFile(PrintStream a_ps, File a_file, boolean a_stopIfNotExists) throws Exception
	{
		String content = "";

		if (a_file.exists())
		{
			FileInputStream fis = new FileInputStream(a_file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF8") );
			String s;
			StringBuffer strBuf = new StringBuffer();

			s = reader.readLine();
			while (s != null)
			{
				strBuf.append(s);
				strBuf.append("\n");

				s = reader.readLine();
			}
			content = strBuf.toString();
			reader.close();
			fis.close();

			return content;
		}
		else if (a_stopIfNotExists)
		{
			throw new IOException("File does not exist: " + a_file.getAbsolutePath());
		}
		else
		{
			a_ps.println("File does not exist: " + a_file.getAbsolutePath());
			a_ps.println("The missing of this file is not blocking.");
			return null;
		}
	}

	/**
	 * Replaces the whole file with a_contents, so text from readFile goes back with "\n" line
	 * endings even if the file had CRLF before.
	 */
	private static void writeFile(File a_file, String a_contents) throws Exception
	{
		// write the contents as UTF-8
		FileOutputStream fos = new FileOutputStream(a_file);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8") );

		writer.write(a_contents);

		writer.flush();
		writer.close();
		fos.close();
	}

	/**
	 * Matches "windows" anywhere in os.name, ignoring case, so "Windows 10" gives true.
	 */
	private static boolean isWindows()
	{
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("windows") != -1);
	}

	/**
	 * Puts placeholder -Djavax.net.ssl.* options at the front of the first JAVA_OPTS assignment,
	 * unless the text already contains -Djavax.net.ssl.keyStore. modifySetEnv then replaces the
	 * "foo" values through findReplace. For shell files the value is put in quotes.
	 * "JAVA_OPTS=-Dx" first becomes "JAVA_OPTS=\"-D...=foo ... -Dx"; that line lacks a closing
	 * quote, so one is added after -Dx.
	 */
	private static String addKeyStoreProperty(PrintStream a_ps, String a_content, boolean a_shFile) throws Exception
	{
		if (a_content.indexOf("-Djavax.net.ssl.keyStore") == -1)
		{
			if (a_shFile)
			{
				// Matches JAVA_OPTS, optional blanks, "=", optional blanks and at most one double
				// quote; the replacement brings its own opening quote, so an existing quote isn't
				// doubled.
				a_content = a_content.replaceFirst("JAVA_OPTS[ \t]*=[ \t]*\"{0,1}",
													"JAVA_OPTS=\"-Djavax.net.ssl.keyStore=foo -Djavax.net.ssl.keyStorePassword=foo -Djavax.net.ssl.trustStore=foo -Djavax.net.ssl.trustStorePassword=foo ");
				String value = getVarFromString(a_ps, a_content, "JAVA_OPTS");

				// value is the rest of the JAVA_OPTS line after "=", trimmed, including the quote
				// inserted above.
				if ( ! value.endsWith("\""))
				{
					a_content = a_content.replaceFirst(Pattern.quote(value), Matcher.quoteReplacement(value + "\""));
				}
			}
			else
			{
				// Batch files get the options without quotes, directly after "JAVA_OPTS=".
				a_content = a_content.replaceFirst("JAVA_OPTS[ \t]*=[ \t]*",
													"JAVA_OPTS=-Djavax.net.ssl.keyStore=foo -Djavax.net.ssl.keyStorePassword=foo -Djavax.net.ssl.trustStore=foo -Djavax.net.ssl.trustStorePassword=foo ");
			}
		}
		return a_content;
	}

	/**
	 * Edits a setenv script so that the JVM uses a_trustStoreFile as both key store and trust
	 * store. A missing file is skipped. When the text has no JAVA_OPTS at all, an empty assignment
	 * is appended first: "set JAVA_OPTS=" for batch, or "JAVA_OPTS=\"\"" followed by "export
	 * JAVA_OPTS" for shell. Both key store and trust store options get the same file and password.
	 */
	private static void modifySetEnv(PrintStream a_ps, File a_setEnvFile, String a_trustStoreFile,
				String a_trustStoreFilePassword, boolean a_shFile) throws Exception
	{
    	String content = readFile(a_ps, a_setEnvFile, false);
    	if (content == null) return;

    	if (content.indexOf("JAVA_OPTS") == -1)
    	{
    		if (!a_shFile) content += "set ";
    		content += "JAVA_OPTS=";
    		// The empty quoted value lets addKeyStoreProperty's optional quote consume the opening
    		// quote and keep the closing one; export passes JAVA_OPTS to child processes.
    		if (a_shFile) content += "\"\"\nexport JAVA_OPTS";
    	}


    	content = addKeyStoreProperty(a_ps, content, a_shFile);

		content = findReplace(content, "-Djavax.net.ssl.keyStore", a_trustStoreFile);
		content = findReplace(content, "-Djavax.net.ssl.keyStorePassword", a_trustStoreFilePassword);
		content = findReplace(content, "-Djavax.net.ssl.trustStore", a_trustStoreFile);
		content = findReplace(content, "-Djavax.net.ssl.trustStorePassword", a_trustStoreFilePassword);

    	writeFile(a_setEnvFile, content);
	}

	/**
	 * Does the same as modifySetEnv for the service script, which must exist. The placeholders are
	 * inserted, separated by semicolons, in front of the first "-Dcatalina.base="; if that text is
	 * absent nothing is inserted and findReplace only updates options already present.
	 */
	private static void modifyEsservice(PrintStream a_ps, File a_esserviceFile, String a_trustStoreFile,
				String a_trustStoreFilePassword) throws Exception
	{
    	String content = readFile(a_ps, a_esserviceFile, true);
    	if (content.indexOf("-Djavax.net.ssl.keyStore") == -1)
    	{
    		content = content.replaceFirst("-Dcatalina.base=", "-Djavax.net.ssl.keyStore=foo;-Djavax.net.ssl.keyStorePassword=foo;-Djavax.net.ssl.trustStore=foo;-Djavax.net.ssl.trustStorePassword=foo;-Dcatalina.base=");
    	}

		content = findReplace(content, "-Djavax.net.ssl.keyStore", a_trustStoreFile);
		content = findReplace(content, "-Djavax.net.ssl.keyStorePassword", a_trustStoreFilePassword);
		content = findReplace(content, "-Djavax.net.ssl.trustStore", a_trustStoreFile);
		content = findReplace(content, "-Djavax.net.ssl.trustStorePassword", a_trustStoreFilePassword);

    	writeFile(a_esserviceFile, content);
	}

	/**
	 * Both script editors route every option change through VMOptionsUtil.changeValue.
	 */
	private static String findReplace(String a_content, String a_javaProp, String a_newValue)
	{
		return VMOptionsUtil.changeValue(a_content, a_javaProp, a_newValue);
	}

	/**
	 * Runs a_command through Runtime.exec, which splits it at whitespace and does no shell
	 * processing. Each output line is echoed with indentation, then the method waits for the
	 * process to end.
	 */
	private static void execute(PrintStream a_ps, String a_command) throws Exception
	{
		Process p = null;
		a_ps.println("   Executing " + a_command);
		p = Runtime.getRuntime().exec(a_command);

		InputStream is = p.getInputStream();
		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		BufferedReader br = new BufferedReader(isr);

		// Lines equal to "null" are skipped.
		String result = br.readLine();

		while (result != null)
		{
			if (!result.equals("null"))
			{
				a_ps.println("   " + result);
			}

			result = br.readLine();
		}
		br.close();
		// the error output is read to its end, so the command cannot block on it, and the command is waited for
		try (InputStream es = p.getErrorStream())
		{
			es.transferTo(OutputStream.nullOutputStream());
		}
		p.waitFor();
	}

	/**
	 * Reads the file, which must exist, and returns the first assignment's value for a_var; if
	 * there is none it throws with the file path.
	 */
	private static String getVarFromFile(PrintStream a_ps, File a_file, String a_var) throws Exception
	{
		String content = readFile(a_ps, a_file, true);
		String var = getVarFromString(a_ps, content, a_var);
		if (var == null) throw new RuntimeException("Cannot find variable " + a_var + " in file " + a_file.getAbsolutePath());
		return var;
	}

	/**
	 * Finds the first "a_var =" or "set a_var =" (blanks allowed before "=") by replacing it with
	 * a marker. It returns the rest of that line, trimmed, or null when there is no match. For
	 * "set CATALINA_HOME = C:\tc\n" it returns "C:\tc". Quotes in the value are kept, and a_var is
	 * used as part of a regular expression.
	 */
	private static String getVarFromString(PrintStream a_ps, String a_string, String a_var) throws Exception
	{
		String content = a_string;

		content = content.replaceFirst("(set ){0,1}" + a_var + "[ \t]*=", "varfromstring");
		int index = content.indexOf("varfromstring");

		if (index != -1)
		{
			content = content.substring(index);
			content = content.substring("varfromstring".length());
			index = content.indexOf("\n");
			if (index != -1) content = content.substring(0, index);
			return content.trim();
		}
		return null;
	}

	/**
	 * When the JVM already has a loadable JKS trust store with a key entry (the trust store is
	 * also the web UI's key store), it is used as-is. Otherwise a
	 * "<localhost>.jks" is generated and wired into setenv.bat and setenv.sh. On Windows it is
	 * also wired into the service script and the service registration. Failures print manual
	 * instructions and are rethrown.
	 */
	private static boolean checkTrustStore(PrintStream a_ps, String a_tomcatBaseDir, Properties a_props) throws Exception
	{
		// read system properties to see if we find it there
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
		// The property is read as set on the command line; when unset, "changeit" is assumed.
		if (trustStorePassword == null) trustStorePassword = "changeit";

		// The trust store is loaded as JKS; a missing property or file, or a wrong password, gives
		// null and leads to generation below.
		KeyStore jvmTrustStore = (trustStore != null) ? checkKeystore(a_ps, new File(trustStore), trustStorePassword, true, true) : null;
		boolean hasKeyEntry = false;
		if (jvmTrustStore != null)
		{
			for (String alias : Collections.list(jvmTrustStore.aliases()))
			{
				// A store holding only certificates cannot act as the key store, so at least one
				// key entry is required.
				hasKeyEntry |= jvmTrustStore.isKeyEntry(alias);
			}
			if ( ! hasKeyEntry) a_ps.println("   Keystore " + trustStore + " has no key entry. Will generate a new one.");
		}

		if (hasKeyEntry)
		{
			a_props.setProperty("webui_ks", trustStore);
			a_props.setProperty("webui_pw", trustStorePassword);
			return true;
		}

		// no.. create jks with host: COMPUTERNAME
		String localHostName = getLocalHostName();
		String trustStoreFile = getKeystoresDirectory() + localHostName + ".jks";
		// Uses tomcat_port from checkTomcatKeystoreFile; host srv01 with port 8443 gives
		// keystores/srv01.jks with the alias "srv01.local_8443".
		generateKeystore(a_ps, localHostName, a_props.getProperty("tomcat_port"), trustStoreFile, "changeit", true);

		File setenvbat = new File(a_tomcatBaseDir + "bin" + File.separator + "setenv.bat");
		File setenvsh = new File(a_tomcatBaseDir + "bin" + File.separator + "setenv.sh");
		File esservicebat = new File(a_tomcatBaseDir + "bin" + File.separator + "esservice.bat");
		// When esservice.bat is absent, service.bat is used instead; it only matters on Windows.
		if ( ! esservicebat.exists()) esservicebat = new File(a_tomcatBaseDir + "bin" + File.separator + "service.bat");

		a_props.setProperty("webui_ks", trustStoreFile);
		a_props.setProperty("webui_pw", "changeit");

		try
		{
			makeBackup(a_ps, setenvbat);
			makeBackup(a_ps, setenvsh);
			// Both scripts are edited whatever the platform. A missing file is skipped, but a read
			// or write error prints the manual instructions and is rethrown.
			modifySetEnv(a_ps, setenvbat, trustStoreFile, "changeit", false);
			modifySetEnv(a_ps, setenvsh, trustStoreFile, "changeit", true);
		}
		catch (Exception e)
		{
			a_ps.println("");
			a_ps.println("The Java system properties do not contain a javax.net.ssl.trustStore-property.");
			a_ps.println("Can you add the following lines to JAVA_OPTS in setenv.bat and/or setenv.sh?");
			a_ps.println("(See the Installation and Configuration Guide for more information on this.)");
			a_ps.println();
			a_ps.println("-Djavax.net.ssl.keyStore=" + trustStoreFile);
			a_ps.println("-Djavax.net.ssl.keyStorePassword=changeit");
			a_ps.println("-Djavax.net.ssl.trustStore=" + trustStoreFile);
			a_ps.println("-Djavax.net.ssl.trustStorePassword=changeit");
			a_ps.println();
			throw e;
		}

		try
		{
			if (isWindows())
			{
				makeBackup(a_ps, esservicebat);
				modifyEsservice(a_ps, esservicebat, trustStoreFile, "changeit");

				// execute the service update line from esservice.bat
				String content = readFile(a_ps, esservicebat, true);
				// The service update command is taken from this marker to the end of its line.
				int index = content.indexOf("\"%EXECUTABLE%\" //US");
				if (index == -1) throw new RuntimeException("Cannot modify the registry settings because esservice.bat is different than expected. Expected was a \"%EXECUTABLE%\" //US part.");
				String tomcat6Call = content.substring(index);
				// A "\n" always follows, because readFile ends every line with one.
				tomcat6Call = tomcat6Call.substring(0, tomcat6Call.indexOf("\n"));

				// Both values come from installTomcatService.bat, which must exist and define
				// them; CATALINA_HOME is used for both %CATALINA_BASE% and %CATALINA_HOME%.
				String catalinaHome = getVarFromFile(a_ps, new File(a_tomcatBaseDir + "bin" + File.separator + "installTomcatService.bat"), "CATALINA_HOME");
				String serviceName = getVarFromFile(a_ps, new File(a_tomcatBaseDir + "bin" + File.separator + "installTomcatService.bat"), "SERVICE_NAME");

				// The batch placeholders are replaced as text, because exec runs the command
				// directly and expands no %VAR% references.
				tomcat6Call = StringUtil.replace(tomcat6Call, "%EXECUTABLE%", a_tomcatBaseDir + "bin" + File.separator + "tomcat6.exe");
				tomcat6Call = StringUtil.replace(tomcat6Call, "%SERVICE_NAME%", serviceName);
				tomcat6Call = StringUtil.replace(tomcat6Call, "%CATALINA_BASE%", catalinaHome);
				tomcat6Call = StringUtil.replace(tomcat6Call, "%CATALINA_HOME%", catalinaHome);
				execute(a_ps, tomcat6Call);
			}

			// Also returned on other platforms, where only the setenv scripts are changed.
			return true;
		}
		catch (Exception e)
		{
			a_ps.println("");
			a_ps.println("The Java system properties do not contain a javax.net.ssl.trustStore-property.");
			a_ps.println("Can you add the following lines to the Java Options in the registry?");
			a_ps.println("(See the Installation and Configuration Guide for more information on this.)");
			a_ps.println();
			a_ps.println("-Djavax.net.ssl.keyStore=" + trustStoreFile);
			a_ps.println("-Djavax.net.ssl.keyStorePassword=changeit");
			a_ps.println("-Djavax.net.ssl.trustStore=" + trustStoreFile);
			a_ps.println("-Djavax.net.ssl.trustStorePassword=changeit");
			a_ps.println();
			throw e;
		}
	}

	/**
	 * Loads a_keystore as JKS or PKCS12 with a_password and returns it. It returns null when the
	 * file is missing or fails to load for any reason, which callers take as "generate a new one".
	 * With a_printInfo a note about that is printed.
	 */
	private static KeyStore checkKeystore(PrintStream a_ps, File a_keystore, String a_password, boolean a_jks, boolean a_printInfo) throws Exception
	{
		init(a_ps);

		if (a_keystore.exists())
		{
	    	try
	        {
	 			KeyStoreType typ = (a_jks) ? KeyStoreType.JKS : KeyStoreType.PKCS12;
	 			return KeyStoreUtil.loadKeyStore(
	                								a_keystore,
	                								a_password.toCharArray(),
	                								typ);
	        }
	    	catch (Exception e)
	        {
	    		// keystore is not accessible with this password or not a keystore at all or ...
	        }
		}

		if (a_printInfo)
		{
			a_ps.println("   Cannot load keystore " + a_keystore.getAbsolutePath() + ". Will generate a new one.");
		}

		return null;
	}

	/**
	 * Adds each key certificate to the other keystore as a trusted certificate entry, under its
	 * alias from its own store. The entry is skipped when hasEntry finds one with the same issuer
	 * common name and serial; a same-name entry with another serial is replaced. Each store is
	 * saved only when it changed. The last key entries' aliases are stored as webui_alias and
	 * erpln_alias. Precondition: both stores hold at least one key entry.
	 */
	private static void checkCertificates(PrintStream a_ps, Properties a_props) throws Exception
	{
		init(a_ps);

		File erplnKeystoreFile = new File(a_props.getProperty("erpln_ks"));
    	// The ERP keystore is opened as PKCS12 and the web UI keystore as JKS, the types
    	// retrieveKeystore and checkTrustStore work with.
    	KeyStore erplnKeystore = KeyStoreUtil.loadKeyStore(
    								erplnKeystoreFile,
    								a_props.getProperty("erpln_pw").toCharArray(),
    								KeyStoreType.PKCS12);

		File webuiKeystoreFile = new File(a_props.getProperty("webui_ks"));
    	KeyStore webuiKeystore = KeyStoreUtil.loadKeyStore(
    								webuiKeystoreFile,
    								a_props.getProperty("webui_pw").toCharArray(),
    								KeyStoreType.JKS);

    	X509Certificate erplnCert = null;
    	X509Certificate webuiCert = null;
    	String erplnAlias = null;
    	String webuiAlias = null;
    	String erplnCommonName = null;
    	String webuiCommonName = null;

		Enumeration<String> e = erplnKeystore.aliases();
		while (e.hasMoreElements())
		{
			String alias = e.nextElement();

			if (erplnKeystore.isKeyEntry(alias))
			{
				erplnAlias = alias;
				Certificate tempCert = erplnKeystore.getCertificate(alias);
				if (tempCert instanceof X509Certificate)
				{
					erplnCert = (X509Certificate)tempCert;
				}
				else
				{
					// A certificate that is not already an X509Certificate object is converted
					// with the Portecle utility.
					erplnCert = X509CertUtil.convertCertificate(tempCert);
				}
   				erplnCommonName = NameUtil.getCommonName(erplnCert.getIssuerX500Principal());
			}
		}

		Enumeration<String> e1 = webuiKeystore.aliases();
		while (e1.hasMoreElements())
		{
			String alias = e1.nextElement();

			if (webuiKeystore.isKeyEntry(alias))
			{
				webuiAlias = alias;
				Certificate tempCert = webuiKeystore.getCertificate(alias);
				if (tempCert instanceof X509Certificate)
				{
					webuiCert = (X509Certificate)tempCert;
				}
				else
				{
					webuiCert = X509CertUtil.convertCertificate(tempCert);
				}
   				webuiCommonName = NameUtil.getCommonName(webuiCert.getIssuerX500Principal());
			}
		}

		a_props.setProperty("webui_alias", webuiAlias);
		a_props.setProperty("erpln_alias", erplnAlias);

		// erp ln keystore needs WebUI certificate
		if ( ! hasEntry(a_ps, "ERP LN", erplnKeystore, webuiAlias, webuiCommonName, webuiCert.getSerialNumber()))
		{
			// KeyStore.setCertificateEntry throws KeyStoreException when the alias already names a
			// key entry in this store, so the two key aliases must differ.
			erplnKeystore.setCertificateEntry(webuiAlias, webuiCert);
			saveKeystore(a_ps, erplnKeystore, a_props.getProperty("erpln_ks"), a_props.getProperty("erpln_pw"));
		}

		// WebUI keystore needs ERP LN certificate
		if ( ! hasEntry(a_ps, "WebUI", webuiKeystore, erplnAlias, erplnCommonName, erplnCert.getSerialNumber()))
		{
			webuiKeystore.setCertificateEntry(erplnAlias, erplnCert);
			saveKeystore(a_ps, webuiKeystore, a_props.getProperty("webui_ks"), a_props.getProperty("webui_pw"));
		}
	}

	/**
	 * Returns webui_alias, or the first of "<alias>_1", "<alias>_2", and so on that is not a key
	 * in a_aliases. With "srv_8443" and "srv_8443_1" taken, it returns "srv_8443_2".
	 */
	private static String getUniqueWebUIAlias(Properties a_props, Hashtable<String, String> a_aliases) throws Exception
	{
		int count = 1;
		String base = a_props.getProperty("webui_alias");
		String alias = base;
		while (a_aliases.containsKey(alias))
		{
			alias = base + "_" + count;
			count++;
		}
		return alias;
	}

	private static String getLocalHostName() throws Exception
	{
		// This is the name the resolver reports, which may be unqualified; callers that need the
		// full name pass it through getFullyQualifiedHostName.
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * Builds the web UI address from https, the local fully qualified host name, tomcat_port and
	 * a_virtualDir appended as given. With the web service it saves idp.xml, registers that
	 * address and stores the returned relying party id as rpid under ADFS_SSO. If the service
	 * reports the application "exists and is active", the id is looked up by address instead.
	 * Without the web service a_rpid is used as given. Last, the relying party, address and web UI
	 * keystore settings are saved through FAASSOConfig.
	 */
	private static void callIFS(PrintStream a_ps, String a_webservice, boolean a_callWebservice,
								String a_rpid, String a_virtualDir, Properties a_props) throws Exception
	{
		String fqHostName = getFullyQualifiedHostName(getLocalHostName());
		String webuiUrl = "https://" + fqHostName + ":" + a_props.getProperty("tomcat_port") + a_virtualDir;

		WebUIConfigurationServiceProvider provider = null;
		if (a_callWebservice)
		{
			provider = new WebUIConfigurationServiceProvider(a_webservice);

			String idpXml = provider.getIDP();
			File fedletConfigPath = new File(WebtopUtils.getFedletConfigPath());
			fedletConfigPath.mkdirs();
			File idpXmlFile = new File(WebtopUtils.getFedletConfigPath() + File.separator + "idp.xml");
			FileOutputStream fos = new FileOutputStream(idpXmlFile);
			// idp.xml is written as UTF-8 bytes and replaces any earlier copy.
			fos.write(idpXml.getBytes("UTF8"));
			fos.flush();
			fos.close();
		}

		String relyingPartyIdentifier = a_rpid;
		String keystoreLocation = a_props.getProperty("webui_ks");
		String keystorePassword = a_props.getProperty("webui_pw");
		String keypairAlias = a_props.getProperty("webui_alias");

		if (a_callWebservice)
		{
			try
			{
				relyingPartyIdentifier = provider.createApplication(webuiUrl);
				WebtopProperties.getInstance().changeProperty("ADFS_SSO", "rpid", relyingPartyIdentifier);
			}
			catch (Exception e)
			{
				// Only the "exists and is active" case is tolerated; any other failure is
				// rethrown.
				if (e.getMessage().indexOf("exists and is active") == -1) throw e;
				a_ps.println("   " + e.getMessage());
				// On this path the stored rpid property is left as it was; only the looked-up id
				// goes into the configuration.
				relyingPartyIdentifier = provider.getRelyingPartyIdByUrl(webuiUrl);
			}
		}

		ConfigParams configParams = new ConfigParams();
		configParams.setRelyingPartyId(relyingPartyIdentifier);
		configParams.setWebUIBaseUrl(webuiUrl);
		configParams.setKeystorePath(keystoreLocation);
		configParams.setKeystorePassword(keystorePassword);
		configParams.setKeystoreAlias(keypairAlias);
		// Keystore path, password and alias point at the web UI keystore chosen by checkTrustStore
		// and named by checkCertificates.
		FAASSOConfig.save( configParams);
	}

	/**
	 * Prints what addKeyStoreProperty does to sample JAVA_OPTS lines: four in shell form, then two
	 * in batch form.
	 */
	public static void main(String[]args)	// for testing
	{
		try
		{
			String content = "bladie bla\n" +
								 "set JAVA_OPTS=-Djava.awt.headless=true\n" +
								 "bladie bla";

			content = addKeyStoreProperty(System.out, content, true);
			System.out.println(content);


			content = "bladie bla\n" +
								 "set JAVA_OPTS  =  \"-Djava.awt.headless=true\"\n" +
								 "bladie bla";

			content = addKeyStoreProperty(System.out, content, true);
			System.out.println(content);


			content = "bladie bla\n" +
								 "set JAVA_OPTS=\n" +
								 "bladie bla";

			// "set JAVA_OPTS=" turns into set JAVA_OPTS="-Djavax.net.ssl.keyStore=foo ...
			// -Djavax.net.ssl.trustStorePassword=foo", since the trimmed value lacks a closing
			// quote.
			content = addKeyStoreProperty(System.out, content, true);
			System.out.println(content);


			content = "bladie bla\n" +
								 "set JAVA_OPTS= \"\"\n" +
								 "bladie bla";

			// Here the pattern consumes the blank and the first quote, and the remaining quote
			// closes the value, so no quote is added.
			content = addKeyStoreProperty(System.out, content, true);
			System.out.println(content);


			content = "bladie bla\n" +
								 "JAVA_OPTS=-Djava.awt.headless=true\n" +
								 "bladie bla";

			// Batch form: the options go in front of -Djava.awt.headless=true without any quotes.
			content = addKeyStoreProperty(System.out, content, false);
			System.out.println(content);


			content = "bladie bla\n" +
								 "JAVA_OPTS=\n" +
								 "bladie bla";

			content = addKeyStoreProperty(System.out, content, false);
			System.out.println(content);

System.exit(-1);

			init(System.out);

			generateKeystore(System.out, "webuihost1", "81", "C:\\Development\\config\\keystores\\webuihost1.jks", "changeit", true);
			generateKeystore(System.out, "webuihost2", "81", "C:\\Development\\config\\keystores\\webuihost2.jks", "changeit", true);
			generateKeystore(System.out, "erplnhost1", "81", "C:\\Development\\config\\keystores\\erplnhost1.p12", "changeit", false);
			generateKeystore(System.out, "erplnhost2", "81", "C:\\Development\\config\\keystores\\erplnhost2.p12", "changeit", false);

			Properties props = new Properties();
			props.setProperty("erpln_ks", "C:\\Development\\config\\keystores\\erplnhost1.p12");
			props.setProperty("erpln_pw", "changeit");
			props.setProperty("webui_ks", "C:\\Development\\config\\keystores\\webuihost1.jks");
			props.setProperty("webui_pw", "changeit");
			props.setProperty("tomcat_port", "81");

			checkCertificates(System.out, props);

			checkTrustStore(System.out, "C:\\Product\\ERPLN\\ese\\apache-tomcat-6.0.29\\", props);

			props.setProperty("webui_ks", "C:\\Development\\config\\keystores\\webuihost2.jks");
			checkCertificates(System.out, props);

			props.setProperty("erpln_ks", "C:\\Development\\config\\keystores\\erplnhost2.p12");
			checkCertificates(System.out, props);

			props.setProperty("webui_ks", "C:\\Development\\config\\keystores\\webuihost1.jks");
			checkCertificates(System.out, props);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
