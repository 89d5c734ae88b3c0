package com.branerix.webui.server.security;

/**
 * A value that is shown through a message of the "webtop" module.
 */
public interface LabelId
{
    /**
     * @return the key of the message
     */
    String getLabelId();
}
