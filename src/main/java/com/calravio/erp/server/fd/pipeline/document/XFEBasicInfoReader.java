package com.calravio.erp.server.fd.pipeline.document;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XFEBasicInfoReader extends DefaultHandler
{
    /**
     * Lazily created by getInstance without synchronization; the instance keeps per-parse state,
     * so it must not parse two files at once.
     */
    public static XFEBasicInfoReader m_instance;
    
    private static final String SEPARATOR = ":";

    private static final String ROOT_ELMNT = "ROOT"; 
    private static final String SESSION_ELMNT = "SESSION";
    private static final String FORMS_ELMNT = "FORMS";
    private static final String FORM_ELMNT = "FORM";
    private static final String HEADER_ELMNT = "HEADER";
    private static final String DATE_ELMNT = "DATE";
    private static final String ID_ATTR = "ID";

    // paths of the regular XFE; the ERRORLOG_ variants cover the error XFE
    private static final String ROOT_SESSION_PATH = SEPARATOR+ROOT_ELMNT+SEPARATOR+SESSION_ELMNT;
    /**
     * Paths are built as ":ROOT:FORMS:FORM", matching the colon-prefixed form built by addToPath.
     */
    private static final String ROOT_FORM_PATH =  SEPARATOR + ROOT_ELMNT + SEPARATOR + 
    										FORMS_ELMNT + SEPARATOR + 
    										FORM_ELMNT; 
    private static final String SESSION_DATE_PATH =  ROOT_SESSION_PATH + SEPARATOR + 
    										HEADER_ELMNT + SEPARATOR + 
    										DATE_ELMNT; 
    private static final String FORM_DATE_PATH =  ROOT_FORM_PATH + SEPARATOR + 
    										HEADER_ELMNT + SEPARATOR + 
    										DATE_ELMNT; 
    /**
     * The error-log paths are the same paths nested one level under an ERRORLOG root.
     */
    private static final String ERRORLOG_PATH = SEPARATOR + "ERRORLOG";
    private static final String ERRORLOG_ROOT_SESSION_PATH = ERRORLOG_PATH + ROOT_SESSION_PATH;
    private static final String ERRORLOG_ROOT_FORM_PATH =  ERRORLOG_PATH + ROOT_FORM_PATH; 
    private static final String ERRORLOG_SESSION_DATE_PATH =  ERRORLOG_PATH + SESSION_DATE_PATH; 
    private static final String ERRORLOG_FORM_DATE_PATH =  ERRORLOG_PATH + FORM_DATE_PATH; 
    
    private String m_currentPath = "";

    private String m_partialDate = "";
    private String m_sessionId;
    private XFEBasicInfo m_basicInfo;
    private Date m_lastModified;
    
    private XMLReader m_xmlReader= XMLReaderFactory.createXMLReader(); 


    /**
     * Constructs an instance of this class.
     * @throws SAXException
     */
    private XFEBasicInfoReader() throws SAXException
    {
        super();
		// Do not resolve external entities.
		try {
		    m_xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    m_xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		    // The parser does not support these features; keep its defaults.
		}
		// Registering this object as error handler keeps DefaultHandler behaviour: warnings and
		// recoverable errors are ignored, fatal errors throw.
		m_xmlReader.setContentHandler( this );
		m_xmlReader.setErrorHandler( this );
    }
    
    /**
     * For testing only.
     * @param args[0]  the xfe file.
     */
    public static void main(String[] args) throws Exception
    {
        // instantiate xfe reader.
        XFEBasicInfoReader instance = getInstance();
        
        // create info object for file
        XFEBasicInfo basicInfo = instance.getXFEBasicInfo(new File(args[0]));

        // print result
        System.out.println(basicInfo.getSessionId() + " : " + basicInfo.getLastModified());
        
    }

    public static XFEBasicInfoReader getInstance() throws SAXException
    {
        if (m_instance == null) {
            m_instance = new XFEBasicInfoReader();
        }
        
        return m_instance;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void startElement(String a_uri, String a_name, String a_qName, Attributes a_attributes)
    {
        
        // If we're at the session element, pick up the session id, if it exists.
        if ( atSessionElement() ) {
            if( HEADER_ELMNT.equals( 
                            a_name /* local name w/o namespace prefix*/
                            )
            ) {
                m_sessionId = a_attributes.getValue( ID_ATTR );
            }
        } 

        
        addToPath(a_name);
    }


    /**
     * 
     * {@inheritDoc}
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName)
    {
        // If we're at element holding the date, 
        if( atDateElement() /* Either form or session date*/) {
            // The date text may have arrived in several segments (SAX); they were accumulated.
            Date date = XFEDocument.convertToDate(m_partialDate);
            // Keep the date if it is valid
            if ( 
                date != null
                // and last modified is not set yet
                && (
                	m_lastModified == null || 
                //     or the date is newer 
                	date.after(m_lastModified) )
                ) {
                    // then save it as last modified.
                    m_lastModified = date;
            }
            // Always clear partial date when at the end of date element.
            m_partialDate = ""; 
        }
        
        deleteFromPath(localName);
    }

    public void characters(char ch[], int start, int length)
    {
        if (atDateElement()) {
            // Each segment is trimmed before joining, so whitespace inside the date text at
            // segment boundaries is lost.
            m_partialDate += new String(ch,start,length).trim(); // Accumulate the characters in the date element
        }
    }

    /**
     * 
     * {@inheritDoc}
     * @throws SAXException
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    public void endDocument() throws SAXException
    {
        super.endDocument();
        m_currentPath = "";
        // The result is only built at the end of the document; a parse that fails leaves the
        // previous file's result in place.
        m_basicInfo = new XFEBasicInfo(m_sessionId, m_lastModified);
    }
    
    public XFEBasicInfo getXFEBasicInfo(File a_file) throws IOException, SAXException
    {
        // Start each file with a clean state; the reader is shared.
        m_currentPath = "";
        m_partialDate = "";
        m_sessionId = null;
        m_lastModified = null;
        // The file is read with the platform default charset, not the encoding the XML declares.
        FileReader reader = new FileReader(a_file);
        try {
            this.m_xmlReader.parse(new InputSource(reader));
        } finally {
            reader.close();
        }
        // Returns the object built in endDocument for this parse.
        return m_basicInfo;
    }

    private void deleteFromPath( String a_value )
    {
        // delete last element in path when leaving an element
        this.m_currentPath = this.m_currentPath.substring(0, m_currentPath.lastIndexOf(SEPARATOR));
    }

    /**
     * Collects current element hierarchy into a "path". paths allow to figure out where we are 
     * in the hierarchy of elements.
     * @param a_name  name of element. 
     */
    private void addToPath(String a_name)
    {
        // add localname to path when entering an element.
        this.m_currentPath += SEPARATOR + a_name;
    }

    /**
     * @return whether the current element is the SESSION element
     */
    private boolean atSessionElement()
    {
        return ROOT_SESSION_PATH.equals(m_currentPath) || ERRORLOG_ROOT_SESSION_PATH.equals(m_currentPath);
    }

    /**
     * @return whether the current element is a session or form DATE element
     */
    private boolean atDateElement()
    {
        return  SESSION_DATE_PATH.equals(m_currentPath) ||
                FORM_DATE_PATH.equals(m_currentPath) ||
                ERRORLOG_SESSION_DATE_PATH.equals(m_currentPath) ||
                ERRORLOG_FORM_DATE_PATH.equals(m_currentPath);

    }
}
