package com.calravio.erp.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An XFE dump: the ERP's XML export of one session and its forms (ROOT with SESSION and FORMS).
 * The session id is the ID of ROOT/SESSION/HEADER.
 */
public class XFEDocument extends FormDefinitionDocument
{
    private static final String[] ROOT_SESSION_HEADER_PATH = {"ROOT", "SESSION", "HEADER"};
    private static final String ID_ATTR = "ID";

    public XFEDocument(File a_file, DOMParser a_parser) throws IOException, SAXException
    {
        super(a_file, a_parser);
    }

    @Override
    protected void init()
    {
        // The path starts at the document's root element. Without a matching HEADER, the session
        // id is left unset.
        Element header = matchPath((Element) getRootNode(), ROOT_SESSION_HEADER_PATH);
        if (header != null)
        {
            setSessionId(header.getAttribute(ID_ATTR));
        }
    }

    /**
     * Converts a DATE of an XFE dump, a UTC time such as "2024-05-14T10:15:30Z".
     *
     * @return the date, or null when the text is no such time
     */
    public static Date convertToDate(String a_date)
    {
        try
        {
            // Instant.parse takes ISO-8601 instants. A date without time or zone gives null, but a
            // null text throws NullPointerException, which is not caught.
            return Date.from(Instant.parse(a_date));
        }
        catch (DateTimeParseException e)
        {
            return null;
        }
    }
}
