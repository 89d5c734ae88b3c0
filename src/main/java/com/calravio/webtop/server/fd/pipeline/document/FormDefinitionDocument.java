package com.calravio.webtop.server.fd.pipeline.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class for defining the parse of the deftop.xml, def.xml, xml. The classes that inherit from this
 * one should specialise on the parse of the contents of the properties file on which a specific session
 * is based.
 */
public class FormDefinitionDocument
{
    /** Holds the start node of the XML file. */
    private Node m_rootNode;

    /** Holds the session id. */
    private String m_sessionId;

    /**
     * The parser may be shared by the caller; it is reset before each parse and created lazily
     * when none is given.
     */
    private DOMParser m_parser;

    /**
     * Constructor.
     */
    public FormDefinitionDocument()
    {
        // Builds an empty document; init still runs, with no root node.
        this((Node) null, null);
    }

    /**
     * Constructor.
     * 
     * @param a_rootNode Root node.
     * @param a_parser Xml parser.
     */
    public FormDefinitionDocument(Node a_rootNode, DOMParser a_parser)
    {
        m_parser = a_parser;
        localInitialize(a_rootNode);
    }

    /**
     * Constructor; creates a form definition object.
     * 
     * @param a_fileName The fully qualfied path name of the root definition file.
     * @param a_parser The XML parser.
     * @throws IOException if the file could not be read.
     * @throws SAXException if there was a parse error
     */
    public FormDefinitionDocument(String a_fileName, DOMParser a_parser) throws IOException, SAXException
    {
        m_parser = a_parser;
        localInitialize(readXMLFile(getInputSource(a_fileName)));
    }

    /**
     * Constructor; creates a form definition object.
     * 
     * @param a_file The fully qualfied path name of the root definition file.
     * @param a_parser The XML parser.
     * @throws IOException if the file could not be read.
     * @throws SAXException if there was a parse error 
     */
    public FormDefinitionDocument(File a_file, DOMParser a_parser) throws IOException, SAXException
    {
        m_parser = a_parser;
        localInitialize(readXMLFile(getInputSource(a_file)));
    }

    /**
     * Constructor; creates a form definition object.
     * 
     * @param a_reader The reader on the root definition file. For example a StringReader type object.
     * @param a_parser The XML parser.
     * @throws IOException if the file could not be read.
     * @throws SAXException if there was a parse error 
     */
    public FormDefinitionDocument(Reader a_reader, DOMParser a_parser) throws IOException, SAXException
    {
        m_parser = a_parser;
        localInitialize(readXMLFile(getInputSource(a_reader)));
    }

    /**
     * Converts a <code>String</code> into an <code>InputSource</code> object.
     * Used in the form definition constructor.
     * 
     * @param a_fileName The fully qualified path name of the root definition file.
     * @return The <code>InputSource</code> object.
     * @throws IOException if the file could not be read
     */
    private static InputSource getInputSource(String a_fileName) throws IOException
    {
        return getInputSource(new File(a_fileName));
    }

    /**
     * Subclasses see the root node in init, which runs during construction before their own field
     * initializers and constructor bodies.
     */
    private void localInitialize(Node a_rootNode)
    {
        m_rootNode = a_rootNode;
        init();
    }
    
    /**
     * Converts a <code>File</code> into an <code>InputSource</code> object.
     * Used in the form definition constructor.
     * 
     * @param a_file The root definition file.
     * @return The <code>InputSource</code> object.
     * @throws IOException if the file could not be read
     */
    private static InputSource getInputSource(File a_file) throws IOException
    {
        // Definition files are always decoded as UTF-8, whatever the file declares.
        return getInputSource(new InputStreamReader(new FileInputStream(a_file),
            "UTF8"));
    }
    
    /**
     * Converts a <code>Reader</code> into an <code>InputSource</code> object.
     * Used in the form definition constructor.
     * 
     * @param a_reader The reader on the root definition file. For example a <code>StringReader</code> type object.
     * @return The <code>InputSource</code> object.
     */
    private static InputSource getInputSource(Reader a_reader)
    {
        return new InputSource(a_reader);
    }

