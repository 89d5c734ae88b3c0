/*
 * Routes a data request by its "method" attribute to one of two abstract calls or to an
 * overridable hook, then sends one WebTopResponse. The calls also receive the session and that
 * response, so they can add arguments beside "returnValue". A WebTopException skips the send here
 * and WebTopServlet answers it as an error.
 */
package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the data servlets. The request attribute "method" is "getFormFieldData" or
 * "callBusinessLogic" (with "callInfo", answered in "returnValue"); any other method goes to
 * {@link #handleBackendSpecificMethod}.
 */
public abstract class DataServlet extends WebTopServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Reached through doGet or doPost after the parameters were copied into attributes, so
	 * "method" may come from the request or from an attribute set earlier.
	 */
	public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException
	{
		WebTopResponse response = new WebTopResponse();
		// The no-argument getSession creates a session when none exists, so both calls always
		// receive one.
		HttpSession session = a_request.getSession();
		String method = (String)a_request.getAttribute("method");
		String callInfo = (String)a_request.getAttribute("callInfo");
		// Case is ignored; a null method matches neither name and goes to the hook.
		if ("getFormFieldData".equalsIgnoreCase(method))
		{
			response.setArg("returnValue", getFormFieldData(callInfo, session, response));
		}
		else if ("callBusinessLogic".equalsIgnoreCase(method))
		{
			response.setArg("returnValue", callBusinessLogic(callInfo, session, response));
		}
		else
		{
			handleBackendSpecificMethod(a_request, response);
		}
		response.send(a_response);
	}

	/**
	 * Answers a method of the backend; this base knows none.
	 */
	protected void handleBackendSpecificMethod(HttpServletRequest a_request, WebTopResponse a_webtopResponse) throws WebTopException
	{
		// With no method given the message reads Unknown method "null".
		throw WebTopException.createGeneralException(null, "Unknown method \"" + a_request.getAttribute("method") + "\"", null, false);
	}

	protected abstract String getFormFieldData(String a_callInfo, HttpSession a_session, WebTopResponse a_webtopResponse) throws ServletException;

	protected abstract String callBusinessLogic(String a_callInfo, HttpSession a_session, WebTopResponse a_webtopResponse) throws ServletException;
}
