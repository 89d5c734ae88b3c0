package com.calravio.webtop.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides pipeline-specific (and possibly other) properties from an XML
 * document.
 * <P>
 * Note that the "get" methods are in general synchronized in order to allow
 * updating/re-loading of the property modules in a multithreaded
 * environment.
 * <P>
 * Also note that the modified properties are in most cases passed as copies and
 * should be used "read-only"!
 */
public class XMLProperties
{

	// ---------------------------------------------
	// MEMBER
	// ---------------------------------------------

	/**
	 * This member contains the document with all properties.
	 */
	Document m_document = null;

	/**
	 * This document contains the default defined properties
	 */
	Document m_defaults = null;

	// ---------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------

	protected XMLProperties()
	{
		// The defaults document always has a PROPERTIES root, which addPropertyDefault reads as
		// its first child.
		m_defaults = new DocumentImpl();
		m_defaults.appendChild(m_defaults.createElement("PROPERTIES"));
	}

	/**
	 * Reads the properties from the XML file indicated by the name
	 * <CODE>aFileName</CODE>.
	 * 
	 * @throws IOException
	 *             Thrown if the properties cannot be read from a given document.
	 */
	public XMLProperties(String aFileName) throws IOException
	{
		DOMParser parser = new DOMParser();

		try
		{
			// Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			InputStream inputStream = WebtopUtils
					.getResourceAsStream(aFileName);

			InputSource inputSource = new InputSource(inputStream);

			// A parse error is only printed, leaving m_document null; every lookup then falls
			// through to the defaults.
			parser.parse(inputSource);
			m_document = parser.getDocument();
		} catch (IOException e)
		{
			// Inform user and simply re-throw this exception
			System.out.println("Error reading XML properties file "
					+ aFileName);
			throw e;
		} catch (SAXException e)
		{
			// Inform user and continue
			System.out.println("Error parsing XML properties file "
					+ aFileName);
		}
	}

	// ---------------------------------------------------------
	// PUBLIC OPERATIONS
	// ---------------------------------------------------------

	/**
	 * Retrieve property for the given category or null if not found. Whitespace
	 * is trimmed.
	 * 
	 * @param aCategory
	 *            Category name
	 * @param aProperty
	 *            Property name within category
	 */
	public final synchronized String getProperty(String aCategory,
			String aProperty)
	{
		return getProperty(aCategory, aProperty, null);
	}

	/**
	 * Retrieve property value for the given category or default if not found.
	 * Whitespace is trimmed.
	 * 
	 * @param aCategory
	 *            Category name
	 * @param aProperty
	 *            Property name within category
	 * @param aDefault
	 *            Default value in case of property not available
	 */
	public final synchronized String getProperty(String aCategory,
			String aProperty, String aDefault)
	{
		String propertyValue = getProperty(m_document, aCategory, aProperty);

		// Only null falls back to defaults; an empty property element yields "" and hides the
		// default value.
		if (propertyValue == null)
		{
			// Property not found within the user document
			// or property value is empty (null string);
			// so try to find the value in the default properties
			propertyValue = getProperty(m_defaults, aCategory, aProperty);
		}

		if (propertyValue == null)
		{
			// Property not found within the default properties

			// Return aDefault if not null
			if (aDefault != null)
				return aDefault.trim();
			else
				return null;

		} else
		{

			// Return trimmed value
			return propertyValue.trim();
		}
	}

	private final synchronized String getProperty(Document aProperties,
			String aCategory, String aProperty)
	{
		// Get root element
		if (aProperties == null)
			return null;
		Element rootElement = aProperties.getDocumentElement();
		if (rootElement == null)
			return null;

		// Get category
		Element categoryElement = findElement(rootElement, "CATEGORY", "NAME",
				aCategory);
		if (categoryElement == null)
			return null;

		// Get property
		Element propertyElement = findElement(categoryElement, "PROPERTY",
				"NAME", aProperty);
		if (propertyElement == null)
			return null;

		// Get value of first child text node of property element
		Node node = propertyElement.getFirstChild();
		// An element without children counts as empty text rather than missing.
		if (node == null) // no child
			return "";
		// A comment or element before the text makes the value count as missing.
		if (node.getNodeType() != Node.TEXT_NODE)
			return null;
		String nodeValue = node.getNodeValue();
		if (nodeValue != null)
			return nodeValue.trim();

		return null;
	}

	public final synchronized Collection<String> getPropertyNames(
			String aCategory)
	{
		// Get all property names from the user document
		Collection<String> propertyNames = getPropertyNames(m_document,
				aCategory);

		// Get all property names from the default document
		Collection<String> propertyNamesDefaults = getPropertyNames(
				m_defaults, aCategory);

		// Merge both document property lists
		for (String propName : propertyNamesDefaults)
		{
			// Trim the default property name before comparing
			propName = propName.trim();
			// Names from the user document come first and keep duplicates; a default name is added
			// only when absent.
			if (!propertyNames.contains(propName))
			{
				// not available in the user document
				// so add it to the user property list
				propertyNames.add(propName);
			}
		}

		return propertyNames;
	}

