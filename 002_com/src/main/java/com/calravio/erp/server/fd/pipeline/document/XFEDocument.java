package com.calravio.erp.server.fd.pipeline.document;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * An XFE dump: the ERP's XML export of one session and its forms (ROOT with SESSION and FORMS).
 */
public class XFEDocument
{
    /**
     * Converts a DATE of an XFE dump, a UTC time such as "2024-05-14T10:15:30Z".
     *
     * @return the date, or null when the text is no such time
     */
    public static Date convertToDate(String a_date)
    {
        try
        {
            return Date.from(Instant.parse(a_date));
        }
        catch (DateTimeParseException e)
        {
            return null;
        }
    }
}
