/*
 * Checked exception whose message is fixed at construction: the cause's toString when it wraps an
 * exception, otherwise the given text.
 */
package com.branerix.webui.server.util;

public class ConfigurationException extends Exception {
    private final String m_message;

    public ConfigurationException(Exception e) {
        super(e);
        m_message = super.getMessage();
    }
    public ConfigurationException(String string) {
        this.m_message = string;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        return m_message;
    }
}
