/*
 * Builds a report viewer URL for the ERP backend and returns it to the client in a WebTop
 * response. GET and POST both go to handleDoGetAndPost, which reads request attributes rather than
 * query parameters. Only when the method attribute is get.ierreport.url does it call
 * handleReportUrlRequest. That method fetches a CAS proxy ticket, starts a JCA daemon on the
 * session's open connection, and appends report, language, user, connection and ticket values as
 * URL-encoded parameters under the ier.report.url argument.
 */
package com.calravio.erp.servlet;

import com.branerix.webui.server.sso.cas.CasSSOUtil;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.JcaConnection;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class IerReportServlet extends WebTopServlet {


	public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException,
	        ServletException {
		handleDoGetAndPost(a_request, a_response);
	}
	
	public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws ServletException,
	                                                                                      IOException {
		handleDoGetAndPost(a_request, a_response);
	}


	public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException,
	        ServletException {
		WebTopResponse response = new WebTopResponse();
		// The content type is set before any branch, so it applies even when no URL is produced.
		a_response.setContentType("text/plain");

		HttpSession session = a_request.getSession();
		String method = (String)a_request.getAttribute("method");
		
		if ("get.ierreport.url".equals(method)) {
			String viewer = (String)a_request.getAttribute("ier.viewer");
			String report = (String)a_request.getAttribute("ier.report");
			String locale = (String)a_request.getAttribute("ier.locale");
			String erplndata = (String)a_request.getAttribute("ier.erplndata");
			String arguments = (String)a_request.getAttribute("ier.arguments");

			handleReportUrlRequest(session, response, viewer, report, locale, erplndata, arguments);
		} 
		
		// Sent for every method value; for an unrecognised method, no argument is set on the
		// response before sending.
		response.send(a_response);
	} // end handleDoGetAndPost

	private void handleReportUrlRequest(HttpSession session, WebTopResponse response, String viewer, String report,
	        String locale, String erplnData, String arguments) throws ServletException {

		boolean secure = true; // if true: full security enforced
		// With optional set to false, getPtString throws a ServletException when the ticket
		// request fails instead of returning null.
		String PT = getPtString(session, false);
		if (PT == null) {
			secure = false; // full security disabled!!!
		}

		// The returned string becomes the erplncon parameter, and the secure flag is passed
		// straight to the daemon start.
		String jcaUrl = getJcaConnection(session, secure);
		String user = (String)getAttribute(session, "webtop.user");

		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(viewer);
		// The trailing '?' is what addParamToUrl checks to decide that the first appended
		// parameter needs no '&' separator.
		urlBuf.append('?');
		addParamToUrl(urlBuf, "report", report);
		addParamToUrl(urlBuf, "language", locale);
		addParamToUrl(urlBuf, "erplnuser", user);
		addParamToUrl(urlBuf, "erplncon", jcaUrl);
		addParamToUrl(urlBuf, "erplnpt", PT);
		addParamToUrl(urlBuf, "erplndata", erplnData);
		// Extra arguments are appended as they are, without encoding, so they must already be in
		// name=value form, for example "a=1&b=2".
		if (arguments != null && !"".equals(arguments)) {
			urlBuf.append('&');
			urlBuf.append(arguments);
		}

		response.setArg("ier.report.url", urlBuf.toString());
	}

	private void addParamToUrl(StringBuffer url, String paramName, String paramValue) {
		// Null or empty values add nothing, so a missing locale leaves no language= pair in the
		// URL.
		if (paramValue == null || paramValue.equals(""))
			return;

		String urlStr = url.toString();
		// Example: the buffer "v?" gets "report=r" directly, and the next call sees 'r' as the
		// last character and inserts '&' first.
		if (urlStr.charAt(urlStr.length() - 1) != '?')
			url.append('&');

		url.append(paramName);
		url.append('=');
		try {
			// Example: "Q1 x&y" becomes "Q1+x%26y", so values cannot break the query structure.
			paramValue = URLEncoder.encode(paramValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			// Runs after the try, appending the encoded value, or the raw value if encoding threw.
			url.append(paramValue);
		}
	}

	private String getPtString(HttpSession session, boolean optional) throws ServletException {
		try {
			String targetService = getTargetService(session);
			// The ticket is requested for the target service of the "erp" backend configured for
			// this session.
			return CasSSOUtil.sendPTRequest(session, targetService);
		} catch (Exception e) {
			if (optional)
				return null;
			else
				throw new ServletException("Could not get PT for IerReport", e);
		}
	}

	private String getJcaConnection(HttpSession session, boolean secure) {
		Connection connection = ConnectionManager.getOpenConnection(session);
		return JcaConnection.startJCADeamon(connection, secure, true, false);
	}
	

	/**
	 * Determines the ERP TargetService associated with the webtop user.
	 * 
	 * @param session
	 *            The HTTP session
	 * @return The name of the target service
	 */
	private String getTargetService(HttpSession session) {
		WebtopProperties props = WebtopProperties.getInstance();
		AbstractBackend backend = props.getBackend("erp");
		return backend.getTargetServiceName(session);
	}	

}
