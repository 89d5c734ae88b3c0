/*
 * Holds the connection and conversion settings for one backend environment. The constructor looks
 * up host, BSE, version, shell, command, port and protocol from WebtopProperties by environment
 * name. Callers then fill in directories, credentials and package, module and session ranges
 * through setters. Getters for the ranges and the command substitute defaults when nothing usable
 * was stored, while toString prints the raw stored fields. getEnvironmentInfo joins host, BSE,
 * package combination and language into a display key, and clone gives a shallow copy that shares
 * the package-module array.
 */
package com.calravio.erp.server.fd.pipeline.document;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.File;

/**
 * Stores the ServerFD class information for the conversion later.
 */
public class ConversionInfo implements Cloneable
{
    /**
    * The environment string is built out of the other environment information.
    */
    private static final String ALL = "(all)";
    /**
     * Placed only before a part that is present in getEnvironmentInfo, so host 'h1' with language
     * '2' and no BSE or package combination gives 'h1 | 2'.
     */
    private static final String ENVIRONMENT_SEPARATOR = " | ";

    /**
     * The key for every WebtopProperties lookup in the constructor; getEnvironmentInfo does not
     * include it.
     */
    private String m_environment;

    private static final String EMPTY_STRING = "";
    
    private String m_xfeRootDir;
    private String m_tempDir;

    private String m_cacheDir;
    private String m_frameworkClassPath;
    
    private String m_userName;
    private String m_password;

    private String m_hostname;
    private String m_bse;
    private String m_packFrom;
    private String m_packTo;
    private String m_modFrom;
    private String m_modTo;
    private String m_sessFrom;
    private String m_sessTo;
    
    /**
     * Set either directly or by splitting a comma-separated string; null means none were given,
     * and getPackageModuleArray hides that null from callers.
     */
    private String[] m_packageModuleArray;
    
    private String m_logDir;

    private String m_language;
    
    private String m_packComb;
    
    private String m_bshell;
    private String m_command;
    private String m_port;
    private String m_protocol;
    private String m_baanVersion;
  
    // constants and defaults
    private final static String MODULEFROM_DEFAULT = "aaa";
    /**
     * This and the module lower bound above are returned by getModFrom and getModTo only when the
     * stored value is null; a stored empty string is returned unchanged, unlike the package
     * bounds.
     */
    private final static String MODELETO_DEFAULT = "zzz";
    /**
     * Returned by getPackFrom and getPackTo when StringUtil finds the stored value empty, so both
     * null and an empty string fall back to these two-character bounds.
     */
    private final static String PACKFROM_DEFAULT = "  ";
    private final static String PACKTO_DEFAULT = "zz";
   
    /**
    * Creates a new instance of ConversionInfo for the given environment.
    */
    public ConversionInfo(String a_environment ) {
        // Initialize all connection specific properties to their defaults.
        m_hostname = EMPTY_STRING;
        m_bse = EMPTY_STRING;
        // An empty or missing environment name is rejected with NullPointerException before any
        // property lookup, since every lookup below is keyed by it.
        if (StringUtil.isEmpty(a_environment))  {
            throw new NullPointerException("Environment is a mandatory parameter for ConversionInfo");
        }
        // Populate connection specific properties.
        this.m_environment = a_environment;
        WebtopProperties prop = WebtopProperties.getInstance();
        
        // Each setter here stores the looked-up value as is, overwriting the empty host and BSE
        // set above; only the pack and module setters truncate, so none of these seven values is
        // shortened.
        this.setHostname(prop.getBaanEnvironmentParam(a_environment, "HOST"));
        this.setBse(prop.getBaanEnvironmentParam(a_environment, "BSE"));
        this.setBaanVersion(prop.getBaanEnvironmentParam(a_environment, "BAANVERSION"));
        this.setBshell(prop.getBaanEnvironmentParam(a_environment, "BSHELL"));
        this.setCommand(prop.getBaanEnvironmentParam(a_environment, "COMMAND"));
        this.setPort(prop.getBaanEnvironmentParam(a_environment, "PORT"));
        this.setProtocol(prop.getBaanEnvironmentParam(a_environment, "PROTOCOL"));
       
    }

    public String getBse()
    {
        return m_bse;
    }

    public void setBse(String a_bseFromConnection)
    {
        this.m_bse = a_bseFromConnection;
    }

    public String getCacheDir()
    {
        return m_cacheDir;
    }

    public void setCacheDir(String a_cacheDir)
    {
        this.m_cacheDir = a_cacheDir;
    }

    public String getFrameworkClassPath()
    {
        return m_frameworkClassPath;
    }

