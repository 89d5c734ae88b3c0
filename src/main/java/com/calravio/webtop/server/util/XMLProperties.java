package com.calravio.webtop.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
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
 * XMLProperties is a simplified wrapper class for managing simple name-value properties, read from
 * an XML resource.
 *
 * Property names for this class are inserted in a two tier hierarchical naming system.  The first tier is a
 * property category name.  Categorization is done primarily for logical grouping of properties.  The second
 * tier of each property name is the actual property name.  The combination of a category and the property
 * name must be unique to identify the desired property from among all categories.  Therefore, two modules
 * within an application may store different values for a property name, provided that those modules store
 * those values in unique categories.
 *
 * Example for modules Dispatch and BaanERP, with properties webtop.host and name:
 * <PROPERTIES>
 *      <CATEGORY NAME="Dispatch">
 *          <PROPERTY NAME="webtop.host">localhost</PROPERTY>
 *      </CATEGORY>
 *      <CATEGORY NAME="BaanERP">
 *          <PROPERTY NAME="name">My Company</PROPERTY>
 *      </CATEGORY>
 *  </PROPERTIES>
 *
 * Extensions of this class must provide interfaces appropriate for hiding these two levels of property names.
 */
public class XMLProperties
{
    /** XML document storing property values */
    Document m_document = null;
    /**
     * Consulted only when m_document has no value. It is filled only by subclasses through
     * addPropertyDefault.
     */
    Document m_defaults = null;

    /**
     * Default construtor for extensions.  Sets up an empty document for default property values.
     */
    protected XMLProperties()
    {
        // The root uses the same element name as the property files, so lookups and
        // addPropertyDefault work on it.
        m_defaults = new DocumentImpl();
        m_defaults.appendChild(m_defaults.createElement(XMLPROPERTIES_NODE_NAME));
    }

    /**
     * Standalone construtor.  For use by the test main.
     */
    public XMLProperties(String aFileName) throws IOException
    {
        // This constructor leaves m_defaults null; the lookup methods treat a null document as
        // empty.
        DOMParser parser = new DOMParser();

        try
        {
            // Do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            try (InputStream inputStream  = WebtopUtils.getResourceAsStream(aFileName))
            {
                InputSource inputSource   = new InputSource(inputStream);
                parser.parse(inputSource);
                m_document = parser.getDocument();
            }
        }
        catch (IOException e) {
            System.out.println ("Error reading XML properties file " + aFileName);
            throw e;
        }
        catch (org.xml.sax.SAXException e) {
            // A parse error is only logged. m_document stays null, so every lookup returns null or
            // the caller's default.
            System.out.println ("Error parsing XML properties file " + aFileName);
        }
    }

    /**
     * Gets a property using the default property context.
     *
     * @param aCategory Category within the property context.
     * @param aProperty Unique name of property within a category.
     * @return Property value for a category-property pair, else null if no pairing exists.
     */
    public final synchronized String getProperty(String aCategory, String aProperty)
    {
        return getProperty(aCategory, aProperty, (String)null);
    }

    /**
     * Gets a property using the default property context.
     *
     * @param aCategory Category within the property context.
     * @param aProperty Unique name of property within a category.
     * @param aDefault Default value to use if pairing does not exist.
     * @return Property value for a category-property pair, else specied default value if no pairing exists.
     */
    public final synchronized String getProperty(String aCategory, String aProperty, String aDefault)
    {
        // Look in the document first, then in the defaults.
        String propertyValue = getProperty (m_document, aCategory, aProperty);
        // The document value overrides the default per property, not per category.
        if ( propertyValue == null ) {
            propertyValue = getProperty ( m_defaults, aCategory, aProperty );
        }

        if (propertyValue == null)
        {
            if (aDefault != null)
            {
                // The caller's default is trimmed as well, so " x " is returned as "x".
                return aDefault.trim();
            }

            return null;
        }

        if (propertyValue != null)
        {
            return propertyValue.trim();
        }

        return null;
    }

