/*
 * Renders Kerberos configuration files from a StringTemplate group file loaded from the classpath.
 * A caller gets a new builder, sets the domain and KDC hostname, and then calls buildKrb5Conf
 * and/or buildLoginConf with a destination path. Each build method picks a named template from the
 * group, fills it, and writes it through one shared helper. The setters affect only buildKrb5Conf,
 * so they must be called before it, and any value left unset renders as "undefined".
 */
package com.branerix.webui.server.sso.wia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

public class Krb5FileBuilder {
    /**
     * Template group path, loaded by STGroupFile once per builder in the constructor.
     */
    private static final String TEMPLATES = "com/branerix/webui/server/sso/wia/krb5.conf.stg";
    private static final String FILE_KRB5_CONF = "krb5_conf";
    private static final String FILE_LOGIN_CONF = "login_conf";

    private final STGroup group;
    /**
     * Defaults used when no setter is called; a null passed to a setter makes buildKrb5Conf throw
     * NullPointerException on the case conversion.
     */
    private String  domain = "undefined";
    private String  hostname = "undefined";

    public static Krb5FileBuilder getInstance() {
        return new Krb5FileBuilder();
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setKdcHostname(String hostname) {
        this.hostname = hostname;
    }

    public void buildKrb5Conf(String filename) {
        ST template = group.getInstanceOf(FILE_KRB5_CONF);
        // One domain feeds two attributes: "example.com" becomes DOMAIN "EXAMPLE.COM" (Kerberos
        // realm names are conventionally upper case) and domain "example.com".
        template.add("DOMAIN", domain.toUpperCase());
        template.add("domain", domain.toLowerCase());
        template.add("kdc", hostname.toLowerCase());
        buildFromTemplate(template, filename);
    }

    public void buildLoginConf(String filename) {
        // The login template gets no attributes, so domain and hostname do not affect this file.
        buildFromTemplate(group.getInstanceOf(FILE_LOGIN_CONF), filename);
    }

    private void buildFromTemplate(final ST template, final String destinationFile) {
        try {
            // The PrintStream creates or truncates the file. If the file cannot be opened, for
            // example because its directory is missing, the stack trace is printed and the method
            // returns normally, so the caller is not told.
            final PrintStream output = new PrintStream(new File(destinationFile));
            output.println(template.render());
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Private constructor; instances are created through getInstance().
     */
    private Krb5FileBuilder() {
        group = new STGroupFile(TEMPLATES);
    }
}
