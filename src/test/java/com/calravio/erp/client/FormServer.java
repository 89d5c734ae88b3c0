/*
 * Serves HTTP on the loopback address at a port chosen by the system, answering every request on
 * any path with status 200 and the same fixed text. Each request body is queued after its answer
 * has been sent, and next takes the bodies off in the order they arrived. backend builds a Backend
 * whose Framework posts to /servlet/form on this server, so client classes under test talk to it
 * as they would to the form servlet.
 */
package com.calravio.erp.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.xml.XMLElement;
import com.sun.net.httpserver.HttpServer;

/**
 * Plays the server's form servlet for the tests: keeps each request's body and answers every
 * request with the same session list.
 */
class FormServer implements AutoCloseable
{
	private final BlockingQueue<String> m_requests = new LinkedBlockingQueue<String>();
	private final HttpServer m_server;

	FormServer(String a_answer) throws IOException
	{
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", a_exchange -> {
			String request = new String(a_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = a_answer.getBytes(StandardCharsets.UTF_8);
			a_exchange.sendResponseHeaders(200, body.length);
			a_exchange.getResponseBody().write(body);
			a_exchange.close();
			// The body is queued only after the exchange is closed, so a body returned by next has
			// already been answered.
			m_requests.add(request);
		});
		m_server.start();
	}

	Backend backend() throws IOException
	{
		InetSocketAddress address = m_server.getAddress();
		// The URL uses the port the server actually got, which is known only after create.
		return new Backend(new Framework(new URL("http", address.getHostString(), address.getPort(), "/servlet/form")));
	}

	/** @return the next request's body, or null when none came within the time */
	String next(int a_seconds) throws InterruptedException
	{
		return m_requests.poll(a_seconds, TimeUnit.SECONDS);
	}

	static XMLElement xml(String a_text) throws IOException
	{
		return XMLElement.parse(new ByteArrayInputStream(a_text.getBytes(StandardCharsets.UTF_8)));
	}

	public void close()
	{
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		m_server.stop(0);
	}
}
