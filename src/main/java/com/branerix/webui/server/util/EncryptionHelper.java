package com.branerix.webui.server.util;

import Acme.Crypto.SE;

import com.calravio.webtop.server.util.WebtopProperties;

/**
 * Reads the stored properties that are kept encrypted (as the admin servlet stores passwords).
 */
public final class EncryptionHelper
{
    private static final EncryptionHelper INSTANCE = new EncryptionHelper();

    private EncryptionHelper()
    {
    }

    public static EncryptionHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the decrypted value of the property, "" when it is not set
     */
    public String getDecrypted(WebtopProperties a_properties, String a_category, String a_name)
    {
        String encrypted = a_properties.getProperty(a_category, a_name, "");
        // An empty stored value is returned as is and never passed to the decrypter. An unset
        // property and an empty property give the same result.
        return encrypted.length() == 0 ? "" : SE.getInstance().ds(encrypted);
    }
}
