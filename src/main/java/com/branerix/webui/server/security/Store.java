/*
 * Store handles one keystore file of a host. Its path is built from a base, an optional suffix and
 * an extension, and it keeps the KeyStore in memory, filled by load (through isValid or readKey)
 * or by build. hasCertificate and setCertificateEntry work on that in-memory keystore, so one of
 * readKey, isValid or build must have run first; before that m_keystore is null. Every write goes
 * through save, which backs up the old file before overwriting it.
 */
package com.branerix.webui.server.security;

import com.branerix.webui.server.util.HostUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import net.sf.portecle.crypto.CryptoException;
import net.sf.portecle.crypto.KeyPairType;
import net.sf.portecle.crypto.KeyPairUtil;
import net.sf.portecle.crypto.KeyStoreType;
import net.sf.portecle.crypto.KeyStoreUtil;
import net.sf.portecle.crypto.SignatureType;
import net.sf.portecle.crypto.X509CertUtil;

import org.apache.log4j.Logger;

/**
 * A keystore file of a host with its password and the alias of its key. Its key certificate is
 * made out to the host's fully qualified name; the file name and the alias end in the suffix,
 * when one is set.
 */
public class Store implements KeystoreInterface
{
    /**
     * A key entry of a keystore: its alias and certificate, both null when there is none.
     */
    public static class EntryDetail
    {
        private final String m_alias;
        private final X509Certificate m_certificate;

        EntryDetail(String a_alias, X509Certificate a_certificate)
        {
            m_alias = a_alias;
            m_certificate = a_certificate;
        }

        public String getAlias()
        {
            return m_alias;
        }

        public X509Certificate getCertificate()
        {
            return m_certificate;
        }

        /**
         * Only the certificate is tested, so an entry with a certificate but a null alias still
         * counts as not empty.
         */
        public boolean isNotEmpty()
        {
            return m_certificate != null;
        }
    }

    private static final Logger LOG = Logger.getLogger(Store.class);

    /** Days a self-signed certificate is valid */
    private static final int VALIDITY_DAYS = 3650;

    private final String m_host;
    /** Path of the file without suffix and extension */
    private final String m_base;
    private final String m_extension;
    private final KeyStoreType m_type;
    /**
     * An empty suffix leaves out the "_suffix" part of both the path and the alias.
     */
    private String m_suffix = "";
    private String m_password;
    private String m_alias;
    private KeyStore m_keystore;
    /**
     * The "Generated" line of build and the backup messages of save go here.
     */
    private PrintStream m_printStream = System.out;

    Store(String a_host, String a_base, String a_extension, String a_password, KeyStoreType a_type)
    {
        m_host = a_host;
        m_base = a_base;
        m_extension = a_extension;
        m_password = a_password;
        m_type = a_type;
    }

    @Override
    public void setSuffix(String a_suffix)
    {
        m_suffix = a_suffix;
    }

    @Override
    public void setPrintStream(PrintStream a_printStream)
    {
        m_printStream = a_printStream;
    }

    @Override
    public String getPassword()
    {
        return m_password;
    }

    @Override
    public void setPassword(String a_password)
    {
        m_password = a_password;
    }

    @Override
    public String getPath()
    {
        // For example, base "/cfg/keystores/web01", suffix "8443" and extension ".jks" give
        // "/cfg/keystores/web01_8443.jks", and with no suffix "/cfg/keystores/web01.jks". The
        // Tomcat store has extension "", so its path is the configured file.
        return m_base + (m_suffix.length() > 0 ? "_" + m_suffix : "") + m_extension;
    }

    /**
     * @return the alias of the key entry read, else that of a key this store builds
     */
    public String getAlias()
    {
        // An alias found by readKey takes precedence over the computed one, so an existing key
        // keeps its name.
        if (m_alias != null)
        {
            return m_alias;
        }
        String alias = HostUtil.getFullyQualifiedHostName(m_host);
        // For example, fully qualified name "web01.lan" with suffix "8443" gives "web01.lan_8443".
        return m_suffix.length() > 0 ? alias + "_" + m_suffix : alias;
    }

    /**
     * @return the keystore as last read or built
     */
    public KeyStore getKeystore()
    {
        return m_keystore;
    }

    @Override
    public boolean exists()
    {
        return new File(getPath()).exists();
    }

