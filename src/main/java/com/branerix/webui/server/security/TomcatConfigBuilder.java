/*
 * Reads the subject name fields of the Tomcat HTTPS key entry, and creates a new keystore and
 * HTTPS connector settings from name fields the user supplies. Both paths resolve the keystore
 * location and password through TomcatHttpsConfig and open the store via KeystoreFactory.
 * setConfiguration also checks that the keystores directory is writable, fills in a host-based
 * file name and a default password when server.xml lacks them, builds the key material through
 * Store.build, and then writes the HTTPS configuration.
 */
package com.branerix.webui.server.security;

import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.io.PrintStream;
import java.security.cert.CertificateEncodingException;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;

public class TomcatConfigBuilder {
  private static final Logger LOG = Logger.getLogger(Store.class);

  /**
   * Returns six subject values in the order C, ST, L, O, OU, CN, with empty strings for absent
   * ones, when the key entry exists. Returns a one-element array holding the store's alias when it
   * does not, and null when reading the certificate fails.
   */
  public static String[] getConfiguration() {
    String[] values = null;
    try {
      TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
      tomcatConfig.getFilenameAndPassword();
      Store store = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword());
      Store.EntryDetail entryDetail = store.readKey();
      if (entryDetail.isNotEmpty()) {
        X509Principal principal = PrincipalUtil.getSubjectX509Principal(entryDetail.getCertificate());
        values = new String[6];
        values[0] = getCertificateContent(principal, X509Name.C);
        values[1] = getCertificateContent(principal, X509Name.ST);
        values[2] = getCertificateContent(principal, X509Name.L);
        values[3] = getCertificateContent(principal, X509Name.O);
        values[4] = getCertificateContent(principal, X509Name.OU);
        values[5] = getCertificateContent(principal, X509Name.CN);
      } else {
        values = new String[1];
        values[0] = store.getAlias();
      }
    } catch (CertificateEncodingException ex) {
      LOG.error("getConfiguration(): failed to get certificate details. Exception: " + ex.getMessage());
    } catch (KeystoreException ex) {
      LOG.error("getConfiguration(): failed to get certificate details. Exception: " + ex.getMessage());
    }
    return values;
  }

  /**
   * confValues is read by index as C, ST, L, O, OU, the same order getConfiguration produces, so a
   * non-null array needs at least five entries; index 5 is ignored and a null array builds with
   * all fields empty. Returns false when the write check fails, when the HTTPS configuration step
   * fails, or when any exception is thrown.
   */
  public static boolean setConfiguration(PrintStream printStream, String httpsPort, String[] confValues) {
    if (!writePermission()) {
      printStream.println();
      printStream.println("  ERROR: It's not possible to write in the keystore directory.");
      return false;
    }
    try {
      TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(printStream);
      tomcatConfig.getFilenameAndPassword();
      if ("".equals(tomcatConfig.getKeystoreFilename())) {
        // For example, on host web01 this gives the config path followed by
        // keystores/web01_tomcat.jks; the config path is joined to "keystores" without a separator
        // being added.
        tomcatConfig.setKeystoreFilename(WebtopUtils.getWebtopConfigPath() + "keystores" + File.separator
            + HostUtil.getLocalHostName() + "_tomcat.jks");
      }
      if ("".equals(tomcatConfig.getKeystorePassword())) {
        // "changeit" is the conventional default password of Java keystores.
        tomcatConfig.setKeystorePassword("changeit");
      }
      Store store = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword());
      store.setPrintStream(printStream);
      String https_c = "";
      String https_s = "";
      String https_l = "";
      String https_o = "";
      String https_ou = "";
      if (confValues != null) {
        https_c = confValues[0];
        https_s = confValues[1];
        https_l = confValues[2];
        https_o = confValues[3];
        https_ou = confValues[4];
      }
      // The name fields are passed in reverse order of confValues, from OU down to C, and the
      // final argument is null.
      store.build(https_ou, https_o, https_l, https_s, https_c, null);
      if (!tomcatConfig.setHttpsConfiguration(printStream, httpsPort)) {
        return false;
      }
      HostUtil.promptRestart(printStream);
    } catch (Exception ex) {
      LOG.error("setConfiguration(): failed to create keystore. Exception: " + ex.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Returns the first value of the attribute in the subject name, or an empty string when the name
   * has no such value, since get(0) on an empty value list throws.
   */
  public static String getCertificateContent(X509Principal principal, DERObjectIdentifier identifier) {
    try {
      return (String) principal.getValues(identifier).get(0);
    } catch (ArrayIndexOutOfBoundsException ex) {
      return "";
    }
  }

  /**
   * Checks the keystores directory by creating and deleting an empty file, returning true only if
   * the delete succeeds. If the directory is missing or not writable, createNewFile throws and
   * false is returned; a leftover file of that name still passes the check as long as it can be
   * deleted.
   */
  public static boolean writePermission() {
    String filename = "emptyFile.txt";
    File sample = new File(WebtopUtils.getWebtopConfigPath() + "keystores" + File.separator, filename);
    try {
      sample.createNewFile();
      return sample.delete();
    } catch (Exception e) {
      LOG.error("writePermission(): failed to get folder permission. Exception: " + e.getMessage());
    }
    return false;
  }
}
