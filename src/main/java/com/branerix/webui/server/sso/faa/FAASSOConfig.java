/*
 * Rewrites the SAML federation configuration files in the configured directory from
 * caller-supplied parameters. save stores the parameters and the parser, XPath and transformer
 * objects in static fields, then runs the file steps in a fixed order. The identity provider file
 * must already exist, and it supplies the entity id that later steps read from s_idpEntityId. The
 * other files are copied from the template directory when missing. Each step parses or loads one
 * file, sets values by XPath or property key, writes it back in place, and rethrows errors as
 * WebTopException.
 */
package com.branerix.webui.server.sso.faa;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the fedlet configuration files.
 */
public class FAASSOConfig
{
	/**
	 * Static state that save sets before any private step runs; the steps read it instead of
	 * taking parameters, so none of them can be called on its own before save.
	 */
	static ConfigParams s_params;
	static String s_configDir;
	static String s_templateDir;
	static DocumentBuilder s_builder;
	static XPathFactory s_xpFactory;
	/**
	 * Filled by processIdpFile and read by processIdpExtendedFile and processFedletCotFile, which
	 * is why the idp file must be processed first.
	 */
	static String s_idpEntityId;
	static Transformer s_transformer;

	/**
	 * Save the configuration params
	 * @param a_params
	 */
	public static void save(ConfigParams a_params)
	{
		s_params = a_params;
		s_configDir = WebtopUtils.getFedletConfigPath();
		s_templateDir = WebtopUtils.getFedletTemplatePath();
		s_xpFactory = XPathFactory.newInstance();

		TransformerFactory transFactory = TransformerFactory.newInstance();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// do not resolve external entities in the parsed files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			s_builder = factory.newDocumentBuilder();
			s_transformer = transFactory.newTransformer();
		}
		catch (ParserConfigurationException e)
		{
			throw WebTopException.createGeneralException("Creation of parser failed", "", e, false);
		}
		catch (TransformerConfigurationException e)
		{
			throw WebTopException.createGeneralException("Creation of transformer failed", "", e, false);
		}

		// Creating the directory gives the template copies a target. An empty new directory still
		// fails at processIdpFile, because idp.xml is never copied from the templates.
		File configDir = new File(s_configDir);
		if (!configDir.exists())
		{
			configDir.mkdirs();
		}