    /**
     * Private method used to do the real work.
     */
    private final synchronized String getProperty(Document aProperties, String aCategory, String aProperty)
    {
        if ( aProperties == null ) {
            return ( null );
        }
        
        // Ask the doc element for the category element.
        Element rootElement = aProperties.getDocumentElement();
        if (rootElement == null)
        {
            return null;
        }
        
        // Category and property names match exactly and case-sensitively here. findChildElement,
        // used for writes, ignores case.
        Element categoryElement = findElement(rootElement, CATEGORY_NODE_NAME, CATEGORY_ATTRIBUTE_NAME, aCategory);
        if (categoryElement == null)
        {
            return null;
        }

        // Of the category element, ask for PROPERTY element with matching NAME.  If no such element, return
        // null.
        Element propertyElement = findElement(categoryElement, PROPERTY_NODE_NAME, PROPERTY_ATTRIBUTE_NAME, aProperty);
        if (propertyElement == null)
        {
            return null;
        }

        // Ask the PROPERTY element for the TEXT node.  Note: this is a tenuous implementation, blindly assuming
        // that the first node of the PROPERTY element is a TEXT node.  Should really iterate over all child nodes
        // iteratively asking for the first TEXT node.
        Node node = propertyElement.getFirstChild();
        // An empty element returns "" rather than null, so it hides any default for that property.
        if (node == null)
        {
            //node will be null if the property value is the empty string
            return "";
        }
        else if (node.getNodeType() != Node.TEXT_NODE)
        {
            return null;
        }

        // Finally, ask the TEXT node for the value.  Note: this again is a tenuous implementation, blindly assuming
        // that the nodeValue implementation is appropriate.
        //
        // This also could be modified to iterate across all TEXT nodes building a StringBuffer of the final value.
        String nodeValue = node.getNodeValue();
        if (nodeValue != null)
        {
            return nodeValue.trim();
        }

        return null;
    }



    /**
     * Gets all of the defined property names within the default context.
     *
     * @param aCategory Category context in which to find property names.
     * @return A Collection of Strings that each represent a defined property name.
     */
    public final synchronized Collection<String> getPropertyNames(String aCategory)
    {
        // Document names come first in document order, followed by names found only in the
        // defaults. Default names are trimmed; document names are not.
        Collection<String> propertyNames = getPropertyNames ( m_document, aCategory );
        Collection<String> propertyNamesDefaults = getPropertyNames ( m_defaults, aCategory );
        // get any property names that were not overriden by the document
        for ( String propName : propertyNamesDefaults )
        {
            propName = propName.trim();
            if ( ! propertyNames.contains( propName ) )
            {
                propertyNames.add( propName );
            }
        }
        return propertyNames;
    }

    /**
     * Private method used to do the real work.
     */
    private final synchronized Collection<String> getPropertyNames(Document aProperties,
                                                        String aCategory)
    {
        // A fresh list is returned on every call, so callers may modify it.
        Collection<String> propertyNames = new ArrayList<String>();

        if ( aProperties == null ) {
          return ( propertyNames );
        }
        
        // Ask the doc element for the category element.
        Element rootElement = aProperties.getDocumentElement();
        if (rootElement == null)
        {
            return propertyNames;
        }

        // Ask the doc element for the category element.  If no such element, return an empty collection.
        Element categoryElement = findElement(rootElement, CATEGORY_NODE_NAME, CATEGORY_ATTRIBUTE_NAME, aCategory);
        if (categoryElement == null)
        {
            return propertyNames;
        }

        NodeList nodeList = categoryElement.getChildNodes();

        for (int i=0; i<nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element elt = (Element)node;
                String elementName = elt.getTagName();
                if (elementName.equals(PROPERTY_NODE_NAME))
                {
                    String attrValue    = elt.getAttribute(PROPERTY_ATTRIBUTE_NAME);

                    // getAttribute returns "" when the attribute is absent, so a nameless PROPERTY
                    // adds "".
                    if (attrValue != null)
                    {
                        propertyNames.add(attrValue);
                    }
                }
            }
        }