    /**
     * Hook that is called after the root node has been set. This hook can be
     * used to do a post initialization of the document.
     */
    protected void init()
    {
    }

    /**
     * Returns <code>true</code> if the form definition document has a root node.
     * 
     * @return <code>true</code> if the form definition document has a root node.
     */
    public boolean hasRootNode()
    {
        return (m_rootNode != null);
    }

    /**
     * Gets the root node of the XML file.
     * 
     * @return root node of this document
     */
    public Node getRootNode()
    {
        return m_rootNode;
    }
    
    /**
     * Sets the session id.
     * 
     * @param a_sessionId Session identifier (without the optional package module part).
     */
    protected void setSessionId(String a_sessionId)
    {
        m_sessionId = a_sessionId;
    }

    /**
     * Reads the file specified in the InputSource, and returns a parsed Document.
     * 
     * @param a_inputSource Stream over the file to read. Will be converted to an input stream for the XML parser.
     * @return Parsed root element.
     * @throws IOException
     * @throws SAXException
     */
    private Node readXMLFile(InputSource a_inputSource) throws IOException, SAXException
    {
        // A reused parser is reset so state from an earlier parse does not carry over.
        if (m_parser == null)
            m_parser = new DOMParser();
        else
            m_parser.reset();

        // Do not resolve external entities.
        m_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // The streams are closed whether or not the parse succeeds.
        try
        {
            m_parser.parse(a_inputSource);
        }
        finally
        {
            Reader reader = a_inputSource.getCharacterStream();
            if (reader != null)
                reader.close();
            else
            {
                InputStream inputStream = a_inputSource.getByteStream();
                if (inputStream != null)
                    inputStream.close();
            }
        }
        // The element comes from the parser's current document, so parsing again with the same
        // parser replaces that document.
        return m_parser.getDocument().getDocumentElement();
    }

    /**
     * Gets the NodeValue for the specified Node. Used as a utility method: e.g. <TITLE>Session definition file for
     * SBA302</TITLE> <br>
     * NodeValue for #text = Session definition file for SBA302
     * 
     * @param a_node Element.
     * @return String value of a #text node, otherwise null.
     */
    protected static final String getNodeDataValue(Node a_node)
    {
        // Only the first child is looked at: a leading comment or element yields null even when
        // text follows; the text is trimmed.
        Node childNode = a_node.getFirstChild();
        String result = null;
        if (childNode != null && childNode.getNodeType() == Node.TEXT_NODE)
            result = childNode.getNodeValue().trim();
        return result;
    }

    /**
     * Gets the last element in the path. The first tag name must match the start element; each following
     * tag name is matched against the first descendant element with that name of the previous match.
     * 
     * @param a_startElement Element.
     * @param a_path Path to match.
     * @return last element in the matching path, otherwise null
     */
    protected static final Element matchPath(Element a_startElement, String[] a_path)
    {
        Element result = null;

        // An empty path, a null start element or a mismatched first tag returns null; once a step
        // misses, the result stays null.
        if (a_startElement != null && a_path.length > 0 && a_startElement.getTagName().equals(a_path[0]))
        {
            result = a_startElement;
            for (int i = 1; i < a_path.length; i += 1)
            {
                if (result != null)
                    result = getFirstElementCalled(result, a_path[i]);
            }
        }
        return result;
    }

    /**
     * Gets the first descendant Element with a specified tag name.
     * 
     * @param a_parentElement Parent of the children you wish to search.
     * @param a_tagName Only children elements with this tag name will be considered.
     * @return First child with this tag name, otherwise null.
     */
    protected static final Element getFirstElementCalled(Element a_parentElement, String a_tagName)
    {
        // Searches all descendants, not only direct children, in document order; a null or empty
        // tag name returns null.
        if (a_parentElement != null && a_tagName != null && !a_tagName.equals(""))
        {
            NodeList nodeList = a_parentElement.getElementsByTagName(a_tagName);
            return (Element) nodeList.item(0);
        }
        else
            return null;
    }

    /**
     * Gets the session Id.
     * 
     * @return session Id.
     */
    public String getSessionId()
    {
        return m_sessionId;
    }
}
