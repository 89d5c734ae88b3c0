/*
 * Runs certificate tasks against the key entry of the keystore that Tomcat's HTTPS configuration
 * points to: exporting a PEM certificate signing request, replacing the entry's chain with a CA
 * reply, and adding a trusted certificate. Each public operation first resolves the keystore file
 * and password through TomcatHttpsConfig, then opens the store via KeystoreFactory and reads its
 * key entry, so the keystore is reloaded on every call. Certificate text from callers passes
 * through loadCertificates, which tries several encodings in turn. Both imports back up the
 * keystore file before rewriting it in place, report progress and errors on the supplied
 * PrintStream, and log exceptions.
 */
package com.branerix.webui.server.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

import net.sf.portecle.crypto.CryptoException;
import net.sf.portecle.crypto.X509CertUtil;

import org.apache.log4j.Logger;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;

public class StoreOperations {
  /**
   * PKCS7 is passed to CertificateFactory.generateCertPath as a cert path encoding, while
   * OpenSSL_PEM is only a local marker that sends parsing to the Bouncy Castle PEMReader instead
   * of the factory.
   */
  private static final String PKCS7_ENCODING = "PKCS7";
  private static final String OPENSSL_PEM_ENCODING = "OpenSSL_PEM";
  private static final String X509_CERT_TYPE = "X.509";
  private static final Logger LOG = Logger.getLogger(Store.class);

