package casstandin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the CAS server (a sign-in service, not rebuilt): a tiny HTTP server on this machine
 * that answers the CAS proxy request "&lt;url&gt;/proxy?pgt=...&amp;targetService=..." with a new
 * proxy ticket (PT-&lt;n&gt;-&lt;random&gt;) when the proxy-granting ticket has the form
 * "PGT-...", and with a proxy failure otherwise. It keeps the tickets it issued and answers the
 * validation "&lt;url&gt;/proxyValidate?ticket=..." (as the ERP stand-in asks it) with an
 * authentication success for one of them, once, and with a failure otherwise. Only the JDK is
 * used, so it runs from the built classes alone:
 *
 * <pre>java -cp target/classes casstandin.CasStandIn [port]</pre>
 *
 * (default port {@value #DEFAULT_PORT}; its URL is http://localhost:&lt;port&gt;/cas, the setting
 * "Login/infor.sso.url"). Tests start it in-process with port 0.
 */
public class CasStandIn
{
	public static final int DEFAULT_PORT = 8180;

	private final HttpServer m_server;
	private final AtomicInteger m_tickets = new AtomicInteger();
	private final Set<String> m_issued = ConcurrentHashMap.newKeySet();

	public CasStandIn(int a_port) throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("localhost", a_port), 0);
		m_server.createContext("/cas/proxy", this::proxy);
		m_server.createContext("/cas/proxyValidate", this::proxyValidate);
		m_server.start();
	}

	public static void main(String[] a_args) throws IOException
	{
		CasStandIn standIn = new CasStandIn(a_args.length > 0 ? Integer.parseInt(a_args[0]) : DEFAULT_PORT);
		System.out.println("CAS stand-in at " + standIn.getUrl());
	}

	/**
	 * @return the server's URL, the value of the setting "Login/infor.sso.url"
	 */
	public String getUrl()
	{
		return "http://localhost:" + m_server.getAddress().getPort() + "/cas";
	}

	public void stop()
	{
		m_server.stop(0);
	}

	private void proxy(HttpExchange a_exchange) throws IOException
	{
		Map<String, String> query = query(a_exchange);
		String pgt = query.get("pgt");
		// Any ticket that starts with "PGT-" gets a proxy ticket in this stub, unlike a CAS
		// server, which grants one only for a proxy-granting ticket it issued itself.
		if (pgt != null && pgt.startsWith("PGT-") && query.get("targetService") != null)
		{
			String ticket = "PT-" + m_tickets.incrementAndGet() + "-" + UUID.randomUUID().toString().replace("-", "");
			m_issued.add(ticket);
			answer(a_exchange, "<cas:proxySuccess><cas:proxyTicket>" + ticket + "</cas:proxyTicket></cas:proxySuccess>");
		}
		else
		{
			answer(a_exchange, "<cas:proxyFailure code=\"INVALID_TICKET\">The proxy-granting ticket is not recognized</cas:proxyFailure>");
		}
	}

	private void proxyValidate(HttpExchange a_exchange) throws IOException
	{
		String ticket = query(a_exchange).get("ticket");
		if (ticket != null && m_issued.remove(ticket))
		{
			// This success names no cas:user in this stub, unlike CAS, whose proxyValidate success
			// names the authenticated user.
			answer(a_exchange, "<cas:authenticationSuccess/>");
		}
		else
		{
			answer(a_exchange, "<cas:authenticationFailure code=\"INVALID_TICKET\">Ticket " + ticket + " not recognized</cas:authenticationFailure>");
		}
	}

	private static Map<String, String> query(HttpExchange a_exchange)
	{
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = a_exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static void answer(HttpExchange a_exchange, String a_answer) throws IOException
	{
		byte[] bytes = ("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + a_answer + "</cas:serviceResponse>")
			.getBytes(StandardCharsets.UTF_8);
		a_exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		a_exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = a_exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
