package com.calravio.webtop.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.PipelineUtil;

import java.util.Date;

/**
 * The SessionProperties class is the common superclass of all classes that contain the properties of a form generation session.
 *
 */
public abstract class SessionProperties implements ISessionProperties
{
    private String m_sessionId;
    private String m_sessionMode;
    private String m_language;
    private String m_backendVersion;
    private Date m_lastModified;
    private IClassNameBuilder m_classNameBuilder;

    /**
     * Constructs {@link SessionProperties} instance.
     */
    public SessionProperties(IClassNameBuilder a_classNameBuilder)
    {
        m_classNameBuilder = a_classNameBuilder;
    }

    @Override
    public String getLanguage()
    {
        return m_language;
    }

    @Override
    public String getSessionId()
    {
        return m_sessionId;
    }

    /**
     * Ignores the mode and always returns an empty string.
     */
    public String getSessionId_Ext(String a_mode)
    {
        // The use of this method is not clear, all sessions must have a session id, except the tpac session.
        // There we are not interested in the Id, so, an empty String is fine

        return "";
    }

    public void setLanguage(String a_language)
    {
        // The condition yields a message only when contracts are on and the argument is null;
        // otherwise null is passed, which the require call takes as no violation.
        Contract.require(!Contract.isOff() && a_language == null ? "Null argument not allowed" : null);

        m_language = a_language;
    }

    public void setSessionId(String a_sessionId)
    {
        Contract.require(!Contract.isOff() && a_sessionId == null ? "Null argument not allowed" : null);

        m_sessionId = a_sessionId;
    }

    public String getBackendVersion()
    {
        return m_backendVersion;
    }

    public void setBackendVersion(String a_backendVersion)
    {
        m_backendVersion = a_backendVersion;
    }

    public final void setSessionLastModified(Date a_lastModified)
    {
        m_lastModified = a_lastModified;
    }

    @Override
    public final Date getSessionLastModified()
    {
        return m_lastModified;
    }

    @Override
    public final String getSessionMode()
    {
        return m_sessionMode;
    }

    public final void setSessionMode(String a_sessionMode)
    {
        m_sessionMode = a_sessionMode;
    }

    /**
     * Builds the class name on each call and checks every dot-separated part; with no builder the
     * result is an empty string.
     */
    @Override
    public String getClassName()
    {
        if (m_classNameBuilder != null)
        {
            String className = m_classNameBuilder.build();
            validateClassName(className);

            return className;
        }
        else
        {
            return "";
        }
    }

    public String getPackageName()
    {
        String className = getClassName();

        // Without a dot in the class name (or with the empty name) the package name is unknown:
        // null, as SessionPipeLine expects.
        return className.lastIndexOf('.') < 0 ? null : className.substring(0, className.lastIndexOf('.'));
    }

    private void validateClassName(String a_className)
    {
        // Each part must come back unchanged from makeValidJava, so any part it would rewrite
        // makes the whole name fail.
        String[] tokens = a_className.split("\\.");

        for (int i = 0; i < tokens.length; i++)
        {
            String token = tokens[i];

            if (!token.equals(PipelineUtil.makeValidJava(token))) throw ExecutionException.createGeneralException("Error receiving data", "Invalid formatted classname passed", null, false);
        }
    }

    public final IClassNameBuilder getClassNameBuilder()
    {
        return m_classNameBuilder;
    }
}