  /**
   * Returns one of three things: the PEM text of a PKCS#10 request built from the entry's
   * certificate and signed with its private key; a fixed message when server.xml names no
   * keystore; or an empty string when the store is invalid or any step throws, since every
   * exception is only logged.
   */
  public static String generateCSR() {
    String output = "";
    TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
    tomcatConfig.getFilenameAndPassword();
    if ("".equals(tomcatConfig.getKeystoreFilename())) {
      output = "There is no keystore defined in the server.xml.";
      return output;
    }
    try {
      Store store = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword());
      Store.EntryDetail entryDetail = store.readKey();
      if (store.isValid()) {
        // The keystore password is also used as the key password, so an entry protected by a
        // different password makes getKey throw, and the method ends in the catch blocks with an
        // empty result.
        PrivateKey privKey = (PrivateKey) store.getKeystore().getKey(entryDetail.getAlias(), tomcatConfig.getKeystorePassword()
            .toCharArray());
        StringWriter tempOutput = new StringWriter();
        PEMWriter pw = new PEMWriter(tempOutput);
        pw.writeObject(X509CertUtil.generatePKCS10CSR(entryDetail.getCertificate(), privKey));
        // PEMWriter buffers its output, so it must be flushed before the StringWriter is read,
        // otherwise the text would be partial or empty.
        pw.flush();
        output = tempOutput.toString();
        LOG.info("CSR generated.");
      }
    } catch (KeyStoreException ex) {
      LOG.error("generateCSR() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
    } catch (CryptoException ex) {
      LOG.error("generateCSR() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
    } catch (Exception ex) {
      LOG.error("generateCSR() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
    }
    return output;
  }

  /**
   * Replaces the certificate chain of the key entry with the chain in caReply while keeping its
   * private key and alias. Returns true only after the keystore file has been rewritten, and false
   * in every other case, with a printed message or a logged exception.
   */
  public static boolean importCAReply(PrintStream printStream, String caReply) {
    TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
    tomcatConfig.getFilenameAndPassword();
    if ("".equals(tomcatConfig.getKeystoreFilename())) {
      printStream.println("There is no keystore defined in the server.xml.");
      return false;
    }
    X509Certificate[] oldCertificates = null;
    X509Certificate[] newCertificates = null;
    try {
      Store store = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword());
      Store.EntryDetail entryDetail = store.readKey();

      if (store.isValid() && entryDetail.isNotEmpty()) {
        // Ordering puts the end-entity certificate at index 0 and the root last, which the public
        // key comparison and the rootCert lookup below rely on.
        oldCertificates = X509CertUtil.orderX509CertChain(X509CertUtil.convertCertificates(store.getKeystore().getCertificateChain(
            entryDetail.getAlias())));
        // Load the certificate reply
        printStream.println("Reading the given CA reply...");
        newCertificates = loadCertificates(printStream, caReply);
        if (newCertificates == null || newCertificates.length == 0) {
          printStream.println("ERROR: Was not possible to load the certificates from the given CA reply.\nThe import will not proceed.");
          printStream.println();
          return false;
        }
        newCertificates = X509CertUtil.orderX509CertChain(newCertificates);
        printStream.println("Ok");
        printStream.println();
        // Check that the first certificate in the reply is for the same public
        // key as the one in the key entry
        if (!oldCertificates[0].getPublicKey().equals(newCertificates[0].getPublicKey())) {
          printStream
              .println("ERROR: The public key of CA reply does not match the public key of the key entry.\nThe import will not proceed.");
          printStream.println();
          return false;

        }
        X509Certificate[] newCertChain = null;
        // A reply with several certificates is used as the new chain unchanged; the keystore is
        // searched for its root only so that, when there is no match, the root's details are
        // printed before the import goes ahead. A reply with a single certificate instead needs a
        // full trust chain built from the keystore's own certificates.
        if (newCertificates.length > 1) {
          X509Certificate rootCert = newCertificates[newCertificates.length - 1];
          String sMatchAlias = null;
          if (sMatchAlias == null) {
            sMatchAlias = X509CertUtil.matchCertificate(store.getKeystore(), rootCert);
          }

          if (sMatchAlias == null) {
            printStream
                .println("Could not establish a trust path for the certficate.\nThe certificate will be imported.");
            printCertificateDetails(printStream, rootCert);
            newCertChain = newCertificates;
          } else {
            newCertChain = newCertificates;
          }
        } else {
          KeyStore[] compKeyStores = null;
          compKeyStores = new KeyStore[] { store.getKeystore() };

          // Establish if there is a trust path for the CA reply
          X509Certificate[] trustChain = X509CertUtil.establishTrust(compKeyStores, newCertificates[0]);
          if (null == trustChain) {
            // Can't establish trust for the CA reply
            printStream.println("ERROR: Could not establish trust for the CA reply.\nThe import will not proceed.");
            printStream.println();
            return false;
          }
          newCertChain = trustChain;
        }

        printStream.println("A backup of the keystore will be done before import the CA.");
        // The backup copies the file while it still holds the old chain. The in-memory keystore is
        // changed below and reaches disk only at store().
        TomcatHttpsConfig.makeBackup(printStream, new File(store.getPath()));

        printStream.println("Importing CA Reply...");
        // Set up the new certificate chain
        Key privKey = store.getKeystore().getKey(entryDetail.getAlias(), store.getPassword().toCharArray());
        store.getKeystore().deleteEntry(entryDetail.getAlias());
        // The new chain starts with a certificate whose public key was checked above to equal the
        // entry's, which a private key entry requires of its chain.
        store.getKeystore().setKeyEntry(entryDetail.getAlias(), privKey, store.getPassword().toCharArray(), newCertChain);
        FileOutputStream fos = new FileOutputStream(new File(store.getPath()));
        store.getKeystore().store(fos, store.getPassword().toCharArray());
        printStream.println("CA successfully imported.");
        return true;
      }
      printStream.println("There are no valid keystores.");
      return false;
    } catch (KeyStoreException ex) {
      LOG.error("importCAReply() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
      return false;
    } catch (CryptoException ex) {
      LOG.error("importCAReply() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
      return false;
    } catch (Exception ex) {
      LOG.error("importCAReply() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
      return false;
    }
  }

  /**
   * Adds exactly one certificate from trustedCert as a trusted-certificate entry, under an alias
   * derived from the certificate and lowercased. It still requires a valid store with a non-empty
   * key entry. When no trust path can be found, the details are printed but the import is not
   * stopped.
   */
  public static boolean importTrustedCert(PrintStream printStream, String trustedCert) {
    TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
    tomcatConfig.getFilenameAndPassword();
    if ("".equals(tomcatConfig.getKeystoreFilename())) {
      printStream.println("There is no keystore defined in the server.xml.");
      return false;
    }
    try {
      Store store = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword());
      Store.EntryDetail entryDetail = store.readKey();
      if (store.isValid() && entryDetail.isNotEmpty()) {
        printStream.println("Reading the given Trusted Certificate...");
        X509Certificate[] newCertificates = null;
        // Load the trusted certificate
        newCertificates = loadCertificates(printStream, trustedCert);
        if (newCertificates == null || newCertificates.length == 0) {
          printStream
              .println("ERROR: Was not possible to load the certificate from the given Trusted Certificate.\nThe import will not proceed.");
          printStream.println();
          return false;
        }
        printStream.println("Ok");
        printStream.println();
        if (newCertificates.length > 1) {
          printStream.println("ERROR: Only one certificate may be imported as a trusted certificate.");
          printStream.println();
          return false;
        }
        newCertificates = X509CertUtil.orderX509CertChain(newCertificates);

        X509Certificate trustCert = newCertificates[0];
        // Establish if the certificate is already stored in the
        // keystore
        String sMatchAlias = X509CertUtil.matchCertificate(store.getKeystore(), trustCert);
        // A match only changes the messages. The existing entry under sMatchAlias stays in place
        // unless its alias equals the derived one removed below.
        if (sMatchAlias != null) {
          printStream.println("The certificate already exists in the Keystore under alias " + sMatchAlias
              + ".\nThe certificate will be replaced.");
        }

        KeyStore[] compKeyStores = null;
        compKeyStores = new KeyStore[] { store.getKeystore() };

        // Check whether a trust path exists for the certificate
        if (X509CertUtil.establishTrust(compKeyStores, trustCert) == null) {
          // The trust was not established
          if (sMatchAlias == null) {
            printStream
                .println("Could not establish a trust path for the certificate.\nThe certificate will be imported.");
          }
          printCertificateDetails(printStream, trustCert);
        }
        // Establish the alias and the keystore
        String certAlias = X509CertUtil.getCertificateAlias(trustCert);
        if (certAlias == null) {
          printStream.println("ERROR: The alias do not match.\nThe import will not proceed.");
          printStream.println();
          return false;
        }
        // Lowercasing keeps the containsAlias check and the new entry consistent with keystore
        // types such as JKS that store aliases in lower case, e.g. a derived alias "My CA" is
        // looked up and stored as "my ca".
        certAlias = certAlias.toLowerCase();
        // The existing entry is removed first because setCertificateEntry throws if the alias
        // already names a key entry; as a result, a key entry under that alias would be deleted
        // here.
        if (store.getKeystore().containsAlias(certAlias)) {
          store.getKeystore().deleteEntry(certAlias);
        }

        printStream.println("A backup of the keystore will be done before import the certificate.");
        TomcatHttpsConfig.makeBackup(printStream, new File(store.getPath()));

        printStream.println("Importing certificate...");
        // Import the certificate
        store.getKeystore().setCertificateEntry(certAlias, trustCert);
        FileOutputStream fos = new FileOutputStream(new File(store.getPath()));
        store.getKeystore().store(fos, store.getPassword().toCharArray());
        printStream.println("Trusted Certificate successfully imported.");
        return true;
      }
      printStream.println("There are no valid keystores.");
      return false;
    } catch (KeyStoreException ex) {
      LOG.error("importTrustedCert() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
      return false;
    } catch (CryptoException ex) {
      LOG.error("importTrustedCert() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
      return false;
    } catch (Exception ex) {
      LOG.error("importTrustedCert() fails for file " + tomcatConfig.getKeystoreFilename() + " (Exception : " + ex.getMessage() + ")");
      return false;
    }
  }

  /**
   * Prints the subject, issuer, serial number and validity window so the user can see what is
   * being imported without a verified trust path.
   */
  private static void printCertificateDetails(PrintStream ps, X509Certificate certificate) {
    ps.println("Certificate Details:\n");
    ps.println("  Subject        : " + certificate.getSubjectX500Principal());
    ps.println("  Issuer         : " + certificate.getIssuerDN());
    ps.println("  Serial Number  : " + certificate.getSerialNumber());
    ps.println("  Valid From     : " + certificate.getNotBefore());
    ps.println("  Valid Until    : " + certificate.getNotAfter());
    ps.println();
  }

  /**
   * Returns the certificates from the first encoding that loads without throwing: a PKCS#7 cert
   * path, then whatever format CertificateFactory detects, then OpenSSL PEM blocks. Returns null
   * if all three fail. When a factory format fails, the inner method's collection stays null, so
   * its final toArray throws and the loop moves on. Input that an earlier encoding parses to
   * nothing stops the loop with an empty array.
   */
  public static X509Certificate[] loadCertificates(PrintStream printStream, String pemString) throws IOException {
    X509Certificate[] certs = null;
    // Try each encoding in turn until one succeeds; null lets the factory detect the format
    final String[] encodings = { PKCS7_ENCODING, null, OPENSSL_PEM_ENCODING };
    for (String encoding : encodings) {
      try {
        certs = loadCertificates(printStream, pemString, encoding);
        break;
      } catch (Exception e) {
        LOG.error("loadCertificates() fails for the entered certificate");
      }
    }
    return certs;
  }

  /**
   * Parses CAReply with the given encoding and logs errors here rather than throwing them. For
   * OpenSSL_PEM every PEM object is read and only X.509 certificates are kept, so keys or requests
   * in the same text are skipped. For a null encoding the factory reads any concatenated
   * certificates, and for any other encoding a CertPath in that encoding is built.
   */
  private static X509Certificate[] loadCertificates(PrintStream printStream, String CAReply, String encoding) {
    Collection certs = null;
    InputStream inStream = new ByteArrayInputStream(CAReply.getBytes());
    try {
      if (OPENSSL_PEM_ENCODING.equals(encoding)) {
        PEMReader pr = new PEMReader(new InputStreamReader(inStream));

        certs = new ArrayList();
        Object cert;
        try {
          while (null != (cert = pr.readObject())) {
            if (cert instanceof X509Certificate) {
              certs.add(cert);
            }
          }
        } catch (IOException ex) {
          LOG.error("loadCertificates() fails. (Exception : " + ex.getMessage() + ")");
          // Rethrowing leaves the read loop. The outer catch logs the error again, and any
          // certificates read before the error are still returned.
          throw ex;
        }
        pr.close();
      } else {
        CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);
        if (encoding != null) {
          certs = cf.generateCertPath(inStream, encoding).getCertificates();
        } else {
          certs = cf.generateCertificates(inStream);
        }
      }
    } catch (Exception ex) {
      LOG.error("loadCertificates() fails. (Exception : " + ex.getMessage() + ")");
    } finally {
      try {
        inStream.close();
      } catch (IOException e) {
        LOG.error("loadCertificates() fails. (Exception : " + e.getMessage() + ")");
      }
    }

    // An empty collection yields an empty array, which the public callers treat as a failed load.
    return (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
  }
}
