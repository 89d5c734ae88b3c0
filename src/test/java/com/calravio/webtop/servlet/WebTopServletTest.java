/*
 * Registers a small servlet in the embedded Tomcat and checks through posts how the WebTopServlet
 * base class serves it. Request parameters reach it as attributes, session values stay scoped by
 * framework id, the language is reported, and a WebTopException is turned into error arguments.
 * Which attributes are set decides whether the echo servlet fails, remembers a user, or echoes the
 * session user and language.
 */
package com.calravio.webtop.servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Wrapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;

class WebTopServletTest
{
	/** A servlet as the project's servlets are: it reads its inputs from request attributes. */
	public static class EchoServlet extends WebTopServlet
	{
		private static final long serialVersionUID = 1L;

		public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
		{
			if (a_request.getAttribute("fail") != null)
			{
				// Thrown for a fail parameter; the answer is expected to carry it as error.message
				// and error.detail.
				throw WebTopException.createGeneralException("webtop.error.category.3", "details", null, true);
			}
			if (a_request.getAttribute("remember") != null)
			{
				// Stored through the base class, so the value lands in the scope of the request's
				// framework id.
				setAttribute(a_request.getSession(), "webtop.user", a_request.getAttribute("remember"));
			}
			WebTopResponse response = new WebTopResponse();
			response.setArg("user", (String)getAttribute(a_request.getSession(), "webtop.user"));
			response.setArg("language", getLanguage(a_request));
			response.send(a_response);
		}
	}

	static EmbeddedTomcat s_tomcat;

	@BeforeAll
	static void start() throws Exception
	{
		s_tomcat = new EmbeddedTomcat();
		// Added after start and mapped under /servlet/echo, so post("echo", ...) reaches it.
		Wrapper wrapper = org.apache.catalina.startup.Tomcat.addServlet(s_tomcat.m_context, "echo", new EchoServlet());
		wrapper.addMapping("/servlet/echo");
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_tomcat.stop();
	}

	@Test
	void requestReachesTheServletWithItsParametersAsAttributes() throws Exception
	{
		// english is expected as the language when the request names none.
		assertEquals("<RESPONSE>" + "<ARG NAME='language'><![CDATA[english]]></ARG><ARG NAME='user'><![CDATA[jan]]></ARG>" + "</RESPONSE>",
			sortArgs(s_tomcat.post("echo", "remember=jan")));
		// the session keeps the user for the next request; a framework id scopes it
		assertTrue(s_tomcat.post("echo", "x=1").contains("<![CDATA[jan]]>"));
		// Framework id 2 gets its own user, while id 1 still sees the user stored without an id.
		s_tomcat.post("echo", "framework.id=2&remember=piet");
		assertTrue(s_tomcat.post("echo", "framework.id=2").contains("piet"));
		assertTrue(s_tomcat.post("echo", "framework.id=1").contains("<![CDATA[jan]]>"));
	}

	@Test
	void aWebTopExceptionIsAnsweredAsErrorArguments() throws Exception
	{
		String answer = s_tomcat.post("echo", "fail=1");
		assertTrue(answer.contains("<ARG NAME='error.message'><![CDATA[Session error]]></ARG>"), answer);
		assertTrue(answer.contains("<ARG NAME='error.detail'><![CDATA[details]]></ARG>"), answer);
	}

	/** WebTopResponse writes its arguments in hash order. */
	private static String sortArgs(String a_response)
	{
		// Splitting after each </ARG> with a lookbehind keeps the end tag on every piece; sorting
		// then makes the expected string fixed.
		String body = a_response.substring("<RESPONSE>".length(), a_response.length() - "</RESPONSE>".length());
		java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(body.split("(?<=</ARG>)")));
		java.util.Collections.sort(args);
		return "<RESPONSE>" + String.join("", args) + "</RESPONSE>";
	}
}
