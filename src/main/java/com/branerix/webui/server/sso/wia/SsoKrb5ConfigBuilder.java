package com.branerix.webui.server.sso.wia;

import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Writes the Kerberos configuration files (krb5.conf and login.conf) used for WIA SSO.
 *
 */
public class SsoKrb5ConfigBuilder {

	private static final Logger LOG = Logger.getLogger(SsoKrb5ConfigBuilder.class);
	private static final SsoKrb5ConfigBuilder INSTANCE = new SsoKrb5ConfigBuilder();

    /**
     * Computed once when the class loads, so the webtop config path must be available by then.
     */
    private static final String krb5Directory = WebtopUtils.getWebtopConfigPath() + "krb5" + File.separator;

    public static SsoKrb5ConfigBuilder getInstance() {
        return INSTANCE;
    }

	/**
	 * Configure the WIA KRB5 file to contain information about the KDC and the domain.
	 * @param domain the domain to use
	 * @param kdcHostname for single-server environments, this can be a computer name
	 */
	public void configure(final String domain, final String kdcHostname) {
		LOG.info("configure(): domain=" + domain + ", kdc=" + kdcHostname);

		// mkdirs returns false both when the directory already exists and when it cannot be
		// created, so the "exists" log covers both cases.
		boolean directoryCreated = (new File(krb5Directory)).mkdirs();
		LOG.info("configure(): directory " + krb5Directory + (directoryCreated ? " created " : " exists"));

		final Krb5FileBuilder fileBuilder = Krb5FileBuilder.getInstance();
		fileBuilder.setDomain(domain);
		fileBuilder.setKdcHostname(kdcHostname);
		// These file paths must match the ones Krb5FilterConfiguration passes to the SPNEGO
		// filter, which are taken from these same getters.
		fileBuilder.buildKrb5Conf(getKrb5Filename());
		fileBuilder.buildLoginConf(getLoginFilename());

		LOG.info("configure(): files " + getKrb5Filename() + " and " + getLoginFilename() + " created");
	}

	public String getKrb5Filename() { return krb5Directory + "krb5.conf"; };

	public String getLoginFilename() { return krb5Directory + "login.conf"; };

    /**
     * private constructor to enforce the singleton pattern
     */
    private SsoKrb5ConfigBuilder() {
    }
}
