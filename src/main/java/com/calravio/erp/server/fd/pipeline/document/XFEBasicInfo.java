package com.calravio.erp.server.fd.pipeline.document;

import java.util.Date;

/**
 * Session id and last modification date of an XFE file.
 */
public class XFEBasicInfo
{
    /**
     * Both fields may be null, e.g. for the no-argument constructor or a file without session id
     * or dates.
     */
    private final String m_sessionId;
    private final Date m_lastModified;
    
    /**
     * Creates a new session Info object without session id and date.
     */
    XFEBasicInfo()
    {
        m_sessionId = null;
        m_lastModified = null;
    }

    /**
     * Creates a new session Info object.
     * @param a_sessionId The sessionId.
     * @param a_lastModified The last modified date.
     */
    XFEBasicInfo(String a_sessionId, Date a_lastModified)
    {
        this.m_sessionId = a_sessionId;
        this.m_lastModified = a_lastModified;
        
    }
    
    public final Date getLastModified()
    {
        return m_lastModified;
    }
    
    public final String getSessionId()
    {
        return m_sessionId;
    }
    
}
