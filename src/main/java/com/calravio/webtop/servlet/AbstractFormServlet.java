package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.CachedForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the servlets that send forms kept in the web server's cache.
 */
public abstract class AbstractFormServlet extends WebTopServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Tells the browser when the cached form was written ("Last-Modified").
	 *
	 * @return true when the browser's copy ("If-Modified-Since") is not older than the cached form
	 */
	protected boolean formInBrowserIsUptodate(HttpServletRequest a_request, HttpServletResponse a_response, CachedForm a_form)
	{
		long lastModified = a_form.lastModified();
		// Set on every call, whether or not the browser's copy turns out current.
		a_response.setDateHeader("Last-Modified", lastModified);
		// The servlet API gives -1 without that header, which always counts as out of date. A form
		// written at 10500 ms and a copy dated 10000 ms are both second 10, so the copy is
		// current.
		long browserCopy = a_request.getDateHeader("If-Modified-Since");
		// HTTP dates have whole seconds.
		return browserCopy != -1 && lastModified / 1000 <= browserCopy / 1000;
	}
}
