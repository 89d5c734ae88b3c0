package com.branerix.webui.server.security;

/**
 * The style of the HTTPS connector in Tomcat's server.xml and where that was learnt from.
 */
public interface HttpsConnectorType
{
    TomcatWebServer.ConnectorVersion getConnectorVersion();

    /**
     * Where the connector style returned by getConnectorVersion was learnt.
     */
    TomcatWebServer.Source getSource();
}
