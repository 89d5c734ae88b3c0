package com.branerix.webui.server.security;

import com.branerix.webui.server.util.ConfigurationException;

/**
 * A keystore cannot be named, read, built or written.
 */
public class KeystoreException extends ConfigurationException
{
    private static final long serialVersionUID = 1L;

    public KeystoreException(String a_message)
    {
        super(a_message);
    }

    /**
     * Store uses this to wrap crypto, security and I/O exceptions.
     */
    public KeystoreException(Exception a_cause)
    {
        super(a_cause);
    }
}