	private final synchronized Collection<String> getPropertyNames(
			Document aProperties, String aCategory)
	{
		Collection<String> propertyNames = new ArrayList<String>();

		// Get root element
		if (aProperties == null)
			return propertyNames;
		Element rootElement = aProperties.getDocumentElement();
		if (rootElement == null)
			return propertyNames;

		// Get category element
		Element categoryElement = findElement(rootElement, "CATEGORY", "NAME",
				aCategory);
		if (categoryElement == null)
			return propertyNames;

		// Get all property names

		NodeList nodeList = categoryElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element elt = (Element) node;
				String elementName = elt.getTagName(); // PROPERTY
				if (elementName.equals("PROPERTY"))
				{
					String attrValue = elt.getAttribute("NAME");
					if (attrValue != null)
						propertyNames.add(attrValue);
				}
			}
		}

		return propertyNames;
	}

	public final synchronized Collection<String> getPropertiesStartingWith(
			String aCategory, String aPrefix)
	{

		Collection<String> result = null;

		// Get all property names in category
		Collection<String> propertyNames = getPropertyNames(aCategory);

		// Both branches return a sorted set, so duplicate names collapse here.
		if (aPrefix.length() == 0)
		{
			// All properties
			return new TreeSet<String>(propertyNames);
		}

		// Select property names starting with prefix
		result = new TreeSet<String>();
		for (String name : propertyNames)
		{
			if (name.startsWith(aPrefix))
				result.add(name);
		}

		return result;
	}

	// ----------------------------------------------------------
	// PRIVATE OPERATIONS
	// ----------------------------------------------------------

	private final synchronized Element findElement(Element aParentElement,
			String aElementName, String aAttrName, String aAttrValue)
	{
		// Find elements only on CHILD level
		Element elt;
		String attrValue;
		NodeList nodeList = aParentElement.getChildNodes();

		int len = nodeList.getLength();

		for (int i = 0; i < len; i++)
		{

			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				elt = (Element) node;
				String elementName = elt.getTagName(); // PROPERTY
				if (elementName.equals(aElementName))
				{
					attrValue = elt.getAttribute(aAttrName);
					// Matching is exact and case sensitive, unlike findChildElement used when
					// adding defaults.
					if (attrValue.equals(aAttrValue))
						return elt;
				}
			}
		}

		return null;
	}

	/**
	 * Adds a default value for the given property of a category
	 */
	protected synchronized void addPropertyDefault(String a_Category,
			String a_Property, String a_DefaultValue)
	{
		Element root = (Element) m_defaults.getFirstChild();
		// Existing category and property elements are reused, so adding the same default twice
		// overwrites the text instead of duplicating the node.
		Element category = createChildElement(root, "CATEGORY", a_Category);
		Element property = createChildElement(category, "PROPERTY", a_Property);
		Node value = property.getFirstChild();
		// Only a leading text node is replaced; otherwise a new text node is appended after the
		// existing children.
		if (value != null && value.getNodeType() == Node.TEXT_NODE)
		{
			((Text) value).setData(a_DefaultValue);
		} else
		{
			property.appendChild(m_defaults.createTextNode(a_DefaultValue));
		}

	}

	protected Element createChildElement(Element a_parent,
			String a_elementTag, String a_elementName)
	{
		Element childElement = findChildElement(a_parent, a_elementTag,
				a_elementName);
		if (childElement == null)
		{
			childElement = a_parent.getOwnerDocument().createElement(
					a_elementTag);
			childElement.setAttribute("NAME", a_elementName);
			a_parent.appendChild(childElement);
			return childElement;
		} else
		{
			return childElement;
		}
	}

	protected Element findChildElement(Element a_parent, String a_elementTag,
			String a_elementName)
	{
		NodeList nodes = a_parent.getChildNodes();
		int len = nodes.getLength();
		for (int i = 0; i < len; i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element = (Element) node;
				String elementTag = element.getTagName();
				if (elementTag != null && a_elementTag != null
						&& a_elementName != null)
				{
					// Check Tag Name
					if (elementTag.equalsIgnoreCase(a_elementTag))
					{
						// Check Value of Attribute 'NAME'
						String elementName = element.getAttribute("NAME");
						if (elementName != null
								&& elementName.equalsIgnoreCase(a_elementName))
						{
							return element;
						}
					}
				}
			}
		}
		return null;
	}

	// ----------------------------------------------------------
	// MAIN
	// ----------------------------------------------------------

	public static void main(String[] aArgs) throws IOException
	{

		// Small manual check: loads the file named by the first argument and prints a few lookups
		// with their defaults.
		XMLProperties properties = new XMLProperties(aArgs[0]);

		System.out.println(properties.getProperty("Dispatch", "webtop.host",
				"unknown"));
		System.out.println(properties.getProperty("Jordan", "name",
				"Not Found"));
		System.out.println(properties.getProperty("Dispatch", "LoginServlet",
				"com.calravio.webtop.servlet.LoginServlet"));

		Iterator environments = properties.getPropertiesStartingWith(
				"BaanERP", "baanerp.environment").iterator();
		while (environments.hasNext())
		{
			String environment = (String) environments.next();
			System.out.println("Environment:" + environment);
		}
	}
}
