package com.calravio.webtop.server.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XMLReadWriteProperties is a simmplified wrapper class for managing simple name-value properties.  This class provides
 * for storage of XML property values on disk.
 *
 * Property names for this class are inserted in a two tier hierarchical naming system.  The first tier is a
 * property category name.  Categorization is done primarily for logical grouping of propertis.  The second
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
 *      
 *      If two property names were the same and the value of both were "localhost".  The storage inefficiency would be:
 *       property name + property value at the second tier minus one category name + length of attribute name at the first
 *       tier.  For 4 properties with unique values as long as the property name, the storage inefficiency would lead this
 *       more general case to become less efficient than a VM specific Properties implementation.
  *  </PROPERTIES>
 *
 * Extensions of this class must provide interfaces appropriate for hiding these two levels of property names.
 */
public class XMLReadWriteProperties extends XMLProperties
{
    /**
     * The file that flush writes to; reloadFromOtherFile replaces it.
     */
    File  m_propertiesfile;

    // Converts the DOM document to a JDOM document for writing
    private DOMBuilder m_builder = new DOMBuilder();

    // Writes the JDOM document to the XML file
    private XMLOutputter m_outputter = new XMLOutputter(Format.getPrettyFormat());

    /**
     * Standalone construtor.
     */
    public XMLReadWriteProperties(String aFilePath)
    {
        init(aFilePath);
    }
    
    private void init(String aFilePath)
    {
        DOMParser domOnDisk = new DOMParser();
        try
        {
            m_propertiesfile = new File(aFilePath);
            
            // A missing file is first written by flush, so the parse below always finds a
            // PROPERTIES root. On reload, the current document is what gets written, so its
            // contents carry over to the new file.
            if (!m_propertiesfile.exists())
            {
                File dir = m_propertiesfile.getParentFile();
                if (dir != null)
                {
                    dir.mkdirs();
                }
                flush();
            }
            
            try (FileInputStream inputStream = new FileInputStream(m_propertiesfile))
            {
                InputSource inputSource     = new InputSource(inputStream);
                domOnDisk.parse(inputSource);
                // If reading or parsing fails, m_document keeps its previous value.
                m_document = domOnDisk.getDocument();
            }
        }
        catch (IOException e) {
            System.out.println ("Error reading XML properties file " + aFilePath);
        }
        catch (org.xml.sax.SAXException e) {
            System.out.println ("Error parsing XML properties file " + aFilePath);
        }
    }

    /**
     * For being ablee to change the file set in the constructor to a new filename,
     * load new contents and write changes to that new file.
     * @param aFilePath the filename to start using
     */
    public void reloadFromOtherFile(String aFilePath)
    {
        init(aFilePath);
    }

    public boolean isWritable()
    {
        // Returns false when the file does not exist.
        return m_propertiesfile.canWrite();
    }

    /**
     * Writes the properties document to the properties file, making sure it has
     * a PROPERTIES root element.
     */
    public void flush()
    {
        try
        {
            if (m_document == null)
            {
                m_document = new DocumentImpl();
                m_document.appendChild(m_document.createElement(XMLPROPERTIES_NODE_NAME));
            }
            else
            {
                // If the root element is not a PROPERTIES element, the whole document is replaced
                // by an empty one; comments or a doctype before the root are kept.
                Node root = m_document.getDocumentElement();
                if (root == null)
                {
                    m_document.appendChild(m_document.createElement(XMLPROPERTIES_NODE_NAME));
                }
                else
                {
                    if (!root.getNodeName().equalsIgnoreCase(XMLPROPERTIES_NODE_NAME))
                    {
                        // The root is not a PROPERTIES element: start with a new document.
                        m_document = new DocumentImpl();
                        m_document.appendChild(m_document.createElement(XMLPROPERTIES_NODE_NAME));
                    }
                }
            }
            // The whole file is rewritten on every flush.
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(m_propertiesfile)))
            {
                m_outputter.output(m_builder.build(m_document), out);
                out.flush();
            }
        }
        catch (IOException e)
        {
            System.out.println("Error writing XML properties file "+ m_propertiesfile.getPath());
        }
    }


    public void changeProperty(String aCategory, String aProperty, String aValue)
    {
        // flush guarantees a PROPERTIES root element.
        if (m_document == null)
            flush();
        // Ask the doc element for the category element.
        Element root = m_document.getDocumentElement();

        // Matching ignores case, so existing entries are reused regardless of the case used here.
        Element category = createChildElement( root, CATEGORY_NODE_NAME, aCategory );
        Element property = createChildElement( category, PROPERTY_NODE_NAME, aProperty );

        // Ask the PROPERTY element for the TEXT node.  Note: this is a tenuous implementation, blindly assuming
        // that the first node of the PROPERTY element is a TEXT node.  Should really iterate over all child nodes
        // iteratively asking for the first TEXT node.
        Node value = property.getFirstChild();
        if (value != null && value.getNodeType() == Node.TEXT_NODE) {
            ((Text) value).setData(aValue);
        } else {
            property.appendChild( m_document.createTextNode( aValue ) );
        }
        // Every change is written to disk immediately.
        flush();
    }


    /**
     * Deletes a property from the document and writes the file, or deletes it from the
     * defaults when the document does not contain it.
     */
    public void deleteProperty(String aCategory, String aProperty)
    {
        // just in case
        if ( m_document == null ) {
            m_document = new DocumentImpl();
            m_document.appendChild(m_document.createElement(XMLPROPERTIES_NODE_NAME));
        }

        // Ask the doc element for the root element.
        Element root = m_document.getDocumentElement();
        if ( root == null ) {
            deletePropertyFromDefaults ( aCategory, aProperty );
            return;
        }

        // Ask the root for the category element.
        Element category = findChildElement ( root, CATEGORY_NODE_NAME, aCategory );
        if ( category == null ) {
            deletePropertyFromDefaults ( aCategory, aProperty );
            return;
        }

        // Ask the CATEGORY element for the PROPERTY in question
        Element property = findChildElement ( category, PROPERTY_NODE_NAME, aProperty );
        if ( property == null )
        {
            // no such property in there
            deletePropertyFromDefaults ( aCategory, aProperty );
            return;
        }
        
        // Only the document entry is removed, so getProperty then falls back to any default for
        // the same name.
        category.removeChild(property);

        flush();
    }
    
    /**
     * Defaults exist only in memory, so nothing is flushed here.
     */
    private void deletePropertyFromDefaults(String aCategory, String aProperty)
    {
        // Ask the doc element for the root element.
        Element root = (Element)m_defaults.getFirstChild();
        if ( root == null ) {
            // just making sure...
            return;
        }

        // Ask the root for the category element.
        Element category = findChildElement ( root, CATEGORY_NODE_NAME, aCategory );
        if ( category == null ) {
            return;
        }

        // Ask the CATEGORY element for the PROPERTY in question
        Element property = findChildElement ( category, PROPERTY_NODE_NAME, aProperty );
        if ( property == null )
        {
            // no such property in there
            return;
        }
        
        category.removeChild ( property );
    }

    
}