    public void setFrameworkClassPath(String a_frameworkClassPath)
    {
        this.m_frameworkClassPath = a_frameworkClassPath;
    }
    
    public String getHostname()
    {
        return m_hostname;
    }

    public void setHostname(String a_hostnameFromConnection)
    {
        this.m_hostname = a_hostnameFromConnection;
    }

    public String getLogDir()
    {
        // With no explicit log directory, a 'log' subdirectory of the temp directory is derived on
        // each call; for temp dir /tmp/conv on a Unix system this gives /tmp/conv/log.
        if (m_logDir == null) {
            return getTempDir() + File.separator + "log";            
        } else {
            return m_logDir;
        }
    }

    public void setLogDir(String a_logDir)
    {
        this.m_logDir = a_logDir;
    }

    public String getPackFrom()
    {
        return StringUtil.notEmpty(this.m_packFrom) ? this.m_packFrom : ConversionInfo.PACKFROM_DEFAULT;    
    }

    public void setPackFrom(String a_packFrom)
    {
        // Keeps at most two characters, so 'tcd' is stored as 'tc'; null passes through and makes
        // getPackFrom fall back to its default.
        a_packFrom = truncate(a_packFrom, 2);
        this.m_packFrom = a_packFrom;
    }

    public String getPackTo()
    {
        return StringUtil.notEmpty(this.m_packTo) ? this.m_packTo : ConversionInfo.PACKTO_DEFAULT;    
    }

    public void setPackTo(String a_packTo)
    {
        a_packTo = truncate(a_packTo, 2);
        this.m_packTo = a_packTo;
    }

    public String getModFrom()
    {
        return (m_modFrom!=null) ? m_modFrom : ConversionInfo.MODULEFROM_DEFAULT;
    }

    public void setModFrom(String a_modFrom)
    {
        // Keeps at most three characters, so 'abcd' becomes 'abc'; storing null restores the 'aaa'
        // default in getModFrom.
        a_modFrom = truncate(a_modFrom, 3);
        this.m_modFrom = a_modFrom;
    }

    public String getModTo()
    {
        return (m_modTo!=null) ? m_modTo : ConversionInfo.MODELETO_DEFAULT;
    }

    public void setModTo(String a_modTo)
    {
        a_modTo = truncate(a_modTo, 3);
        this.m_modTo = a_modTo;
    }

    public String getSessFrom()
    {
        // Unlike getSessTo, which returns the raw field and may yield null, this falls back to an
        // empty string.
        return (m_sessFrom!=null) ? m_sessFrom : ConversionInfo.EMPTY_STRING;
    }

    public void setSessFrom(String a_sessFrom)
    {
        this.m_sessFrom = a_sessFrom;
    }

    public String getSessTo()
    {
        return m_sessTo;
    }

    public void setSessTo(String a_sessTo)
    {
        this.m_sessTo = a_sessTo;
    }

    public String getTempDir()
    {
        return m_tempDir;
    }

    public void setTempDir(String a_tempDir)
    {
        this.m_tempDir = a_tempDir;
    }

    public String getXfeRootDir()
    {
        return m_xfeRootDir;
    }

    public void setXfeRootDir(String a_xfeDir)
    {
        this.m_xfeRootDir = a_xfeDir;
    }

    public final String getLanguage()
    {
        return this.m_language;
    }

    public final void setLanguage(String a_language)
    {
        this.m_language = a_language;
    }

