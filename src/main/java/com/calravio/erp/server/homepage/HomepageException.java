package com.calravio.erp.server.homepage;

/**
 * A homepage archive cannot be used: the message and an error code (-100: the location is no
 * existing folder).
 */
public class HomepageException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int m_code;

    public HomepageException(String a_message, int a_code) {
        super(a_message);
        // Codes other than -100 have no meaning defined here.
        m_code = a_code;
    }

    public int getCode() {
        return m_code;
    }
}
