package com.branerix.webui.server.security;

import com.branerix.webui.server.util.ConfigurationException;
import com.branerix.webui.server.util.XmlDoc;
import com.branerix.webui.server.util.XmlDocSaveHandler;
import com.calravio.webtop.server.util.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;

import org.apache.catalina.util.ServerInfo;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TomcatWebServer
{
    //-----------------------------------------------------------------------------------------------------------------
    // Nested Classes
    //-----------------------------------------------------------------------------------------------------------------

    public enum ConnectorVersion implements LabelId
    {
        BEFORE85("label.connectorversion.tomcat.pre.8.5"),
        AFTER85INCLUSIVE("label.connectorversion.tomcat.post.8.5");

        private String m_labelId;

        ConnectorVersion(String a_labelId)
        {
            m_labelId = a_labelId;
        }

        @Override
        public String getLabelId()
        {
            return m_labelId;
        }
    }

    /**
     * Indicate how the data are obtained
     */
    public enum Source implements LabelId
    {
        ServerInfo("label.source.tomcat.server.info"),
        ServerConfig("label.source.tomcat.server.config"),
        Default("label.source.tomcat.default");

        private String m_labelId;

        Source(String a_labelId)
        {
            m_labelId = a_labelId;
        }

        @Override
        public String getLabelId()
        {
            return m_labelId;
        }
    }

    public static class HttpsConnectorTypeImpl implements HttpsConnectorType
    {

        private ConnectorVersion m_connectorVersion;
        private Source m_source;

        /**
         * @param a_serverVersion
         * @param a_obtainedFrom
         */
        private HttpsConnectorTypeImpl(ConnectorVersion a_serverVersion, Source a_obtainedFrom)
        {
            m_connectorVersion = a_serverVersion;
            m_source = a_obtainedFrom;
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.HttpsConnectorType#getConnectorVersion()
         */
        @Override
        public ConnectorVersion getConnectorVersion()
        {
            return m_connectorVersion;
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.HttpsConnectorType#getSource()
         */
        @Override
        public Source getSource()
        {
            return m_source;
        }
    }

    private static class HttpsConnectorTypeSelector
    {
        /**
         * Both patterns work on raw server.xml text, not on the parsed document. Detection can
         * therefore differ from what the XPath-based connector classes later find.
         */
        static final String REGEX_CONNECTOR_80 = ".*secure=\"true\".*";
        static final String REGEX_CONNECTOR_85 = ".*SSLHostConfig.*";

        private static final Pattern CONNECTOR80_PATTERN = Pattern.compile(REGEX_CONNECTOR_80, Pattern.DOTALL);
        private static final Pattern CONNECTOR85_PATTERN = Pattern.compile(REGEX_CONNECTOR_85, Pattern.DOTALL);

        /**
         * <ul>
         * <li>Check if ServerInfo gives us a version. If it does is it before 8 or after 8.5;</li>
         * <li>get information from XML</li>
         * <li>default to before 8.5</li>
         * </ul>
         *
         * @param a_configFile
         * @return {@link HttpsConnectorType}
         * @throws ConfigurationException
         */
        private static HttpsConnectorType getHttpsConnectorType(File a_configFile) throws ConfigurationException
        {
            HttpsConnectorType httpsConnectorType = null;
            String serverNumber = null;
            try
            {
                serverNumber = ServerInfo.getServerNumber();
            }
            catch (NoClassDefFoundError e)
            {
                serverNumber = null;
            }
			if (StringUtils.isNotEmpty(serverNumber))
            {
                // should be something like 8.5.XX.X (i.e. 8.5.61.0) from which we can deduce the major and minor version
                String[] splitServerNumber = serverNumber.split("\\.");
                // A version with a single part, such as "9", is not interpreted and falls through
                // to the file scan.
                if (splitServerNumber.length >= 2)
                {
                    try
                    {
                        if (Integer.parseInt(splitServerNumber[0]) < 8)
                        {
                            httpsConnectorType = new HttpsConnectorTypeImpl(ConnectorVersion.BEFORE85, Source.ServerInfo);
                        }
                        else if (Integer.parseInt(splitServerNumber[0]) > 8)
                        {
                            httpsConnectorType = new HttpsConnectorTypeImpl(ConnectorVersion.AFTER85INCLUSIVE, Source.ServerInfo);
                        }
                        else if (Integer.parseInt(splitServerNumber[1]) < 5)
                        {
                            httpsConnectorType = new HttpsConnectorTypeImpl(ConnectorVersion.BEFORE85, Source.ServerInfo);
                        }
                        else if (Integer.parseInt(splitServerNumber[1]) >= 5)
                        {
                            httpsConnectorType = new HttpsConnectorTypeImpl(ConnectorVersion.AFTER85INCLUSIVE, Source.ServerInfo);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        httpsConnectorType = null;
                    }
                }
            }
            if (httpsConnectorType == null)
            {
                // try to read config file            	
                if (hasPattern(CONNECTOR85_PATTERN, a_configFile))
                {
                    httpsConnectorType = new HttpsConnectorTypeImpl(ConnectorVersion.AFTER85INCLUSIVE, Source.ServerConfig);
                }
                else if (hasPattern(CONNECTOR80_PATTERN, a_configFile))
                {
                    httpsConnectorType = new HttpsConnectorTypeImpl(ConnectorVersion.BEFORE85, Source.ServerConfig);
                }
                else
                {
                    // there was nothing	
                    httpsConnectorType = new HttpsConnectorTypeImpl(ConnectorVersion.BEFORE85, Source.Default);
                }
            }
            else
            {
                // a newer server still configured with an old style HTTPS connector keeps the old connector type
                if ((httpsConnectorType.getConnectorVersion() == ConnectorVersion.AFTER85INCLUSIVE) 
                    && !hasPattern(CONNECTOR85_PATTERN, a_configFile) 
                    && hasPattern(CONNECTOR80_PATTERN, a_configFile))
                {
                    // A server reported as 8.5 or later, whose file has a secure="true" line and
                    // no SSLHostConfig line, is handled with the older connector type. The source
                    // then becomes ServerConfig. A server reported as older is never upgraded here
                    // from the file contents.
                    httpsConnectorType = new HttpsConnectorTypeImpl(ConnectorVersion.BEFORE85, Source.ServerConfig);
                }
            }
            // NB: force message logging to english
            String language = "english";
            // The source label text is passed as the argument of the version label. The messages
            // are always resolved in English regardless of user locale.
            String versionMessage = ResourceManager.getMessage(language, httpsConnectorType.getConnectorVersion().getLabelId(),
                    ResourceManager.getMessage(language, httpsConnectorType.getSource().getLabelId()));
            LOG.info(Logger.EVENT_SUCCESS, "HTTPS Connector version: " + versionMessage);
            return httpsConnectorType;
        }

        /**
         * @param a_pattern
         * @param a_configFile
         * @return {@code true} if a line of the file matches the pattern
         * @throws ConfigurationException
         */
        private static boolean hasPattern(Pattern a_pattern, File a_configFile) throws ConfigurationException
        {
            boolean found = false;
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(a_configFile), "UTF-8"));

                String readLine = null;
                do
                {
                    readLine = reader.readLine();
                    if (readLine != null)
                    {
                        // Each line is matched on its own. The leading and trailing ".*" let the
                        // marker appear anywhere in the line, so DOTALL has no effect on single
                        // lines. A marker spanning two lines is not seen. A marker inside an XML
                        // comment still counts, since the raw text is scanned.
                        if (a_pattern.matcher(readLine).matches())
                        {
                            found = true;
                        }
                    }
                }
                while ((readLine != null) && (!found));
            }
            catch (IOException e)
            {
                throw new ConfigurationException("Impossible to read the Tomcat server.xml file");
            }
            finally
            {
                // The reader is still null if opening the file failed; closeQuietly accepts that.
                IOUtils.closeQuietly(reader);
            }
            return found;
        }

    }

    /**
     * Operations on Tomcat Server Xml element HTTPS Connector
     */
    private static abstract class HttpsConnector
    {
        // HTTPS connector attributes

        /** Port */
        protected static final String ATTR_PORT = "port";
        /** Http redirect port */
        protected static final String ATTR_REDIRECTPORT = "redirectPort";
        /** Compression */
        protected static final String ATTR_COMPRESSION = "compression";
        /** Enable lookups (reverse DNS) */
        protected static final String ATTR_ENABLELOOKUPS = "enableLookups";
        /** Keep-alive timeout */
        protected static final String ATTR_KEEPALIVETIMEOUT = "keepAliveTimeout";
        /** Maximum HTTP header size */
        protected static final String ATTR_MAXHTTPHEADERSIZE = "maxHttpHeaderSize";
        /** Maximum number of threads */
        protected static final String ATTR_MAXTHREADS = "maxThreads";
        /** Tomcat protocol handler */
        protected static final String ATTR_PROTOCOL = "protocol";
        /** Encryption scheme */
        protected static final String ATTR_SCHEME = "scheme";
        /** Secure flag */
        protected static final String ATTR_SECURE = "secure";
        /** SSL protocol */
        protected static final String ATTR_HTTPS_SSLPROTOCOL = "sslProtocol";
        /** SSL enabled flag */
        protected static final String ATTR_HTTPS_SSLENABLED = "SSLEnabled";
        /** Ciphers */
        protected static final String ATTR_HTTPS_CIPHERS = "ciphers";
        /** Use sendfile */
        protected static final String ATTR_USESENDFILE = "useSendfile";
        
        
        // XML paths in server.xml

        /** XPath of Tomcat Catalina service node **/
        protected static final String XPATH_CATALINA_SERVICE = "Server/Service[@name=\"Catalina\"]";        
        /** XPath to the HTTP connector **/
        protected static final String XPATH_HTTP_CONNECTOR = "Server/Service[@name=\"Catalina\"]/Connector[count(@scheme)=0 or @scheme=\"http\"]";
        /** XPath to Http port attribute **/
        protected static final String XPATH_HTTP_PORT = XPATH_HTTP_CONNECTOR + "/@port";
        /** XPath to Http redirect port attribute **/
        protected static final String XPATH_HTTP_REDIRECTPORT = XPATH_HTTP_CONNECTOR + "/@redirectPort";

        /**
         * The same cipher list is used by both connector types. For 8.0 it goes on the Connector
         * element, and for 8.5 on SSLHostConfig.
         */
        protected static final String DEFAULT_CIPHERS = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_128_GCM_SHA256,TLS_RSA_WITH_AES_256_GCM_SHA384,TLS_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA";
        
        /** Instance of Tomcat configuration file (i.e. tomcat/conf/server.xml) */
        private XmlDoc m_serverXml;

        // Constructor(s)

        /**
         * @param a_serverXml
         */
        HttpsConnector(XmlDoc a_serverXml)
        {
            m_serverXml = a_serverXml;
        }

        // Abstract (xpaths)
        /**
         * @return XPath to Https connector
         */
        abstract String getHttpsConnectorXPath();

        /**
         * @return XPath to Https port number
         */
        abstract String getHttpsPortXPath();

        /**
         * @return XPath to the keystore file attribute
         */
        abstract String getHttpsKeystoreXPath();

        /**
         * @return XPath to the keystore password attribute
         */
        abstract String getHttpsKeystorePasswordXPath();

        // Operations on concrete type of Tomcat server.xml HTTPS Connector
        /**
         * Create a new HTTPS connector and add it to the Tomcat server xml configuration
         *
         * @throws ConfigurationException
         */
        abstract void create() throws ConfigurationException;

        /**
         * Update the existing HTTPS connector in the Tomcat server xml configuration
         *
         * @throws ConfigurationException
         */
        abstract void update() throws ConfigurationException;

        // Operations that may be common to the Connector type
        /**
         * Returns port value of HTTPS connector
         *
         * @return configured port, -1 if port number is invalid
         */
        final int getHttpsPort()
        {
            // Returns -1 both when the connector or attribute is missing and when the value is not
            // a number, such as "${https.port}".
            int httpsPort = -1;
            try
            {
                httpsPort = Integer.parseInt(m_serverXml.getAttribute(getHttpsPortXPath()));
            }
            catch (ConfigurationException | NumberFormatException e)
            {
                LOG.error(Logger.EVENT_FAILURE, "file=" + m_serverXml.getFile() + ": exception getting HTTPS port attribute/value", e);
            }
            return httpsPort;
        }

        /**
         * Returns Key Store of HTTPS connector (null if one cannot be loaded)
         *
         * @return KeyStore, <b>{@code null}</b> is one could not be retrieved/loaded
         */
        final Store getKeyStore()
        {
            Store keystore = null;
            try
            {
                String file = m_serverXml.getAttribute(getHttpsKeystoreXPath());
                // When the password attribute is absent, "changeit" is used to open the keystore.
                // A missing file attribute still fails and yields null.
                String password = m_serverXml.getAttribute(getHttpsKeystorePasswordXPath(), "changeit");
                keystore = KeystoreFactory.getTomcatKeystore(file, password);
            }
            catch (ConfigurationException e)
            {
                LOG.error(Logger.EVENT_FAILURE,
                        "file=" + m_serverXml.getFile() + ": HTTPS connector not found or key store or password attributes not defined", e);
            }
            return keystore;
        }

        /**
         * Returns the keystore password designated by the Tomcat configuration attribute. If not found, it reverts to the
         * Tomcat default keystore password
         *
         * @return a String with the keystore password
         */
        final String getKeyStorePassword()
        {
            return m_serverXml.getAttribute(getHttpsKeystorePasswordXPath(), "changeit");
        }

        /**
         * Returns the configured key stored path
         *
         * @return the Keystore file path, an empty string if none is found.
         */
        final String getKeyStoreFilePath()
        {
            // Returns an empty string when the lookup fails, so callers get no null from this
            // method.
            String keyStorePath = "";
            try
            {
                keyStorePath = m_serverXml.getAttribute(getHttpsKeystoreXPath());
            }
            catch (ConfigurationException e)
            {
                LOG.error(Logger.EVENT_FAILURE,
                        "file=" + m_serverXml.getFile() + ": Tomcat HTTPS connector not found or key store or password attributes not defined", e);
            }
            return keyStorePath;
        }

        /**
         * Sets HTTPS connector port.
         *
         * @param portNumber
         * @throws ConfigurationException
         */
        final void setHttpsPort(int portNumber) throws ConfigurationException
        {
            // An existing connector is refreshed and a missing one is created, so the port XPath
            // below always resolves. A new connector first gets the default port 8443, which is
            // overwritten right after.
            if (hasConfiguredHttpsConnector())
            {
                update();
            }
            else
            {
                create();
            }
            // The port is written after create/update, so it wins over the 8443 default.
            m_serverXml.setAttribute(getHttpsPortXPath(), String.valueOf(portNumber));
            // add redirectPort attribute to HTTP Connector, if we don't have one
            if (!m_serverXml.hasAttribute(XPATH_HTTP_REDIRECTPORT))
            {
                // add the redirectPort value
                Element connectorElement = m_serverXml.getElementNode(XPATH_HTTP_CONNECTOR);
                connectorElement.setAttribute(ATTR_REDIRECTPORT, String.valueOf(portNumber));
            }
            else
            {
                // and/or update it
                m_serverXml.setAttribute(XPATH_HTTP_REDIRECTPORT, String.valueOf(portNumber));
            }
            // All edits are kept in memory until this single save; an exception before it leaves
            // the file unchanged.
            m_serverXml.save();
            LOG.info(Logger.EVENT_SUCCESS, "Updated " + m_serverXml.getFile() + ": port=" + portNumber);
        }

        /**
         * Sets HTTPS connector keystore, including file path (relative or absolute path to Tomcat) and password.
         *
         * @param a_path
         *            of keystore file
         * @param a_password
         *            for opening keystore file
         * @throws ConfigurationException
         */
        final void setKeyStore(String a_path, String a_password) throws ConfigurationException
        {
            // Unlike setHttpsPort, an existing connector is not passed through update(), so only
            // the keystore attributes change.
            if (!hasConfiguredHttpsConnector())
            {
                // no HTTPS connector yet, create a new one
                create();
            }
            // For a newly created connector these attributes already exist with a single-space
            // value, so the keystore XPaths find them.
            m_serverXml.setAttribute(getHttpsKeystoreXPath(), a_path);
            m_serverXml.setAttribute(getHttpsKeystorePasswordXPath(), a_password);
            m_serverXml.save();
            LOG.info(Logger.EVENT_SUCCESS, "Updated " + m_serverXml.getFile() + ": keystore=" + a_path);
        }

        // Protected members
        /**
         * Adds an HTTPS connector element. Inserted immediately after the HTTP connector element.
         *
         * @param httpsConnectorElement
         * @throws ConfigurationException
         */
        final void addHttpsConnectorElement(Element httpsConnectorElement) throws ConfigurationException
        {
            Element connectorElement = m_serverXml.getElementNode(XPATH_HTTP_CONNECTOR);
            // If the HTTP connector is the last child, getNextSibling is null and DOM insertBefore
            // appends at the end. The HTTPS connector then follows the HTTP connector either way.
            // This needs an HTTP connector in the Catalina service; the XPath requires no scheme
            // or scheme "http".
            m_serverXml.getElementNode(XPATH_CATALINA_SERVICE).insertBefore(httpsConnectorElement, connectorElement.getNextSibling());
            // Add some carriage return to get a better formatting of the file
            m_serverXml.getElementNode(XPATH_CATALINA_SERVICE)
                    .insertBefore(m_serverXml.getDocument().createTextNode("\n\n    "), httpsConnectorElement);
        }

        /**
         * @return server xml
         */
        XmlDoc getServerXml()
        {
            return m_serverXml;
        }

        // Private methods

        /**
         * Checks if we already have an HTTPS connector in our XML configuration
         *
         * @return {@code true} if we have
         * @throws ConfigurationException
         */
        final boolean hasConfiguredHttpsConnector() throws ConfigurationException
        {
            return m_serverXml.hasElement(getHttpsConnectorXPath());
        }
        
        /**
         * Copies the attribute with the key from source to destination, if available
         * @param from HashMap copy from
         * @param to HashMap to copy to
         * @param key attribute to copy
         */
        protected static void copyAttr(Map<String, String> from, Map<String, String> to, String key) {
            // Keys absent from the source map are skipped, so the target never gets a null value.
            final String value = from.get(key);
            if (value != null)
            {
                to.put(key, value);
            }
        }
    }

    /**
     * Implements TOMCAT_8.0 HTTPS connector
     */
    private static class Tomcat80HttpsConnector extends HttpsConnector
    {
        // HTTPS connector attributes (not checked with HTTP connector)
        /** Enabled TLS protocols */
        private static final String ATTR_HTTPS_SSLENABLEDPROTOCOLS = "sslEnabledProtocols";
        /** Client Authentication */
        private static final String ATTR_HTTPS_CLIENTAUTH = "clientAuth";
        /** Tomcat keystore file */
        private static final String ATTR_HTTPS_KEYSTORE = "keystoreFile";
        /** Tomcat keystore password */
        private static final String ATTR_HTTPS_PASSWORD = "keystorePass";
        /** Honor cipher order */
        private static final String ATTR_HTTPS_CIPHER_ORDER = "useServerCipherSuitesOrder";

        // values
        /** HTTP protocol handler see ATTR_PROTOCOL **/
        private static final String VALUE_PROTOCOL = "org.apache.coyote.http11.Http11Protocol";

        // XML paths in server.xml
        private static final String XPATH_HTTPS_CONNECTOR_80 = XPATH_CATALINA_SERVICE + "/Connector[@" + ATTR_SECURE + "=\"true\"]";
        private static final String XPATH_HTTPS_PORT = XPATH_HTTPS_CONNECTOR_80 + "/@" + ATTR_PORT;
        private static final String XPATH_HTTPS_KEYSTORE = XPATH_HTTPS_CONNECTOR_80 + "/@" + ATTR_HTTPS_KEYSTORE;
        private static final String XPATH_HTTPS_PASSWORD = XPATH_HTTPS_CONNECTOR_80 + "/@" + ATTR_HTTPS_PASSWORD;

        /**
         * HashMap iteration order is unspecified, so the order of attributes written into a new
         * connector is not fixed.
         */
        private static final Map<String, String> s_defaultConnectorAttributeMap = new HashMap<>();
        /** Attributes that need to be updated */
        private static final Map<String, String> s_updateConnectorAttributeMap = new HashMap<>();

        static
        {
            // Initialize default new HTTPS connector - Tomcat 8
            /** Server port */
            s_defaultConnectorAttributeMap.put(ATTR_PORT, "8443");
            /** Tomcat protocol handler */
            s_defaultConnectorAttributeMap.put(ATTR_PROTOCOL, VALUE_PROTOCOL);
            /** Enable lookups */
            s_defaultConnectorAttributeMap.put(ATTR_ENABLELOOKUPS, "false");
            /** Keep-alive timeout */
            s_defaultConnectorAttributeMap.put(ATTR_KEEPALIVETIMEOUT, "100000");
            /** Tomcat maximum HTTP header size */
            s_defaultConnectorAttributeMap.put(ATTR_MAXHTTPHEADERSIZE, "16384");
            /** Tomcat maximum number of threads */
            s_defaultConnectorAttributeMap.put(ATTR_MAXTHREADS, "1500");
            /** Compression */
            s_defaultConnectorAttributeMap.put(ATTR_COMPRESSION, "on");
            /** Use sendfile */
            s_defaultConnectorAttributeMap.put(ATTR_USESENDFILE, "false");
            /** Secure flag */
            s_defaultConnectorAttributeMap.put(ATTR_SECURE, "true");
            /** Encryption scheme */
            s_defaultConnectorAttributeMap.put(ATTR_SCHEME, "https");
            /** SSL Enabled */
            s_defaultConnectorAttributeMap.put(ATTR_HTTPS_SSLENABLED, "true");
            /** Enabled TLS protocols */
            s_defaultConnectorAttributeMap.put(ATTR_HTTPS_SSLENABLEDPROTOCOLS, "TLSv1.2");
            s_defaultConnectorAttributeMap.put(ATTR_HTTPS_SSLPROTOCOL, "TLS");
            /** Ciphers */
            s_defaultConnectorAttributeMap.put(ATTR_HTTPS_CIPHERS, DEFAULT_CIPHERS);
            /** Cipher order */
            s_defaultConnectorAttributeMap.put(ATTR_HTTPS_CIPHER_ORDER, "true");
            /** Tomcat client authentication **/
            s_defaultConnectorAttributeMap.put(ATTR_HTTPS_CLIENTAUTH, "false");
            /** Tomcat keystore file - the default value is a space **/
            s_defaultConnectorAttributeMap.put(ATTR_HTTPS_KEYSTORE, " ");
            /** Tomcat keystore password - the default value is a space **/
            s_defaultConnectorAttributeMap.put(ATTR_HTTPS_PASSWORD, " ");

            // Attributes updated on an existing HTTPS connector
            copyAttr(s_defaultConnectorAttributeMap, s_updateConnectorAttributeMap, ATTR_KEEPALIVETIMEOUT);
            // Only keepAliveTimeout, sslEnabledProtocols, ciphers and useServerCipherSuitesOrder
            // are rewritten on an existing 8.0 connector. Port, keystore and all other attributes
            // keep their current values.
            copyAttr(s_defaultConnectorAttributeMap, s_updateConnectorAttributeMap, ATTR_HTTPS_SSLENABLEDPROTOCOLS);
            copyAttr(s_defaultConnectorAttributeMap, s_updateConnectorAttributeMap, ATTR_HTTPS_CIPHERS);
            copyAttr(s_defaultConnectorAttributeMap, s_updateConnectorAttributeMap, ATTR_HTTPS_CIPHER_ORDER);
        }

        // Constructor
        /**
         * @param a_serverXml
         * @throws ConfigurationException
         */
        Tomcat80HttpsConnector(XmlDoc a_serverXml) throws ConfigurationException
        {
            super(a_serverXml);
        }

        // interface methods
        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#create()
         */
        @Override
        void create() throws ConfigurationException
        {
            // add new HTTPS Connector
            XmlDoc serverXml = getServerXml();
            Element httpsConnectorElement = serverXml.createElement("Connector");
            for (Map.Entry<String, String> attribute : s_defaultConnectorAttributeMap.entrySet())
            {
                httpsConnectorElement.setAttribute(attribute.getKey(), attribute.getValue());
            }
            addHttpsConnectorElement(httpsConnectorElement);
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#update()
         */
        @Override
        void update() throws ConfigurationException
        {
            // Runs on every setHttpsPort call against an existing connector, resetting these four
            // attributes to the defaults each time.
            Element httpsConnector = getServerXml().getElementNode(getHttpsConnectorXPath());
            // change/update deprecated attributes
            for (Map.Entry<String, String> attribute : s_updateConnectorAttributeMap.entrySet())
            {
                httpsConnector.setAttribute(attribute.getKey(), attribute.getValue());
            }
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#getHttpsPortXPath()
         */
        @Override
        String getHttpsPortXPath()
        {
            return XPATH_HTTPS_PORT;
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#getHttpsConnectorXPath()
         */
        @Override
        String getHttpsConnectorXPath()
        {
            return XPATH_HTTPS_CONNECTOR_80;
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#getHttpsKeystoreXPath()
         */
        @Override
        String getHttpsKeystoreXPath()
        {
            return XPATH_HTTPS_KEYSTORE;
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#getHttpsKeystorePasswordXPath()
         */
        @Override
        String getHttpsKeystorePasswordXPath()
        {
            return XPATH_HTTPS_PASSWORD;
        }
    }

    /**
     * Implements TOMCAT_8_5 HTTPS connector
     */
    private static class Tomcat85HttpsConnector extends HttpsConnector
    {
        // SSLHostConfig attributes
        /** List of protocols to apply to incoming HTTPS connections */
        private static final String ATTR_HTTPS_PROTOCOLS = "protocols";

        // SSLHostConfig attributes (replaces some of the former HTTPS connector attributes)
        /** Client authentication needs to be in SSLHostConfig */
        private static final String ATTR_CERTIFICATEVERIFICATION = "certificateVerification";

        // HTTPS Certificate attributes
        /** Tomcat keystore file */
        private static final String ATTR_CERTIFICATEKEYSTOREFILE = "certificateKeystoreFile";
        /** Tomcat keystore password */
        private static final String ATTR_CERTIFICATEKEYSTOREPASSWORD = "certificateKeystorePassword";
        // new Honor cipher order - replaces v8 "useServerCipherSuitesOrder"
        /** Honor cipher order */
        private static final String ATTR_HTTPS_CIPHER_ORDER = "honorCipherOrder";

        /** HTTP protocol handler */
        private static final String VALUE_PROTOCOL = "org.apache.coyote.http11.Http11NioProtocol";

        // XML paths in server.xml
        private static final String XPATH_HTTPS_CONNECTOR_85 = XPATH_CATALINA_SERVICE + "/Connector[SSLHostConfig]";
        private static final String XPATH_HTTPS_PORT = XPATH_HTTPS_CONNECTOR_85 + "/@" + ATTR_PORT;
        /**
         * The keystore and password live two levels down, on Connector/SSLHostConfig/Certificate.
         * create() builds exactly that nesting so these paths resolve.
         */
        private static final String XPATH_HTTPS_KEYSTORE = XPATH_HTTPS_CONNECTOR_85 + "/SSLHostConfig" + "/Certificate" + "/@" + ATTR_CERTIFICATEKEYSTOREFILE;
        private static final String XPATH_HTTPS_PASSWORD = XPATH_HTTPS_CONNECTOR_85 + "/SSLHostConfig" + "/Certificate" + "/@" + ATTR_CERTIFICATEKEYSTOREPASSWORD;

        /** Attributes of connector element */
        private static final Map<String, String> m_defaultConnectorAttributeMap = new HashMap<>();
        /** Attributes of SSLHostConfig element */
        private static final Map<String, String> m_defaultSSLHostConfigAttributeMap = new HashMap<>(); // new SubNode
        /** Attributes of Certificate element */
        private static final Map<String, String> m_defaultCertificateAttributeMap = new HashMap<>(); // new SubNode

        /**
         * The defaults are split by the element that carries them. Ciphers, cipher order,
         * protocols and client verification belong on SSLHostConfig, and keystore settings belong
         * on Certificate, not on Connector as in 8.0.
         */
        static
        {
            // Connector
            /** Sets the port */
            m_defaultConnectorAttributeMap.put(ATTR_PORT, "8443");
            /** Tomcat protocol handler */
            m_defaultConnectorAttributeMap.put(ATTR_PROTOCOL, VALUE_PROTOCOL);
            /** SSL Enabled */
            m_defaultConnectorAttributeMap.put(ATTR_HTTPS_SSLENABLED, "true");
            m_defaultConnectorAttributeMap.put(ATTR_SECURE, "true");
            m_defaultConnectorAttributeMap.put(ATTR_SCHEME, "https");
            /** Enable lookups */
            m_defaultConnectorAttributeMap.put(ATTR_ENABLELOOKUPS, "false");
            /** Keep-alive timeout */
            m_defaultConnectorAttributeMap.put(ATTR_KEEPALIVETIMEOUT, "100000");
            /** Tomcat maximum HTTP header size */
            m_defaultConnectorAttributeMap.put(ATTR_MAXHTTPHEADERSIZE, "16384");
            /** Tomcat maximum number of threads */
            m_defaultConnectorAttributeMap.put(ATTR_MAXTHREADS, "1500");
            /** Use sendfile */
            m_defaultConnectorAttributeMap.put(ATTR_USESENDFILE, "false");      
            /** Compression */
            m_defaultConnectorAttributeMap.put(ATTR_COMPRESSION, "on");
            // SSLHostConfig
            /** Ciphers */
            m_defaultSSLHostConfigAttributeMap.put(ATTR_HTTPS_CIPHERS, DEFAULT_CIPHERS);
            /**
             * Set to true to cause the server ciphersuite preference order to be used. If not specified, or set to false, the client ciphersuite
             * preference order will be used.
             **/
            m_defaultSSLHostConfigAttributeMap.put(ATTR_HTTPS_CIPHER_ORDER, "true");
            /** Client authentication needs to be in SSLHostConfig */
            m_defaultSSLHostConfigAttributeMap.put(ATTR_CERTIFICATEVERIFICATION, "false");
            /**
             * The version of SSL/TLS protocol to be used with this connector. The protocol must be supported by the JSSE provider. By default specific protocols
             * are accepted using the default "DEFAULT" strategy. Plus and minus sign allows to incrementally add or remove protocols.
             */
            m_defaultSSLHostConfigAttributeMap.put(ATTR_HTTPS_PROTOCOLS, "TLSv1.2");
            /**
             * The version of SSL protocol to be used with this connector. The protocol must be supported by the JSSE provider.
             */
            m_defaultSSLHostConfigAttributeMap.put(ATTR_HTTPS_SSLPROTOCOL, "TLS");
            // Certificate
            /** Tomcat keystore file - the default value is a space **/
            m_defaultCertificateAttributeMap.put(ATTR_CERTIFICATEKEYSTOREFILE, " ");
            /** Tomcat keystore password - the default value is a space **/
            m_defaultCertificateAttributeMap.put(ATTR_CERTIFICATEKEYSTOREPASSWORD, " ");
        }

        // Constructor
        /**
         * @param a_serverXml
         */
        Tomcat85HttpsConnector(XmlDoc a_serverXml)
        {
            // specific for Tomcat 8.5 and later
            super(a_serverXml);
        }

        // interface methods 
        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#create()
         */
        @Override
        void create() throws DOMException, ConfigurationException
        {
            // add new HTTPS Connector
            XmlDoc serverXml = getServerXml();
            Element httpsConnectorElement = serverXml.createElement("Connector");
            for (Map.Entry<String, String> attribute : m_defaultConnectorAttributeMap.entrySet())
            {
                httpsConnectorElement.setAttribute(attribute.getKey(), attribute.getValue());
            }
            // add new SSLHostConfig to Connector
            Element sslHostConfigElement = serverXml.createElement("SSLHostConfig");
            // Children are attached before their attributes are set. Attribute order does not
            // matter in DOM, and the tree is complete before insertion into the document.
            httpsConnectorElement.appendChild(sslHostConfigElement);
            for (Map.Entry<String, String> attribute : m_defaultSSLHostConfigAttributeMap.entrySet())
            {
                sslHostConfigElement.setAttribute(attribute.getKey(), attribute.getValue());
            }
            // add new Certificate to SSLHostConfig
            Element certificateElement = serverXml.createElement("Certificate");
            sslHostConfigElement.appendChild(certificateElement);
            for (Map.Entry<String, String> attribute : m_defaultCertificateAttributeMap.entrySet())
            {
                certificateElement.setAttribute(attribute.getKey(), attribute.getValue());
            }
            // The fully built Connector/SSLHostConfig/Certificate subtree is inserted in one step
            // after the HTTP connector.
            addHttpsConnectorElement(httpsConnectorElement);
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#update()
         */
        @Override
        void update() throws ConfigurationException
        {
            // do nothing

        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#getHttpsPortXPath()
         */
        @Override
        String getHttpsPortXPath()
        {
            return XPATH_HTTPS_PORT;
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#getHttpsConnectorXPath()
         */
        @Override
        String getHttpsConnectorXPath()
        {
            return XPATH_HTTPS_CONNECTOR_85;
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#getHttpsKeystoreXPath()
         */
        @Override
        String getHttpsKeystoreXPath()
        {
            return XPATH_HTTPS_KEYSTORE;
        }

        /* (non-Javadoc)
         * @see com.branerix.webui.server.security.TomcatWebServer.HttpsConnector#getHttpsKeystorePasswordXPath()
         */
        @Override
        String getHttpsKeystorePasswordXPath()
        {
            return XPATH_HTTPS_PASSWORD;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Static Data Members
    //-----------------------------------------------------------------------------------------------------------------

    /** Logger */
    private static final Logger LOG = ESAPI.getLogger(TomcatWebServer.class);

    //-----------------------------------------------------------------------------------------------------------------
    // Data Members
    //-----------------------------------------------------------------------------------------------------------------

    /** Instance of Tomcat configuration file (i.e. tomcat/conf/server.xml) */
    private final XmlDoc m_serverXml;
    /** Instance of HTTPS\\SSL Connector */
    private HttpsConnector m_httpsConnector;
    /** Instance of HTTPS\\SSL Connector Type */
    private HttpsConnectorType m_httpsConnectorType;

    private static TomcatWebServer m_instance;
    
    //-----------------------------------------------------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * CTOR - Default
     *
     * @throws ConfigurationException
     */
    TomcatWebServer() throws ConfigurationException
    {
        // If catalina.home is unset, the null parent makes File resolve "conf/server.xml" against
        // the working directory.
        this(new File(System.getProperty("catalina.home"), "conf/server.xml"));
    }

    /**
     * CTOR - Given Tomcat server.xml file
     *
     * @throws ConfigurationException
     */
    TomcatWebServer(File configFile) throws ConfigurationException
    {
        // A missing file raises IllegalStateException, not ConfigurationException, so callers
        // catching only the declared exception will not see it.
        if (configFile.exists())
        {
            m_serverXml = XmlDoc.parseFrom(configFile);
            // Indentation of 2 is applied each time the document is saved through setHttpsPort or
            // setKeyStore.
            m_serverXml.setSaveHandler(new XmlDocSaveHandler()
            {
                @Override
                public void setOutputProperties(Transformer transformer)
                {
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                }
            });
            // Detection reads the file again from disk, independently of the document parsed
            // above.
            m_httpsConnectorType = HttpsConnectorTypeSelector.getHttpsConnectorType(configFile);
            // Tomcat 8 to 8.5
            if (m_httpsConnectorType.getConnectorVersion() == ConnectorVersion.BEFORE85)
            {
                m_httpsConnector = new Tomcat80HttpsConnector(m_serverXml);
            }
            else if (m_httpsConnectorType.getConnectorVersion() == ConnectorVersion.AFTER85INCLUSIVE)
            {
                m_httpsConnector = new Tomcat85HttpsConnector(m_serverXml);
            }
        }
        else
        {
            throw new IllegalStateException("Tomcat home path does not exist!");
        }
    }

    /**
     * Returns Key Store of HTTPS connector (null if one cannot be loaded)
     *
     * @return KeyStore, <b>{@code null}</b> is one could not be retrieved/loaded
     */
    public Store getKeyStore()
    {
        // The read accessors guard against a null connector, while the setters and
        // getKeystorePassword call it directly.
        return m_httpsConnector != null ? m_httpsConnector.getKeyStore() : null;
    }

    /**
     * Returns path to keystore file
     *
     * @return the path to the file
     */
    public String getKeyStoreFilePath()
    {
        return m_httpsConnector != null ? m_httpsConnector.getKeyStoreFilePath() : "";
    }

    /**
     * Returns port value of HTTPS connector
     *
     * @return configured port, -1 if port number is invalid
     */
    public int getHttpsPort()
    {
        return m_httpsConnector != null ? m_httpsConnector.getHttpsPort() : -1;
    }

    /**
     * Returns port value of HTTP connector
     *
     * @return configured port, -1 if port number is invalid
     */
    public int getHttpPort()
    {
        int httpPort = -1;
        try
        {
            // Uses the first Catalina connector with no scheme or scheme "http". Returns -1 when
            // it is missing or its port is not numeric.
            httpPort = Integer.parseInt(m_serverXml.getAttribute(HttpsConnector.XPATH_HTTP_PORT));
        }
        catch (ConfigurationException | NumberFormatException e)
        {
            LOG.error(Logger.EVENT_FAILURE, "file=" + m_serverXml.getFile() + ": exception getting HTTP port attribute/value", e);
        }
        return httpPort;
    }

    /**
     * Sets HTTPS connector port.
     *
     * @param portNumber
     * @throws ConfigurationException
     */
    public void setHttpsPort(int portNumber) throws ConfigurationException
    {
        // Saves server.xml immediately and also rewrites the HTTP connector's redirectPort.
        m_httpsConnector.setHttpsPort(portNumber);
    }

    /**
     * Sets HTTPS connector keystore, including file path (relative or absolute path to Tomcat) and password.
     *
     * @param path
     *            of keystore file
     * @param password
     *            for opening keystore file
     * @throws ConfigurationException
     */
    public void setKeyStore(String path, String password) throws ConfigurationException
    {
        // Creates an HTTPS connector first if none is configured, then saves server.xml.
        m_httpsConnector.setKeyStore(path, password);
    }

    /**
     * @return the server configuration document
     */
    Document getDocument()
    {
        return m_serverXml.getDocument();
    }

    /**
     * @return the full path of the server configuration file.
     */
    public String getConfigFilePath()
    {
        return m_serverXml.getFile().getAbsolutePath();
    }

    /**
     * @return the information about the https connector type as a POJO whose values can be extracted by calling methods
     */
    public HttpsConnectorType getHttpsConnectorType()
    {
        return m_httpsConnectorType;
    }

    /**
     * @param a_configFile
     *            Tomcat's server.xml
     * @return the protocol handler that an HTTPS connector created for this Tomcat names
     * @throws ConfigurationException
     */
    public static String getHttpsProtocol(File a_configFile) throws ConfigurationException
    {
        return HttpsConnectorTypeSelector.getHttpsConnectorType(a_configFile).getConnectorVersion() == ConnectorVersion.BEFORE85
            ? Tomcat80HttpsConnector.VALUE_PROTOCOL : Tomcat85HttpsConnector.VALUE_PROTOCOL;
    }

    /**
     * Returns the keystore password entered in the Tomcat configuration file
     *
     * @return a String with the password, the Tomcat default password if none is configured
     */
    public String getKeystorePassword()
    {
        return m_httpsConnector.getKeyStorePassword();
    }

    /**
     * @return server xml
     */
    XmlDoc getServerXml()
    {
        return m_serverXml;
    }

    /**
     * @return instance of {@link TomcatWebServer}
     * @throws ConfigurationException
     */
    public static TomcatWebServer getInstance() throws ConfigurationException
    {
        // Built on first call from catalina.home and reused afterwards. If construction throws,
        // the field stays null and the next call tries again. Later edits to server.xml made
        // outside this instance are not reread.
        if (m_instance == null)
        {
            m_instance = new TomcatWebServer();
        }
        return m_instance;
    }

}
