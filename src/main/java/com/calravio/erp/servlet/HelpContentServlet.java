/*
 * Handles administrator requests to install help content: each GET or POST merges query parameters
 * and request attributes into one table, then enforces the admin password from the webtop
 * properties. Access is granted when no password is configured, when "adminpassword" matches it,
 * or when no password is supplied and the session's "isAdministrator" attribute is "true"; a wrong
 * password rejects the request without consulting the session. Action "get.envs" returns a
 * comma-separated list of environments; any other request runs help content generation and streams
 * its log as UTF-8 plain text.
 */
package com.calravio.erp.servlet;

import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.LogUtil;
import com.calravio.eboks.servlet.EBoksServlet;
import com.calravio.erp.server.baan4.HelpContentCreator;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.servlet.WebtopServletRequest;
import com.calravio.webtop.util.URLDecoder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HelpContentServlet extends EBoksServlet
{

	private ServletConfig m_config;

	public void init(ServletConfig a_config) throws ServletException
	{
		super.init(a_config);
		m_config = a_config;
	}

	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
	{
		handleDoGetAndPost(a_request, a_response, true);
	}

	public void doPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
	{
		handleDoGetAndPost(a_request, a_response, false);
	}

	public void handleDoGetAndPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
    {
    }
        
    public void handleDoGetAndPost(HttpServletRequest aRequest, HttpServletResponse aResponse, boolean a_get) throws IOException
	{
		// The a_get flag tells setConnectionId whether the request arrived as GET or POST.
		WebTopServlet.setConnectionId(this, aRequest, a_get);
		String query = aRequest.getQueryString();
		Hashtable params = WebtopServletRequest.getNameValues(query, true);

		Enumeration enumAttrs = aRequest.getAttributeNames();
		while (enumAttrs.hasMoreElements())
		{
			String attrName = (String)enumAttrs.nextElement();
			// Attributes with a null value are skipped because a Hashtable rejects null values;
			// non-null attributes replace query parameters of the same name.
			if (aRequest.getAttribute(attrName) != null)
			{
				params.put(attrName, aRequest.getAttribute(attrName));
			}
		}

		// Check is admin password required and if provided.
		String requiredPassword = WebtopProperties.getInstance().getAdminPassword();
		String password = (String)params.get("adminpassword");
		if (requiredPassword != null &&
		   (password == null || !password.equals(requiredPassword)))
		{
			// Try to get authentication from session, which must be possible when
			// user authenticated on application level.
			String isAdministrator = null;

			if (password == null)
			{
				try
				{
					// A missing session or any failure while reading the attribute leaves
					// isAdministrator null, which rejects the request.
					HttpSession session = aRequest.getSession(false);
					isAdministrator = (String)WebTopServlet.getAttribute(session, "isAdministrator");
				}
				catch (Exception e) {}
			}

			if (isAdministrator == null || !isAdministrator.equalsIgnoreCase("true"))
			{
				// The rejection is thrown out of the servlet rather than written to the response.
				throw new RuntimeException("Sorry, you are not authenticated as an Administrator");
			}
		}

		if ("get.envs".equals(params.get("action")))
		{
			WebTopResponse response = new WebTopResponse();

			String envs = "";

			WebtopProperties props = WebtopProperties.getInstance();
			for (Iterator iter = props.getBaanEnvironments().iterator(); iter.hasNext(); )
			{
				String env = (String)iter.next();
				// Only environments whose BAANVERSION is exactly "BaanIV" are listed, each
				// followed by a comma, including the last one. An environment without that
				// parameter gets an empty value and is not listed.
				if (props.getBaanEnvironmentParam(env, "BAANVERSION").equals("BaanIV"))
				{
					envs += env + ",";
				}
			}
			// With environments "a" and "b" listed, the value sent is "a,b,"; with none, it is
			// empty.
			response.setArg("envs", envs);
			response.send(aResponse);
		}
		else
		{
			aResponse.setContentType("text/plain");
			aResponse.setHeader("Pragma", "no-cache"); 
			aResponse.setHeader("Cache-Control", "no-cache"); 
			// An Expires date of zero lies in the past, so together with the no-cache headers the
			// log is never reused from a cache.
			aResponse.setDateHeader("Expires", 0); 

			OutputStream outputStream = aResponse.getOutputStream();
			// Autoflush sends each println to the client at once, so progress appears while the
			// generation runs.
			PrintStream printStream = new PrintStream(outputStream, true, "UTF8");

			LogUtil.startLogging(printStream);

			try
			{
				// Catching Throwable as well as EBoksException means every failure is reported in
				// the stream and endLogging still runs.
				installHelpBaanIV(printStream, params);
			}
			catch (EBoksException ee)
			{
				// The footer first closes the section that installHelpBaanIV opened, so the error
				// and stack trace appear in their own sections.
				footer(printStream);
				error(printStream, ee.getLoggingInfo());
				header(printStream, "stack trace");
				ee.printStackTrace(printStream);
				footer(printStream);
			}
			catch (Throwable t)
			{
				footer(printStream);
				error(printStream, t.getMessage());
				header(printStream, "stack trace");
				t.printStackTrace(printStream);
				footer(printStream);
			}

			LogUtil.endLogging();

			outputStream.close();
		}
	}

	private void installHelpBaanIV(PrintStream printStream, Hashtable params)
	{
		header(printStream, "Installing help content for Baan IV.");
		HelpContentCreator hc = new HelpContentCreator();
		// Environment, user name and password are URL-decoded, while the pack bounds are passed
		// exactly as received.
		String baanenv   = URLDecoder.URLdecode((String)params.get("baanenv"));
		String username  = URLDecoder.URLdecode((String)params.get("username"));
		String password  = URLDecoder.URLdecode((String)params.get("password"));
		String packfrom  = (String)params.get("packfrom");
		String packto    = (String)params.get("packto");
		hc.generateHelpContentOnline(baanenv, username, password, packfrom, packto);
		// This footer is written only on success; on failure the caller's catch block closes the
		// section instead.
		footer(printStream);
	}
}