    public final String getPackComb()
    {
        return this.m_packComb;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public void setUserName(String a_userName)
    {
        this.m_userName = a_userName;
    }

    public String getPassword()
    {
        return m_password;
    }

    public void setPassword(String a_password)
    {
        this.m_password = a_password;
    }


    public void setPackComb(String a_packComb)
    {
        this.m_packComb = a_packComb;
    }

    /**
     * @return The baan version.
     */
    public String getBaanVersion()
    {
        return m_baanVersion;
    }

    /**
     * @param a_baanVersion The m_baanVersion to set.
     */
    public void setBaanVersion(String a_baanVersion)
    {
        this.m_baanVersion = a_baanVersion;
    }

    public String getBshell()
    {
        return m_bshell;
    }

    public void setBshell(String a_bshell)
    {
        this.m_bshell = a_bshell;
    }

    public String getCommand()
    {
        // A missing command is reported as an empty string, so callers can concatenate it without
        // a null check.
        return m_command!=null ? m_command : EMPTY_STRING;
    }

    public void setCommand(String a_command)
    {
        this.m_command = a_command;
    }

    public String getPort()
    {
        return m_port;
    }

    public void setPort(String a_port)
    {
        this.m_port = a_port;
    }

    public String getProtocol()
    {
        return m_protocol;
    }

    public void setProtocol(String a_protocol)
    {
        this.m_protocol = a_protocol;
    }
    
    /**
     * Keeps the first a_size characters; null and strings that are already short enough are
     * returned unchanged.
     */
    private String truncate(String a_string, int a_size) {
        if (a_string == null)
            return null;
        if (a_string.length() > a_size)
            a_string = a_string.substring(0, a_size);
        return a_string;
    }

    public String getEnvironment()
    {
        return m_environment;
    }

    /**
     *  Builds up a string identifying the connection information
     * 
     * @return String  the string that identifies the connection information.
     */
    public String getEnvironmentInfo()
    {
        StringBuffer result = new StringBuffer(100);

        // Add the host name.
        if (StringUtil.notEmpty(m_hostname)) {
            result.append(m_hostname);
        }
        
        // Add the BSE.
        if (StringUtil.notEmpty(m_bse))  {
            result.append(ENVIRONMENT_SEPARATOR);
            result.append(m_bse);
        }

        // Add the packcomb.
        if (StringUtil.notEmpty(m_packComb))  {
            result.append(ENVIRONMENT_SEPARATOR);
            result.append(m_packComb);
        }

        // Add the language.
        if (StringUtil.notEmpty(m_language))  {
            result.append(ENVIRONMENT_SEPARATOR);
            result.append(m_language);
        }

        // If none of hostname, bse, packcomb and language is set, this covers all environments.
        if (result.length() == 0) {
            result.append(ALL);
        }
        
        return result.toString();
    }

    /**
     * 
     * {@inheritDoc}
     * @throws CloneNotSupportedException 
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies field references, so the clone shares the package-module array with
        // the original; the String fields are immutable and need no copying.
        return super.clone();
    }

    public String[] getPackageModuleArray() {
        // A fresh empty array is returned when none was set, so callers can iterate without a null
        // check; otherwise the stored array itself is handed out.
        return m_packageModuleArray!=null ? m_packageModuleArray : new String[0];
    }

    public void setPackageModuleArray(String[] packageModuleArray)
    {
        m_packageModuleArray = packageModuleArray;
    }

    public void setPackageModuleArray(String a_packageModuleCSV) {
        // A null or empty CSV leaves any earlier array in place. Parts are not trimmed, so 'tc,
        // td' yields 'tc' and ' td'. A lone ',' splits to an empty array because String.split
        // drops trailing empty strings, and hasPackageModules then returns false.
        if (StringUtil.notEmpty(a_packageModuleCSV)) {
            m_packageModuleArray = a_packageModuleCSV.split(",");
        }
    }
    public boolean hasPackageModules() {
        return (m_packageModuleArray!=null && m_packageModuleArray.length>0);
    }
    
    /**
     * Prints the stored fields rather than the defaulted getter values, so an unset pack bound
     * shows as null; the password is left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("environment:" + m_environment + "; ");
        sb.append("hostname:" + m_hostname + "; ");
        sb.append("bse:" + m_bse + "; ");
        sb.append("bshell:" + m_bshell + "; ");
        sb.append("port:" + m_port + "; ");
        sb.append("protocol:" + m_protocol + "; ");
        sb.append("version:" + m_baanVersion + "; ");
        sb.append("command:" + m_command + "; ");
        sb.append("user:" + m_userName + "; ");
        sb.append("lang:" + m_language + "; ");
        sb.append("packcomb:" + m_packComb + "; ");
        sb.append("packmods:" + toCSV(m_packageModuleArray) + "; ");
        sb.append("packfrom:" + m_packFrom + "; ");
        sb.append("packto:" + m_packTo + "; ");
        sb.append("modfrom:" + m_modFrom + "; ");
        sb.append("modto:" + m_modTo + "; ");
        sb.append("xfedir:" + m_xfeRootDir + "; ");
        sb.append("tempdir:" + m_tempDir + "; ");
        sb.append("logdir:" + m_logDir + "; ");
        sb.append("fwcpdir:" + m_frameworkClassPath + "; ");
        sb.append("cachedir:" + m_cacheDir + "; ");
        
        return sb.toString();
    }

    private String toCSV(String[] a_stringArray)
    {
        // Each element is prefixed with a comma and the first comma is cut off at the end:
        // ['tc','td'] builds ',tc,td' and returns 'tc,td'. Null or an empty array gives an empty
        // string.
        String result = EMPTY_STRING;
        if (a_stringArray!=null) {
            for (int i=0; i<a_stringArray.length; i++) {
                result += "," + a_stringArray[i];
            }
        }
        return result.length()>0 ? result.substring(1) : result;
    }
}
