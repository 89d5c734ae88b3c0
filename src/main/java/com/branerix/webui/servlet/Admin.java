package com.branerix.webui.servlet;

/**
 * This is a class for storing "constants" (String) to be used by the
 * admin servlet on the server side.
 */
public final class Admin
{
    /** The parameter name to be used by Web-UI in the request: webtop.method */
    public final static String METHOD = "webtop.method";
    /** The parameter name to be used by Web-UI in the request: action */
    public final static String ACTION = "action";
    
    /** The parameter name for persisting configured passwords */
    public final static String ARG_SAVEPASSWORDS = "savepasswords";
    
    /** The parameter name for deciding if/which https port is configured for tomcat */
    public final static String ARG_HTTPS_PORT = "https.port";
    public final static String ARG_HTTPS_KEYSTORE_FOUND = "https.keystore.found";
    
    /**
     * The parameter name for the infor sso url.
     */
    public final static String ARG_SSO_INFOR_URL = "infor.sso.url";
    
    /**
     * This defines the type of sso the admin wants to configure
     */
    public final static String ARG_SSO_TYPE = "sso.type";
    
    public final static String ARG_SSO_WIA_ACCOUNT = "sso.wia.account.name";
    public final static String ARG_SSO_WIA_PASSWORD = "sso.wia.account.password";
    public final static String ARG_SSO_WIA_HOSTNAME = "sso.wia.hostname";
    public final static String ARG_SSO_WIA_DOMAIN = "sso.wia.domain";
    
    public final static String ARG_SSO_IFS_WS = "sso.ifs.webservice";
    public final static String ARG_SSO_IFS_RPI = "sso.ifs.rpi";
    
    /**
     * Values for the METHOD parameter.
     */
    public static class Method
    {
        public final static String LOGIN_CONFIGURATION = "login.configuration";
    }
    
    /**
     * These action values can be set to the ACTION parameter
     */
    public static class Action
    {
        /** Any method wants to eventually save changes */
        public final static String SUBMIT = "submit";
        
        /**
         * The admin wants to navigate to enable sso (or disable the current configuration)
         */
        public final static String SSO_SELECTED = "sso.selected";
        
        /**
         * The admin wants to submit the sso configuration data for saving
         */
        public final static String SSO_CONFIGURED = "sso.configured";
        
        public final static String TOMCAT_HTTPS_CONFIGURE = "tomcat.https.configure";
        public final static String TOMCAT_HTTPS_CONFIGURED = "tomcat.https.configured";
        
        public final static String TOMCAT_GENERATE_CRS = "login.tomcat.generate.crs";
        public final static String TOMCAT_IMPORT_CA_REPLY = "login.tomcat.import.careply";
        public final static String TOMCAT_IMPORT_TRUSTED_CA = "login.tomcat.import.trustedca";
    }
    
    public final static String ARG_HTTPS_C="https.c";
    public final static String ARG_HTTPS_S="https.s";
    public final static String ARG_HTTPS_L="https.l";
    public final static String ARG_HTTPS_O="https.o";
    public final static String ARG_HTTPS_OU="https.ou";
    public final static String ARG_HTTPS_CN="https.cn";
    public final static String ARG_HTTPS_CSR="https.csr";
    public final static String ARG_HTTPS_CA_REPLY="https.ca.reply";
    public final static String ARG_HTTPS_CA_REPLY_INFO="https.ca.reply.info";
    public final static String ARG_HTTPS_CA_REPLY_VALIDATION="https.ca.reply.validation";
    public final static String ARG_HTTPS_TRUSTED_CA="https.trusted.ca";
    public final static String ARG_HTTPS_TRUSTED_CA_INFO="https.trusted.ca.info";
    public final static String ARG_HTTPS_TRUSTED_CA_VALIDATION="https.trusted.ca.validation";
    
    /**
     * This is to specify which type of SSO was configured
     */
    public enum SsoType {
        /**
         * SSO_NONE is also the fallback of parse, so both "none" and any unrecognised value yield
         * it.
         */
        SSO_NONE("none", ""),
        SSO_IFS("adfs", "Federation Services"),
        /**
         * Property values must stay distinct and unchanged, because parse maps values back to
         * constants by them. Renaming a constant does not change its property value.
         */
        SSO_IWA("kerberos", "Integrated Windows Authentication"),
        SSO_INFOR("infor", "Infor SSO");
        
        private final String propertyValue;
        private final String description;
        
        private SsoType(String propertyValue, String description) {
            this.propertyValue = propertyValue;
            this.description = description;
        }
        
        /** Returns the type matching the property value, or SSO_NONE if none matches */
        public static SsoType parse(String propertyValue) {
            // A null or unknown value matches nothing, since equalsIgnoreCase returns false for
            // null. The caller then gets SSO_NONE instead of an exception.
            SsoType result = SSO_NONE;
            // Every constant is checked, and because the property values differ, at most one can
            // match. The comparison ignores case, so "ADFS" yields SSO_IFS.
            for (SsoType type : values()) {
                if (type.propertyValue.equalsIgnoreCase(propertyValue)) {
                    result = type;
                }
            }
            return result;
        }
        
        /**
         * SSO_NONE's description is empty, so callers showing it get no text for that choice.
         */
        public String getDescription() {
            return description;
        }
        
        /**
         * The property form is this value, not name(): SSO_IWA becomes "kerberos".
         * parse(x.asProperty()) returns x for every constant.
         */
        public String asProperty() {
            return propertyValue;
        }
    };
    
    /**
     * private ctor to avoid accidental instantiation/usage
     * (all values are static)
     */
    private Admin() {}
}
