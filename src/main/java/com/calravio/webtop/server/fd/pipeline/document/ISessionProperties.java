package com.calravio.webtop.server.fd.pipeline.document;

import java.util.Date;

/**
 * Identifies a session and the class generated for it.
 */
public interface ISessionProperties
{
    String getSessionId();

    String getSessionMode();

    Date getSessionLastModified();

    String getClassName();

    /**
     * Gets the language piece of the package.
     * @return the language.
     */
    public String getLanguage();


}