    @Override
    public boolean isValid()
    {
        try
        {
            // On success the loaded keystore stays in m_keystore for later calls; on failure the
            // reason is only logged.
            load();
            return true;
        }
        catch (KeystoreException e)
        {
            LOG.info("isValid(): " + e.getMessage());
            return false;
        }
    }

    @Override
    public EntryDetail readKey() throws KeystoreException
    {
        load();
        try
        {
            // Only the first key entry in the keystore's enumeration order is taken;
            // certificate-only entries are skipped.
            for (Enumeration<String> aliases = m_keystore.aliases(); aliases.hasMoreElements();)
            {
                String alias = aliases.nextElement();
                if (m_keystore.isKeyEntry(alias))
                {
                    // Remembered so that getAlias and a later build agree with the key already in
                    // the file.
                    m_alias = alias;
                    return new EntryDetail(alias, (X509Certificate)m_keystore.getCertificate(alias));
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new KeystoreException(e);
        }
        // With no key entry, m_alias keeps its earlier value.
        return new EntryDetail(null, null);
    }

    @Override
    public void build() throws KeystoreException
    {
        build(null, null, null, null, null, null);
    }

    /**
     * Writes the keystore anew (after a backup of the old file) with a 2048 bit RSA key and a
     * self-signed certificate for the host, valid ten years, whose subject has the parts given;
     * empty or null parts are left out.
     */
    public void build(String a_organisationUnit, String a_organisation, String a_locality, String a_state, String a_countryCode,
        String a_emailAddress) throws KeystoreException
    {
        try
        {
            KeyPair keyPair = KeyPairUtil.generateKeyPair(KeyPairType.RSA, 2048);
            X509Certificate certificate = X509CertUtil.generateCert(HostUtil.getFullyQualifiedHostName(m_host), a_organisationUnit,
                a_organisation, a_locality, a_state, a_countryCode, a_emailAddress, VALIDITY_DAYS, keyPair.getPublic(),
                keyPair.getPrivate(), SignatureType.SHA256withRSA);
            KeyStore keystore = KeyStoreUtil.createKeyStore(m_type);
            // Cleared so that getAlias gives the computed host-and-suffix name, not an alias read
            // from the old file.
            m_alias = null;
            // The private key is protected with the same password as the store.
            keystore.setKeyEntry(getAlias(), keyPair.getPrivate(), m_password.toCharArray(), new X509Certificate[] { certificate });
            // Assigned only once the entry is in place, so a failure above leaves the previous
            // keystore untouched.
            m_keystore = keystore;
        }
        catch (CryptoException | GeneralSecurityException e)
        {
            throw new KeystoreException(e);
        }
        // This sits outside the try because save throws KeystoreException itself.
        save();
        m_printStream.println("   Generated new keystore " + getPath());
    }

    @Override
    public boolean hasCertificate(EntryDetail a_entry) throws KeystoreException
    {
        try
        {
            // The match is by certificate, not by alias; getCertificateAlias gives null when no
            // entry holds it.
            return m_keystore.getCertificateAlias(a_entry.getCertificate()) != null;
        }
        catch (GeneralSecurityException e)
        {
            throw new KeystoreException(e);
        }
    }

    @Override
    public void setCertificateEntry(EntryDetail a_entry) throws KeystoreException
    {
        try
        {
            // A certificate entry already under that alias is replaced; if that alias holds a key
            // entry, KeyStore throws, which surfaces as KeystoreException.
            m_keystore.setCertificateEntry(a_entry.getAlias(), a_entry.getCertificate());
        }
        catch (GeneralSecurityException e)
        {
            throw new KeystoreException(e);
        }
        save();
    }

    private void load() throws KeystoreException
    {
        try
        {
            // If loading fails, the previously loaded or built keystore stays in m_keystore.
            m_keystore = KeyStoreUtil.loadKeyStore(new File(getPath()), m_password.toCharArray(), m_type);
        }
        catch (CryptoException e)
        {
            throw new KeystoreException(e);
        }
    }

    private void save() throws KeystoreException
    {
        File file = new File(getPath());
        // The backup must come first, because opening the FileOutputStream empties the existing
        // file.
        TomcatHttpsConfig.makeBackup(m_printStream, file);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            m_keystore.store(out, m_password.toCharArray());
        }
        catch (IOException | GeneralSecurityException e)
        {
            throw new KeystoreException(e);
        }
        LOG.info("Saved keystore " + file);
    }
}