		try
		{
			// Order matters, because processIdpFile sets s_idpEntityId, which the extended idp and
			// trust steps read. A failure in any step stops the ones after it, and files already
			// written stay changed.
			processIdpFile();
			processIdpExtendedFile();
			processSpFile();
			processSpExtendedFile();
			processFedletCotFile();
			processFedletConfigProperties();

			// Both password files receive the same keystore password as their whole content, with
			// no trailing newline.
			writePassFile(".keypass");
			writePassFile(".storepass");

		}
		catch (XPathExpressionException e)
		{
			throw WebTopException.createGeneralException("Xpath expression error", "", e, false);
		}

	}

	/**
	 * idp.xml must exist and be writable. The root entityID is kept in s_idpEntityId, then every
	 * root child except IDPSSODescriptor elements is removed and the file is written back. A
	 * missing entityID attribute aborts save.
	 */
	private static void processIdpFile() throws XPathExpressionException
	{
		File idpFile = new File(s_configDir + File.separator + "idp.xml");
		if (!idpFile.exists())
		{
			throw WebTopException.createGeneralException("File does not exist:" + idpFile.getAbsolutePath(), "", null,
					false);
		}

		if (!idpFile.canWrite())
		{
			throw WebTopException.createGeneralException("No write permission for file: " + idpFile.getAbsolutePath(),
					"", null, false);
		}

		Document doc = parseFile(idpFile);

		XPath xpath = s_xpFactory.newXPath();
		String expression = "/EntityDescriptor/@entityID";

		Node node = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);
		if (node != null && node instanceof Attr)
		{
			Attr attr = (Attr) node;

			//save idp entity id for later use
			s_idpEntityId = attr.getValue();

			Element topElement = doc.getDocumentElement();

			// keep only the IDPSSODescriptor children
			Node childElement = topElement.getFirstChild();
			// The next sibling is read before removeChild detaches the current node, which would
			// otherwise end the walk. Text and comment nodes between elements are removed too,
			// because their node names never equal IDPSSODescriptor.
			while (childElement != null)
			{
				Node nextElement = childElement.getNextSibling();
				if (!childElement.getNodeName().equals("IDPSSODescriptor"))
				{
					topElement.removeChild(childElement);
				}
				childElement = nextElement;
			}
			serializeXml(doc, idpFile);
		}
		else
		{
			throw WebTopException.createGeneralException("Attribute entityID missing", idpFile.getAbsolutePath(), null,
					false);
		}
	}

	private static void processIdpExtendedFile() throws XPathExpressionException
	{
		// The root entityID is set to the value read from idp.xml, so running this before
		// processIdpFile would write null.
		File idpExtFile = copyIfNotExists("idp-extended.xml");
		Document doc = parseFile(idpExtFile);
		setAttributeValue(doc, "/EntityConfig/@entityID", s_idpEntityId);
		serializeXml(doc, idpExtFile);
	}

	private static void processSpFile() throws XPathExpressionException
	{
		// Each targeted attribute must exist in the template, because setAttributeValue throws
		// when an expression finds no attribute. With base URL "/webui", the redirect logout
		// location becomes "/webui/servlet/fedletSloRedirect".
		File spFile = copyIfNotExists("sp.xml");
		Document doc = parseFile(spFile);

		String sloUrl;

		setAttributeValue(doc, "/EntityDescriptor/@entityID", s_params.getRelyingPartyId());

		// single log out redirect
		sloUrl = s_params.getWebUIBaseUrl() + "/servlet/fedletSloRedirect";
		setAttributeValue(
				doc,
				"/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect']/@Location",
				sloUrl);
		setAttributeValue(
				doc,
				"/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect']/@ResponseLocation",
				sloUrl);

		// single log out post
		sloUrl = s_params.getWebUIBaseUrl() + "/servlet/fedletSloPOST";
		setAttributeValue(
				doc,
				"/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@Location",
				sloUrl);
		setAttributeValue(
				doc,
				"/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@ResponseLocation",
				sloUrl);

		// single log out soap
		sloUrl = s_params.getWebUIBaseUrl() + "/servlet/fedletSloSoap";
		// For the SOAP binding only Location is set; the redirect and POST bindings above also
		// receive the same URL as ResponseLocation.
		setAttributeValue(
				doc,
				"/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:SOAP']/@Location",
				sloUrl);

		// response location
		String responseLocationURL = s_params.getWebUIBaseUrl() + "/servlet/fslogin";
		// Both the POST and the Artifact assertion consumer services point to the same
		// "/servlet/fslogin" URL.
		setAttributeValue(
				doc,
				"/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@Location",
				responseLocationURL);

		setAttributeValue(
				doc,
				"/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact']/@Location",
				responseLocationURL);

		serializeXml(doc, spFile);
	}

	private static void processSpExtendedFile() throws XPathExpressionException
	{
		File spExtFile = copyIfNotExists("sp-extended.xml");
		Document doc = parseFile(spExtFile);

		setAttributeValue(doc, "/EntityConfig/@entityID", s_params.getRelyingPartyId());
		// setElementValue replaces the whole text content of the matched Value element, so any
		// existing alias or URL is overwritten.
		setElementValue(doc, "/EntityConfig/SPSSOConfig/Attribute[@name='signingCertAlias']/Value",
				s_params.getKeystoreAlias());

		setElementValue(doc, "/EntityConfig/SPSSOConfig/Attribute[@name='appLogoutUrl']/Value",
				s_params.getWebUIBaseUrl() + "/servlet/logout");

		serializeXml(doc, spExtFile);
	}

	private static void processFedletCotFile()
	{
		File cotFile = copyIfNotExists("fedlet.cot");

		Properties properties = loadPropertiesFile(cotFile);
		// The entity ids are joined with a comma and a space, for example "idpA, spB", and any
		// existing value is replaced.
		properties.setProperty("sun-fm-trusted-providers", s_idpEntityId + ", " + s_params.getRelyingPartyId());
		storePropertiesFile(properties, cotFile);
	}

	private static void processFedletConfigProperties()
	{
		File propFile = copyIfNotExists("FederationConfig.properties");

		Properties properties = loadPropertiesFile(propFile);	
		properties.setProperty("com.sun.identity.saml.xmlsig.keystore", s_params.getKeystorePath());
		String logLevel;
		// Level 1 maps to warning, 2 to message, and any other value, including 0 or a negative
		// one, to error.
		switch (s_params.getDebugLevel())
		{
		case 1:
			logLevel = "warning";
			break;
		case 2:
			logLevel = "message";
			break;
		default:
			logLevel = "error";
			break;
		}
		properties.setProperty("com.iplanet.services.debug.level", logLevel);
		storePropertiesFile(properties, propFile);
	}

	/**
	 * The file is created or truncated. Only FileNotFoundException can reach the catch, because
	 * PrintStream reports write errors through its error flag instead of throwing.
	 */
	private static void writePassFile(String fileName)
	{
		File passFile = new File(s_configDir + File.separator + fileName);
		try
		{
			PrintStream stream = new PrintStream(passFile);
			stream.print(s_params.getKeystorePassword());
			stream.close();
		}
		catch (FileNotFoundException e)
		{
			throw WebTopException.createGeneralException("Could not open file: " + passFile.getAbsolutePath(), "", e,
					false);
		}
	}

	/**
	 * The expression yields its first matching node, which must be an attribute. An absent match
	 * or a match of another node type throws, aborting the rest of save.
	 */
	private static void setAttributeValue(Document a_doc, String a_expression, String a_value)
			throws XPathExpressionException
	{
		XPath xpath = s_xpFactory.newXPath();
		Node node = (Node) xpath.evaluate(a_expression, a_doc, XPathConstants.NODE);
		if (node != null && node instanceof Attr)
		{
			Attr attr = (Attr) node;
			attr.setValue(a_value);
		}
		else
		{
			throw WebTopException.createGeneralException("Missing attribute: " + a_expression, "", null, false);
		}
	}

	/**
	 * Same contract as setAttributeValue, but the match must be an element, and its text content
	 * is replaced.
	 */
	private static void setElementValue(Document a_doc, String a_expression, String a_value)
			throws XPathExpressionException
	{
		XPath xpath = s_xpFactory.newXPath();
		Node node = (Node) xpath.evaluate(a_expression, a_doc, XPathConstants.NODE);
		if (node != null && node instanceof Element)
		{
			Element element = (Element) node;
			element.setTextContent(a_value);
		}
		else
		{
			throw WebTopException.createGeneralException("Missing Element: " + a_expression, "", null, false);
		}
	}

	/**
	 * The try-with-resources block closes the stream before the properties are returned.
	 * FileNotFoundException is caught first because it is a subclass of IOException.
	 */
	private static Properties loadPropertiesFile(File a_file)
	{
		try
		{
			Properties properties = new Properties();
			try (FileInputStream stream = new FileInputStream(a_file))
			{
				properties.load(stream);
			}
			return properties;
		}
		catch (FileNotFoundException e)
		{
			throw WebTopException.createGeneralException("Could not open file: " + a_file.getAbsolutePath(), "", e,
					false);
		}
		catch (IOException e)
		{
			throw WebTopException.createGeneralException("Error during reading file: " + a_file.getAbsolutePath(), "",
					e, false);
		}
	}

	/**
	 * Properties.store writes a date comment line and keys in hash order, so the template's
	 * comments and key order are not kept.
	 */
	private static void storePropertiesFile(Properties a_properties, File a_file)
	{
		try
		{
			try (FileOutputStream stream = new FileOutputStream(a_file))
			{
				a_properties.store(stream, null);
			}
		}
		catch (FileNotFoundException e)
		{
			throw WebTopException.createGeneralException("Could not open file: " + a_file.getAbsolutePath(), "", e,
					false);
		}
		catch (IOException e)
		{
			throw WebTopException.createGeneralException("Write error during storing properties file: "
					+ a_file.getAbsolutePath(), "", e, false);
		}
	}

	/**
	 * Uses the shared builder configured in save, whose external-entity features are off. Unlike
	 * the other helpers, it passes true as the last argument to createGeneralException.
	 */
	private static Document parseFile(File a_file)
	{
		try
		{
			return s_builder.parse(a_file);
		}
		catch (Exception e)
		{
			throw WebTopException.createGeneralException("Error parsing XML file: " + a_file.getAbsolutePath(), "", e,
					true);
		}
	}

	/**
	 * Only the document element is serialized, so comments, processing instructions or a doctype
	 * outside the root are not written back. The standalone property is set on the shared
	 * transformer on every call.
	 */
	private static void serializeXml(Document a_doc, File a_file)
	{

		try
		{
			try (FileOutputStream stream = new FileOutputStream(a_file))
			{
				Result result = new StreamResult(stream);
				Source source = new DOMSource(a_doc.getDocumentElement());
				s_transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");

				s_transformer.transform(source, result);
			}
		}
		catch (FileNotFoundException e)
		{
			throw WebTopException.createGeneralException("Could not open file: " + a_file.getAbsolutePath(), "", e,
					false);
		}
		catch (TransformerException e)
		{
			throw WebTopException.createGeneralException("Transformer error during serializing XML file: "
					+ a_file.getAbsolutePath(), "", e, false);
		}
		catch (IOException e)
		{
			throw WebTopException.createGeneralException("Write error during serializing XML file: "
					+ a_file.getAbsolutePath(), "", e, false);
		}
	}

	/**
	 * An existing file in the config directory is never overwritten, so each save re-edits the
	 * previous output instead of starting from the template.
	 */
	private static File copyIfNotExists(String fileName)
	{
		File targetFile = new File(s_configDir + File.separator + fileName);
		if (!targetFile.exists())
		{
			File sourceFile = new File(s_templateDir + File.separator + fileName);

			try
			{
				FileUtil.copyFile(sourceFile, targetFile);
			}
			catch (IOException e)
			{
				throw WebTopException.createGeneralException("Copy file failed. Source "
						+ sourceFile.getAbsolutePath() + " Destination: " + targetFile.getAbsolutePath(), "", e, false);
			}
		}
		return targetFile;
	}
}
