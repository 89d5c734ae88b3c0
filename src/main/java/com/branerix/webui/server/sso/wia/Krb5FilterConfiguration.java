/*
 * Supplies a servlet FilterConfig whose init parameters are fixed SPNEGO filter settings built in
 * code, while the filter name and servlet context are delegated to the wrapped configuration.
 * getInstance first registers the parent with WebtopUtils and then constructs the object. The
 * constructor fills the parameter map once: fixed boolean flags and module names, krb5 and login
 * config paths from the SsoKrb5ConfigBuilder singleton, pre-authentication credentials read from
 * the KRB5_SSO property category, and the logger level. Of the parent's own init parameters, only
 * spnego.logger.level is copied across.
 */
package com.branerix.webui.server.sso.wia;

import com.branerix.webui.server.util.EncryptionHelper;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class Krb5FilterConfiguration implements FilterConfig {
	private static final Logger LOG = Logger.getLogger(Krb5FilterConfiguration.class);

	/** SPNEGO library constants. For the meaning, check the spnego.properties 
	* sample file in the SPNEGO library */
	private static final String LOG_SEVERE = "7";
	/**
	 * Level used when the parent configuration gives no logger level.
	 */
	private static final String LOG_WARN = "6";
	private static final String LOG_INFO = "5";
	private static final String LOG_ALL = "1";

	/** The name of the SPNEGO code that is the logging level */
	private static final String SPNEGO_LOGGER_LEVEL = "spnego.logger.level";

	/** common constants */
	private static final String CAT_SSO_WIA = "KRB5_SSO";
	private static final String PROP_WIA_USER = "domain.user";
	private static final String PROP_WIA_PASSWD = "domain.password";
	private static final String UNDEFINED = "undefined";

	/**
	 * Read only for the filter name, the servlet context and the logger level parameter.
	 */
	private final FilterConfig parent;

	/**
	 * Sole source for getInitParameter and getInitParameterNames; filled in the constructor and
	 * not changed afterwards.
	 */
	private final Map<String, String> parameters = new HashMap<String,String>();

	@Override
	public String getFilterName() {
		return parent.getFilterName();
	}

	@Override
	public String getInitParameter(String name) {
		// Returns null for any name not put in the map, including the parent's other init
		// parameters.
		return parameters.get(name);
	}

	@Override public Enumeration getInitParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	@Override public ServletContext getServletContext() {
		return parent.getServletContext();
	}

	/**
	 * Creates the filter configuration wrapping the given parent configuration.
	 */
	public static FilterConfig getInstance(FilterConfig parent) {
		// Runs before construction, so the registration is in place when the constructor first
		// loads SsoKrb5ConfigBuilder, whose directory comes from
		// WebtopUtils.getWebtopConfigPath().
		WebtopUtils.setServletConfig(parent);
		return new Krb5FilterConfiguration(parent);
	}

	/**
	 * Package-private; constructing directly skips the WebtopUtils registration done in
	 * getInstance.
	 */
	Krb5FilterConfiguration(FilterConfig parent) {
		this.parent = parent;

		// These four flags are stored as the string "false".
		parameters.put("spnego.allow.basic", Boolean.FALSE.toString());
		parameters.put("spnego.allow.unsecure.basic", Boolean.FALSE.toString());
		parameters.put("spnego.prompt.ntlm", Boolean.FALSE.toString());
		parameters.put("spnego.allow.localhost", Boolean.FALSE.toString());
		parameters.put("spnego.login.client.module", "spnego-client");
		// These point at the files written by SsoKrb5ConfigBuilder.configure. Nothing here checks
		// that the files exist.
		parameters.put("spnego.krb5.conf", SsoKrb5ConfigBuilder.getInstance().getKrb5Filename());
		parameters.put("spnego.login.conf", SsoKrb5ConfigBuilder.getInstance().getLoginFilename());
		parameters.put("spnego.login.server.module", "spnego-server");

		// A missing property yields "undefined".
		String username = WebtopProperties.getInstance().getProperty(CAT_SSO_WIA, PROP_WIA_USER, UNDEFINED);
		parameters.put("spnego.preauth.username", username);

		String password = EncryptionHelper.getInstance().getDecrypted(
				WebtopProperties.getInstance(), CAT_SSO_WIA, PROP_WIA_PASSWD);
		// An empty decrypted password is turned into "undefined" so that the check below reports
		// it the same way as a missing user.
		if(password.isEmpty()) { password = UNDEFINED; }
		parameters.put("spnego.preauth.password", password);

		// Only logs a warning; construction continues and the "undefined" values are still handed
		// to the filter.
		if(UNDEFINED.equals(username) || UNDEFINED.equals(password)) {
			LOG.warn("Property " + PROP_WIA_USER + " and/or " + PROP_WIA_PASSWD + " not found (category " + CAT_SSO_WIA + ")");
		}

		// The possible levels for logging in the SPNEGO.jar code are
		//    FINER, FINE, CONFIG (all messages)         => 1 (LOG_ALL)
		//    INFO (most messages, except private data)  => 5 (LOG_INFO)
		//    WARNING and SEVERE                         => 6 (LOG_WARN)
		//    (SEVERE)                                   => 7 (LOG_SEVERE)

		String logLevel = parent.getInitParameter(SPNEGO_LOGGER_LEVEL);
		// A missing or empty value falls back to "6" (warnings and severe). Any other value is
		// passed through unchecked, for example "1" enables all messages.
		if(StringUtil.isEmpty(logLevel)) {
			logLevel = LOG_WARN;
		}
		parameters.put(SPNEGO_LOGGER_LEVEL, logLevel);
	}
}
