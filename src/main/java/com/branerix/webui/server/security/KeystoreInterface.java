package com.branerix.webui.server.security;

import java.io.PrintStream;

/**
 * A keystore of a host in the configuration folder's keystores directory, whose file name and
 * key alias end in a suffix (a port).
 */
public interface KeystoreInterface
{
    /**
     * Call this before any file access. The path and a built key's alias depend on it, so changing
     * it later points at a different file.
     */
    void setSuffix(String a_suffix);

    void setPrintStream(PrintStream a_printStream);

    String getPassword();

    /**
     * The same password opens and saves the file. It must match the file before isValid or
     * readKey.
     */
    void setPassword(String a_password);

    String getPath();

    /**
     * @return whether the keystore file is there
     */
    boolean exists();

    /**
     * Writes the keystore anew with an RSA key and a self-signed certificate for the host.
     */
    void build() throws KeystoreException;

    /**
     * @return whether the keystore file opens with the password
     */
    boolean isValid();

    /**
     * @return the first key entry, empty when the keystore has none
     */
    Store.EntryDetail readKey() throws KeystoreException;

    /**
     * @return whether the keystore holds the certificate of the entry
     */
    boolean hasCertificate(Store.EntryDetail a_entry) throws KeystoreException;

    /**
     * Adds the certificate of the entry under its alias and saves the keystore.
     */
    void setCertificateEntry(Store.EntryDetail a_entry) throws KeystoreException;
}
