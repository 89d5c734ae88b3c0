package com.calravio.erp.server;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.login.IAuthenticate;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implementation of <code>IAuthenticate</code> that authenticates against a
 * specified BaanErp server.
 * <br><br>
 * Note that this implementation has the side effect of setting the BAAN
 * environment for the session to the value found in the WUC, or otherwise to
 * a value from the properties (if the server has a single environment).
 * 
 * @see IAuthenticate
 */
public class BaanAuthenticator implements IAuthenticate {
	
	private final static String PROPERTY_MAXLENGTH_PASSWORD = "maxlength.password";
	private final static String PROPERTY_MAXLENGTH_USERNAME = "maxlength.username";
	
	private static int DEFAULT_MAX_USERNAME_LENGTH = 256;
	private static int DEFAULT_MAX_PASSWORD_LENGTH = 128;

	/**
	 * Authenticates the specified user against Erp server, using the baan settings
	 * from the specified properties.
	 * 
	 * @param   aUser        The name of the user to authenticate
	 * @param   aPassword    User's password
	 * @param   aRequest     The http request object
	 * 
	 * @exception WebTopException   If authentication failed
	 */
	public boolean authenticate(String aUser, String aPassword, HttpServletRequest aRequest) throws WebTopException
	{
		// check for input validation 
		String language = WebTopServlet.getLanguage(aRequest);
		
		// Length limits come from the BaanERP properties; the defaults are 256 for the user name
		// and 128 for the password.
		validateLength(aUser, PROPERTY_MAXLENGTH_USERNAME, DEFAULT_MAX_USERNAME_LENGTH, language);
		// A missing password is checked as empty, so only the user name can fail the null check.
		validateLength(aPassword != null ? aPassword : "", PROPERTY_MAXLENGTH_PASSWORD, DEFAULT_MAX_PASSWORD_LENGTH, language);
				
		HttpSession session = aRequest.getSession(false);		
		
		// The session may preset "rbhp.baan.environment"; it takes precedence over the lookup
		// below.
		String baanEnvironment = (String)WebTopServlet.getAttribute(session, "rbhp.baan.environment");

		// If property not set, try other location
		if(baanEnvironment == null || baanEnvironment.length() == 0) {
			baanEnvironment = getAuthenticationEnvironment(aRequest);
		}
		
		// remember in the session
		WebTopServlet.setAttribute(session, "baan.environment", baanEnvironment);
		
		// look for SSO-Authentication
		if(SSOSessionAccess.hasSSOSession(session))
		{
			// An existing SSO session skips the password check entirely.
			return true;
		}

		try
		{
			ConnectionManager.validateConnection(aUser, aPassword, session);
			return true;
		}
		catch (WebTopException ex)
		{
			// Exceptions that already carry a message id are passed through; others are wrapped as
			// general exceptions.
			if (ex.getMessageId() != null)
				throw ex;
			else
				throw WebTopException.createGeneralException(null, ex.getMessage(), ex, false);
		}
	}
	
    private void validateLength(String a_string2validate, String a_propertyName, int a_defaultLength, String a_language) throws WebTopException {
        WebtopProperties webtopProperties = WebtopProperties.getInstance();
        int length = webtopProperties.getPropertyInt("BaanERP", a_propertyName);

        // -1 means the property is unset; the default is then written back so later calls read it.
        if (length == -1) {
            length = a_defaultLength;
            webtopProperties.changeProperty("BaanERP", a_propertyName, String.valueOf(a_defaultLength));
        }

        if ((a_string2validate == null) || ((a_string2validate != null) && (a_string2validate.length() > length))) {
            String message = ResourceManager.getMessage(a_language, "webtop.login.failed." + a_propertyName);
            // The localized message is a format string taking the limit, for example "%d" becomes
            // "256".
            throw WebTopException.createGeneralException(String.format(message, length), null, null, false);
        }
    }

	/**
	 * Returns the Baan environment name to authenticate against.
	 *
	 * @param 	aRequest	The http request object
	 *
	 * @return				Baan environment name
	 */
	public String getAuthenticationEnvironment(HttpServletRequest aRequest) throws WebTopException
	{
		String baanEnvironment = "";
		
		WebtopProperties webtopProperties = WebtopProperties.getInstance();

		// With a single server, the first configured environment is used.
		if(webtopProperties.hasSingleBaanServer()) {
			// environment must be first name in props file.
			// take it!
			Iterator it = webtopProperties.getBaanEnvironments().iterator();
			
			if (!it.hasNext())
				throw WebTopException.createWebtopFatalException(null, "No environments specified in webtopproperties.xml", null, false);
			
			baanEnvironment = (String)it.next();
		}
		else
		if (webtopProperties.hasMultipleBaanServersWithSinglePassword()) {
			// use the 'authentication server name' to find the authentication environment
			baanEnvironment = webtopProperties.getProperty("BaanERP", "baanerp.authenticationserver");
		
			if (baanEnvironment == null)
				throw WebTopException.createWebtopFatalException(null, "No environment name specified in baanerp.authenticationserver (webtopproperties.xml)", null, false);
		}
		else {
			// get the setting from the parameters
			baanEnvironment = aRequest.getParameter("baan.environment");

			// maybe the environment has been stored in the session before
			if (baanEnvironment == null) {
				HttpSession session = aRequest.getSession(false);
				baanEnvironment = (String)WebTopServlet.getAttribute(session, "baan.environment");
				if (baanEnvironment == null) {
					String webtopUsername = (String)WebTopServlet.getAttribute(session, "webtop.user");
					String usercontextname = (String)WebTopServlet.getAttribute(session, "webtop.user.context");
					UserContext wuc;
					try {
						wuc = new UserContext(webtopUsername, usercontextname, session, false);
						if (wuc != null) {
							baanEnvironment = wuc.getWUCValue("erp", "settings", "environment", "baan.environment");
							WebTopServlet.setAttribute(session, "baan.environment", baanEnvironment);
						}
					}
					catch (UserContextException e) {
						// ignore
					}
				}
			}
		}
		
		if (baanEnvironment == null) {
			throw WebTopException.createWebtopFatalException(null, "Unable to determine authentication environment", null, false);
		}
		
		return baanEnvironment;
	}
}
