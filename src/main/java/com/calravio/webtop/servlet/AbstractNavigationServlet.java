package com.calravio.webtop.servlet;

import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the navigation tree servlets. The request attribute "method" is
 * {@value #GET_ROOT_NODES}, {@value #GET_CHILD_NODES} (with "id" and "nlevel", by default 1) or
 * one of {@link #getAdditionalMethods()}. The nodes are answered in the argument "nodes" as
 * &lt;NODES&gt; holding the XML of each node (its toString()).
 */
public abstract class AbstractNavigationServlet extends WebTopServlet
{
	private static final long serialVersionUID = 1L;

	public static final String GET_ROOT_NODES = "get.root.nodes";
	public static final String GET_CHILD_NODES = "get.child.nodes";

	/**
	 * A null enumeration is answered as an empty node list.
	 */
	public abstract Enumeration getRootNodes(HttpSession a_session, HttpServletRequest a_request, WebTopResponse a_webtopResponse) throws WebTopException;

	/**
	 * a_nlevel is 1 when the request has no "nlevel".
	 */
	public abstract Enumeration getChildNodes(String a_id, int a_nlevel, HttpSession a_session, HttpServletRequest a_request, WebTopResponse a_webtopResponse) throws WebTopException;

	/**
	 * @return the other methods this tree answers
	 */
	protected String[] getAdditionalMethods()
	{
		// None by default, so any method but the two above, or no method, is rejected.
		return new String[0];
	}

	/**
	 * Answers one of {@link #getAdditionalMethods()}.
	 */
	protected void handleAdditionalMethod(String a_method, HttpServletRequest a_request, WebTopResponse a_webtopResponse)
	{
	}

	/**
	 * @return the user's WUC (session attributes "webtop.user" and "webtop.user.context"), read-only
	 */
	protected UserContext getUserContextForRead(HttpSession a_session) throws WebTopException
	{
		try
		{
			return new UserContext((String)getAttribute(a_session, "webtop.user"), (String)getAttribute(a_session, "webtop.user.context"), a_session, false);
		}
		catch (UserContextException e)
		{
			// Rethrown as a WebTopException that carries the message and cause.
			throw WebTopException.createGeneralException(null, e.getMessage(), e, false);
		}
	}

	public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException
	{
		WebTopResponse response = new WebTopResponse();
		HttpSession session = a_request.getSession();
		// Read from the request attributes, not the parameters.
		String method = (String)a_request.getAttribute("method");
		if (GET_ROOT_NODES.equals(method))
		{
			setNodes(getRootNodes(session, a_request, response), response);
		}
		else if (GET_CHILD_NODES.equals(method))
		{
			String nlevel = (String)a_request.getAttribute("nlevel");
			// A non-numeric nlevel throws NumberFormatException.
			setNodes(getChildNodes((String)a_request.getAttribute("id"), nlevel == null ? 1 : Integer.parseInt(nlevel),
				session, a_request, response), response);
		}
		else if (Arrays.asList(getAdditionalMethods()).contains(method))
		{
			handleAdditionalMethod(method, a_request, response);
		}
		else
		{
			throw WebTopException.createGeneralException(null, "Unknown navigation method \"" + method + "\"", null, false);
		}
		// Reached only when nothing was thrown; an additional method fills this same response.
		response.send(a_response);
	}

	private static void setNodes(Enumeration a_nodes, WebTopResponse a_response)
	{
		StringBuilder nodes = new StringBuilder("<NODES>");
		// An empty or null enumeration gives "<NODES></NODES>".
		while (a_nodes != null && a_nodes.hasMoreElements())
		{
			nodes.append(a_nodes.nextElement());
		}
		a_response.setArg("nodes", nodes.append("</NODES>").toString());
	}
}
