package com.calravio.webtop.servlet;

import Acme.Crypto.SE;

import com.branerix.webui.server.security.StoreOperations;
import com.branerix.webui.server.security.TomcatConfigBuilder;
import com.branerix.webui.server.security.TomcatHttpsConfig;
import com.branerix.webui.server.sso.faa.SsoIfsConfigBuilder;
import com.branerix.webui.server.sso.wia.SsoKrb5ConfigBuilder;
import com.branerix.webui.servlet.Admin;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The administrator's servlet (service "WebtopAdminServlet"). Every request carries the
 * administrator password in "adminpassword". With {@link Admin#METHOD} "login.configuration" the
 * {@link Admin#ACTION}s of {@link Admin.Action} configure HTTPS on the hosting Tomcat (keystore,
 * connector, certificate request, CA reply, trusted CA) and store the SSO type and its settings;
 * "sso.configured" then configures that single sign-on (federation or Kerberos).
 */
public class AdminServlet extends WebTopServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(AdminServlet.class);

	/** Request parameter holding the administrator password */
	private static final String ADMIN_PASSWORD = "adminpassword";

	/** Property (category Login) holding the configured {@link Admin.SsoType} */
	private static final String PROP_SSO_TYPE = "sso.type";

	/** The SSO arguments and the properties (category, name) that keep them */
	private static final String[][] SSO_SETTINGS = {
		{ Admin.ARG_SSO_IFS_WS, "ADFS_SSO", "webservice" },
		{ Admin.ARG_SSO_IFS_RPI, "ADFS_SSO", "rpid" },
		{ Admin.ARG_SSO_WIA_ACCOUNT, "KRB5_SSO", "domain.user" },
		{ Admin.ARG_SSO_WIA_PASSWORD, "KRB5_SSO", "domain.password" },
		{ Admin.ARG_SSO_INFOR_URL, "Login", Admin.ARG_SSO_INFOR_URL } };

	public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
	{
		String requiredPassword = WebtopProperties.getInstance().getAdminPassword();
		// Checked only when an admin password is configured; the attribute must then equal it
		// exactly.
		if (requiredPassword != null && !requiredPassword.equals(a_request.getAttribute(ADMIN_PASSWORD)))
		{
			throw WebTopException.createGeneralException("Sorry, you are not authenticated as an Administrator", null, null, false);
		}
		String method = (String)a_request.getAttribute(Admin.METHOD);
		String action = (String)a_request.getAttribute(Admin.ACTION);
		// Only LOGIN_CONFIGURATION is served; any other method, or none, is refused.
		if (!Admin.Method.LOGIN_CONFIGURATION.equals(method))
		{
			throw WebTopException.createGeneralException(null, "Unknown method \"" + method + "\"", null, false);
		}
		LOG.info("login configuration: " + action);
		try
		{
			// This action writes plain-text progress straight to the HTTP response; every other
			// action answers through a WebTopResponse.
			if (Admin.Action.TOMCAT_HTTPS_CONFIGURED.equals(action))
			{
				configureHttps(a_request, a_response);
			}
			else
			{
				WebTopResponse response = new WebTopResponse();
				handleAction(action, a_request, response);
				response.send(a_response);
			}
		}
		catch (WebTopException e)
		{
			// WebTopException is unchecked, so this clause must come first or the clause below
			// would wrap it again.
			throw e;
		}
		catch (RuntimeException e)
		{
			// e.g. a server.xml that is missing: answered with its message
			throw WebTopException.createGeneralException(null, null, e, false);
		}
	}

	private void handleAction(String a_action, HttpServletRequest a_request, WebTopResponse a_response)
	{
		if (Admin.Action.TOMCAT_HTTPS_CONFIGURE.equals(a_action))
		{
			// The subject fields are answered only when there is one value per argument, in the
			// order C, S, L, O, OU, CN; otherwise only "not found" is answered.
			String[] subject = TomcatConfigBuilder.getConfiguration();
			String[] args = { Admin.ARG_HTTPS_C, Admin.ARG_HTTPS_S, Admin.ARG_HTTPS_L, Admin.ARG_HTTPS_O, Admin.ARG_HTTPS_OU, Admin.ARG_HTTPS_CN };
			boolean found = subject != null && subject.length == args.length;
			for (int i = 0; found && i < args.length; i++)
			{
				a_response.setArg(args[i], subject[i]);
			}
			a_response.setArg(Admin.ARG_HTTPS_KEYSTORE_FOUND, String.valueOf(found));
			// The port is answered whether or not a keystore was found.
			a_response.setArg(Admin.ARG_HTTPS_PORT, getHttpsPort());
		}
		else if (Admin.Action.TOMCAT_GENERATE_CRS.equals(a_action))
		{
			a_response.setArg(Admin.ARG_HTTPS_CSR, StoreOperations.generateCSR());
		}
		else if (Admin.Action.TOMCAT_IMPORT_CA_REPLY.equals(a_action) || Admin.Action.TOMCAT_IMPORT_TRUSTED_CA.equals(a_action))
		{
			// Both imports share this branch: the argument name selects the certificate text and
			// prefixes the answers, as "<arg>.info" for the printed output and "<arg>.validation"
			// for true or false.
			boolean reply = Admin.Action.TOMCAT_IMPORT_CA_REPLY.equals(a_action);
			String arg = reply ? Admin.ARG_HTTPS_CA_REPLY : Admin.ARG_HTTPS_TRUSTED_CA;
			String text = (String)a_request.getAttribute(arg);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Printed text is encoded and decoded as UTF-8 on both sides.
			PrintStream printStream = new PrintStream(output, true, StandardCharsets.UTF_8);
			boolean imported = reply ? StoreOperations.importCAReply(printStream, text) : StoreOperations.importTrustedCert(printStream, text);
			a_response.setArg(arg + ".info", output.toString(StandardCharsets.UTF_8));
			a_response.setArg(arg + ".validation", String.valueOf(imported));
		}
		else if (Admin.Action.SSO_SELECTED.equals(a_action) || Admin.Action.SSO_CONFIGURED.equals(a_action)
			|| Admin.Action.SUBMIT.equals(a_action))
		{
			// All three actions store the settings first, so configureSso reads the type just
			// stored.
			storeSso(a_request, a_response);
			if (Admin.Action.SSO_CONFIGURED.equals(a_action))
			{
				configureSso(a_request, a_response);
			}
		}
		else
		{
			throw WebTopException.createGeneralException(null, "Unknown action \"" + a_action + "\"", null, false);
		}
	}

	/**
	 * @return the HTTPS port of Tomcat's server.xml, else the one stored
	 */
	private static String getHttpsPort()
	{
		String port = new TomcatHttpsConfig().getPort();
		// An empty port from server.xml falls back to the stored Login "https.port".
		return "".equals(port) ? WebtopProperties.getInstance().getProperty("Login", "https.port") : port;
	}

	/**
	 * Builds the Tomcat keystore and HTTPS connector for the port and subject given, and answers
	 * the progress text as it is printed.
	 */
	private void configureHttps(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
	{
		String port = (String)a_request.getAttribute(Admin.ARG_HTTPS_PORT);
		// Five entries for C, S, L, O and OU; no CN is taken from the request.
		String[] subject = new String[5];
		String[] args = { Admin.ARG_HTTPS_C, Admin.ARG_HTTPS_S, Admin.ARG_HTTPS_L, Admin.ARG_HTTPS_O, Admin.ARG_HTTPS_OU };
		for (int i = 0; i < args.length; i++)
		{
			subject[i] = (String)a_request.getAttribute(args[i]);
		}
		// Content type and encoding are set before the output stream is taken and written to.
		a_response.setContentType("text/plain");
		a_response.setCharacterEncoding("UTF-8");
		PrintStream printStream = new PrintStream(a_response.getOutputStream(), true, StandardCharsets.UTF_8);
		// The port is stored only when the configuration succeeded; getHttpsPort can fall back to
		// it later.
		if (TomcatConfigBuilder.setConfiguration(printStream, port, subject))
		{
			// the local keystore of the mutual TLS set-up is named after this port
			WebtopProperties.getInstance().changeProperty("Login", "https.port", port);
		}
		printStream.flush();
	}

	/**
	 * Stores the SSO type and the SSO settings given (a password encrypted), and whether users may
	 * save their passwords; answers the stored type and settings, passwords left out.
	 */
	private void storeSso(HttpServletRequest a_request, WebTopResponse a_response)
	{
		WebtopProperties properties = WebtopProperties.getInstance();
		String type = (String)a_request.getAttribute(Admin.ARG_SSO_TYPE);
		if (type != null)
		{
			// Changed only when the request names a type; it is stored in the form asProperty()
			// gives.
			properties.changeProperty("Login", PROP_SSO_TYPE, Admin.SsoType.parse(type).asProperty());
		}
		for (String[] setting : SSO_SETTINGS)
		{
			String value = (String)a_request.getAttribute(setting[0]);
			// The domain password is stored through SE.getInstance().es rather than as given, and
			// is left out of the answer.
			boolean password = setting[0].equals(Admin.ARG_SSO_WIA_PASSWORD);
			// A setting missing from the request keeps its stored value.
			if (value != null)
			{
				properties.changeProperty(setting[1], setting[2], password ? SE.getInstance().es(value) : value);
			}
			if (!password)
			{
				// The stored value is answered, or an empty string if none is stored.
				a_response.setArg(setting[0], properties.getProperty(setting[1], setting[2], ""));
			}
		}
		String savePasswords = (String)a_request.getAttribute(Admin.ARG_SAVEPASSWORDS);
		if (savePasswords != null)
		{
			// Changed only when the request carries it.
			properties.setAllowSavePassword(savePasswords);
		}
		// Read back from the properties, so the previously stored type is answered when the
		// request gave none.
		a_response.setArg(Admin.ARG_SSO_TYPE, Admin.SsoType.parse(properties.getProperty("Login", PROP_SSO_TYPE, "")).asProperty());
	}

	/**
	 * Configures the stored SSO type: federation registers this server at the federation services
	 * and writes the fedlet configuration, Kerberos writes krb5.conf and login.conf for the domain
	 * and KDC host given. Answers the progress text and the relying party id.
	 */
	private void configureSso(HttpServletRequest a_request, WebTopResponse a_response)
	{
		WebtopProperties properties = WebtopProperties.getInstance();
		// Read from the properties, which storeSso has just updated.
		Admin.SsoType type = Admin.SsoType.parse(properties.getProperty("Login", PROP_SSO_TYPE, ""));
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(output, true, StandardCharsets.UTF_8);
		// Any other type, or none, configures nothing and answers empty progress.
		if (type == Admin.SsoType.SSO_IFS)
		{
			SsoIfsConfigBuilder builder = SsoIfsConfigBuilder.getInstance();
			builder.setContextPath(a_request.getContextPath());
			builder.setPrintStream(printStream);
			// Registers with the Tomcat HTTPS port, or else the stored one.
			builder.configure(properties.getProperty("ADFS_SSO", "webservice", ""), getHttpsPort());
			a_response.setArg(Admin.ARG_SSO_IFS_RPI, properties.getProperty("ADFS_SSO", "rpid", ""));
		}
		else if (type == Admin.SsoType.SSO_IWA)
		{
			// Domain and KDC host come from this request, not from stored settings.
			SsoKrb5ConfigBuilder.getInstance().configure((String)a_request.getAttribute(Admin.ARG_SSO_WIA_DOMAIN),
				(String)a_request.getAttribute(Admin.ARG_SSO_WIA_HOSTNAME));
			printStream.println("Written " + SsoKrb5ConfigBuilder.getInstance().getKrb5Filename() + " and "
				+ SsoKrb5ConfigBuilder.getInstance().getLoginFilename());
		}
		// Either branch's progress is answered under the SSO type argument with ".info" appended.
		a_response.setArg(Admin.ARG_SSO_TYPE + ".info", output.toString(StandardCharsets.UTF_8));
	}
}
