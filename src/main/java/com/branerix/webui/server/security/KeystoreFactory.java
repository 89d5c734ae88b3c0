package com.branerix.webui.server.security;

import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;

import net.sf.portecle.crypto.KeyStoreType;

/**
 * Gives the keystores of the Web UI: Tomcat's HTTPS keystore, and the keystores of a backend host
 * and of this host in the configuration folder's keystores directory.
 */
public final class KeystoreFactory
{
    private KeystoreFactory()
    {
    }

    /**
     * @param a_file the keystore file of Tomcat's HTTPS connector; a relative path is taken from
     *            Tomcat's base directory, as Tomcat does
     * @param a_password its password
     * @return the keystore of this host in that file
     * @throws KeystoreException when no file is named
     */
    public static Store getTomcatKeystore(String a_file, String a_password) throws KeystoreException
    {
        if (a_file == null || a_file.trim().length() == 0)
        {
            throw new KeystoreException("No Tomcat keystore file is configured");
        }
        File file = new File(a_file);
        if (!file.isAbsolute())
        {
            // When catalina.base is unset the parent is null, and the path stays relative to the
            // working directory.
            file = new File(System.getProperty("catalina.base"), a_file);
        }
        // With no extension and no suffix set, getPath returns the configured file path as it is.
        return new Store(HostUtil.getLocalHostName(), file.getPath(), "", a_password, KeyStoreType.JKS);
    }

    /**
     * @return the PKCS12 keystore "&lt;host&gt;_&lt;suffix&gt;.p12" of a backend host
     */
    public static KeystoreInterface getRemoteKeystore(String a_host)
    {
        // Starts with the default password until setPassword is called with the backend's
        // password.
        return new Store(a_host, getKeystoresDirectory() + a_host, ".p12", "changeit", KeyStoreType.PKCS12);
    }

    /**
     * @return the JKS keystore "&lt;host&gt;_&lt;suffix&gt;.jks" of this host
     */
    public static KeystoreInterface getLocalKeystore()
    {
        String host = HostUtil.getLocalHostName();
        return new Store(host, getKeystoresDirectory() + host, ".jks", "changeit", KeyStoreType.JKS);
    }

    /**
     * @return the keystores directory of the configuration folder, made when missing
     */
    private static String getKeystoresDirectory()
    {
        String directory = WebtopUtils.getWebtopConfigPath() + "keystores" + File.separator;
        // Runs on every lookup. mkdirs does nothing when the directory already exists.
        new File(directory).mkdirs();
        return directory;
    }
}