        return propertyNames;
    }


    /**
     * Gets all property names that start with a specific prefix, using the default context.
     *
     * @param aPrefix Prefix of properties to return.
     * @return A Collection of String property names that start with aPrefix, using the default context.  If
     * none were found the collection will be empty.
     */
    public final synchronized Collection<String> getPropertiesStartingWith(String aCategory, String aPrefix)
    {
        Collection<String> result = null;
        Collection<String> propertyNames = getPropertyNames(aCategory);

        // An empty prefix returns every name, sorted and deduplicated by the TreeSet.
        if (aPrefix.length() == 0)
        {
            return new TreeSet<String>(propertyNames);
        }

        result = new TreeSet<String>();

        for (String name : propertyNames)
        {
            if (name.startsWith(aPrefix))
            {
                result.add(name);
            }
        }

        return result;
    }

    // ----------------------------------------------------------------------------
    // Simulated XPath tools.  These methods could be leveraged into a separate XPath idiom class.
    // ----------------------------------------------------------------------------

    /**
     * Utility method for finding child elements with matching elementName for which an attribute
     * with name matching attrName has a value of attrValue.  This implementation is really intended
     * to just replicate some of the functionality an XPath implementation might provide, mainly
     * the ability to query a node for a subset of a tree under that node.
     *
     * @param aParentElement  Parent element for which child element status is queried.
     * @param aElementName    Name of child element to query for.
     * @param aAttrName       Name of attribute value to query for.
     * @param aAttrValue      Value of attribute name to query for.
     * @return Element matching query criteria, otherwise null.
     */
    private final synchronized Element findElement
    (
            Element aParentElement,
            String aElementName,
            String aAttrName,
            String aAttrValue
            )
    {
        NodeList nodeList = aParentElement.getChildNodes();
        int len = nodeList.getLength();

        for (int i=0; i < len; i++)
        {
            Node node = nodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element elt = (Element)node;
                String elementName = elt.getTagName();
                if (elementName.equals(aElementName))
                {
                    String attrValue = elt.getAttribute(aAttrName);
                    // A missing attribute reads as "", so it matches only an empty aAttrValue. A
                    // null aAttrValue never matches.
                    if (attrValue.equals(aAttrValue))
                    {
                        return elt;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Used by extensions to set a default property.
     *
     * @param a_Category
     * @param a_Property
     * @param a_DefaultValue
     */
    protected synchronized void addPropertyDefault ( final String a_Category,
            final String a_Property, final String a_DefaultValue )
    {
        // Find or create the category and property elements under the root.
        Element root = (Element)m_defaults.getFirstChild();
        // Lookup ignores case, so adding "dispatch" reuses an existing "Dispatch" category instead
        // of creating a second one.
        Element category = createChildElement ( root, CATEGORY_NODE_NAME, a_Category );
        Element property = createChildElement ( category, PROPERTY_NODE_NAME, a_Property );
        
        // Ask the PROPERTY element for the TEXT node.  Note: this is a tenuous implementation, blindly assuming
        // that the first node of the PROPERTY element is a TEXT node.  Should really iterate over all child nodes
        // iteratively asking for the first TEXT node.
        Node value = property.getFirstChild ();
        // The existing text is replaced rather than a second text node being added, because
        // lookups read only the first child.
        if ( value != null && value.getNodeType() == Node.TEXT_NODE ) {
            ( (Text)value ).setData( a_DefaultValue );
        }
        else {
            property.appendChild( m_defaults.createTextNode( a_DefaultValue ) );
        }
    }

    protected Element createChildElement(Element a_parent, String a_elementTag, String a_elementName) {
        Element childElement = findChildElement(a_parent, a_elementTag, a_elementName);
        if (childElement == null) {
            childElement = a_parent.getOwnerDocument().createElement(a_elementTag);
            childElement.setAttribute(NAME_ATTRIBUTE_NAME, a_elementName);
            a_parent.appendChild(childElement);
        }
        return (childElement);
    }
    
    protected Element findChildElement(Element a_parent, String a_elementTag, String a_elementName) {
        NodeList nodes = a_parent.getChildNodes();
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            Node node = nodes.item(i);    
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String elementTag = element.getTagName();
                // A null tag or name never matches, so createChildElement then creates a new
                // element.
                if (elementTag != null && a_elementTag != null && a_elementName != null) {
                    if (elementTag.equalsIgnoreCase(a_elementTag)) {
                        String elementName = element.getAttribute(NAME_ATTRIBUTE_NAME);
                        if (elementName != null && elementName.equalsIgnoreCase(a_elementName)) {
                            return (element);
                        }
                    }
                }
            }
        }
        return (null);
    }

    public static void main(String[] aArgs) throws IOException
    {
        // Expects the resource name as the first argument.
        XMLProperties properties = new XMLProperties(aArgs[0]);

        System.out.println(properties.getProperty("Dispatch", "webtop.host",      "unknown"));
        System.out.println(properties.getProperty("Jane",     "name",             "Not Found"));
        System.out.println(properties.getProperty("Dispatch", "LoginServlet",     "com.calravio.webtop.servlet.LoginServlet"));

        for (String environment : properties.getPropertiesStartingWith("BaanERP", "baanerp.environment"))
        {
            System.out.println("Environment:" + environment);
        }
    }

    // --------------------------------------------------------------------------------
    // Static variables for determining XML element names in the XMLProperty file format.
    // --------------------------------------------------------------------------------
    final static String XMLPROPERTIES_NODE_NAME = "PROPERTIES";
    final static String NAME_ATTRIBUTE_NAME = "NAME";
    final static String CATEGORY_NODE_NAME = "CATEGORY";
    /**
     * Categories and properties share the same NAME attribute.
     */
    final static String CATEGORY_ATTRIBUTE_NAME = NAME_ATTRIBUTE_NAME;
    final static String PROPERTY_NODE_NAME = "PROPERTY";
    final static String PROPERTY_ATTRIBUTE_NAME = NAME_ATTRIBUTE_NAME;
    
}
