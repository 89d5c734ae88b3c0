/*
 * Drives the single sign-on paths against an embedded Tomcat and an ERP server that both start
 * once for the class. The tests cover a federation SAML response stored as the SSO session, a
 * Kerberos session moved under a framework, and a logical id refused for an environment without
 * the federation protocol. The CAS tests hand a browser session's sign-on to a client session and
 * turn it into a proxy ticket for the backend. Shared state lives in WebtopProperties, filled by
 * configure before any test, and in the two static servers. Four of the five tests use in-memory
 * session proxies instead of container sessions.
 */
package com.branerix.webui.server.sso;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.branerix.webui.server.sso.cas.CasSSOBackendHandler;
import com.branerix.webui.server.sso.cas.CasSSOJNLPHandler;
import com.branerix.webui.server.sso.faa.FaaSSOSession;
import com.branerix.webui.server.sso.wia.Krb5SSOBackendHandler;
import com.branerix.webui.server.sso.wia.Krb5SSOSession;
import com.calravio.erp.server.Backend;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.EmbeddedTomcat;
import com.calravio.webtop.servlet.WebTopServlet;
import static com.calravio.webtop.servlet.EmbeddedTomcat.arg;
import com.sun.identity.saml2.protocol.ProtocolFactory;
import com.sun.identity.saml2.protocol.Response;

import casstandin.CasStandIn;
import erpstandin.ErpStandIn;

/**
 * L6: the SSO sessions of a federation (SAML) and a Kerberos sign-on, their backend handlers, the
 * SSO session in the HTTP session, and the CAS hand-over to a JNLP client.
 */
class SsoSessionTest
{
	/**
	 * Carries a URL-encoded LogicalId that configure maps to ssoenv, plus a language parameter.
	 */
	private static final String RELAY_STATE = "https://portal.example/start?LogicalId=lid%3A%2F%2Fln%2Ferp&inforCurrentLanguage=NL";

	private static final String LOGIN = "com.calravio.webtop.servlet.login.LoginServlet";
	private static final String NAVIGATION = "com.calravio.erp.servlet.ERPNavigationServlet";

	static ErpStandIn s_erp;
	static EmbeddedTomcat s_tomcat;

	@BeforeAll
	static void configure() throws Exception
	{
		s_tomcat = new EmbeddedTomcat();
		// Started before the environments are added because they need the port it actually got.
		s_erp = new ErpStandIn(0, new File("stubs/erp-data")).start();
		WebtopProperties properties = WebtopProperties.getInstance();
		// the ERP stand-in's single sign-on BSE
		properties.addBaanEnvironment("ssoenv", "localhost,erpsso,jca.baanlogin.ssl," + s_erp.getPort() + ",bshell,cmd");
		// Differs from ssoenv only in its third field; the CAS tests use it.
		properties.addBaanEnvironment("casenv", "localhost,erpsso,jca.baanlogin.sso," + s_erp.getPort() + ",bshell,cmd");
		properties.addBaanEnvironment("plain", "localhost,erpln,BaanLogin,7150,bshell,cmd");
		properties.addLogicalIdMapping("lid://ln/erp", "ssoenv");
		properties.addLogicalIdMapping("lid://ln/plain", "plain");
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_erp.stop();
		s_tomcat.stop();
	}

	@Test
	void federationSignOnGivesTheErpMenu() throws Exception
	{
		String saml = new String(getClass().getResourceAsStream("/saml-response.xml").readAllBytes(), "UTF-8");
		// The FaaSSOSession is always created for the first user, while the SAML response names
		// first that user and then another; only the matching name reaches the ERP menu.
		for (String nameId : new String[] { "jan", "piet" })
		{
			// a session of the web application, signed on as jan by a response naming nameId
			s_tomcat.post(LOGIN, "");
			// Index 0 works because the expire at the end of each pass leaves the session created
			// by this login post as the only live one.
			HttpSession session = s_tomcat.m_context.getManager().findSessions()[0].getSession();
			// The response text is edited so that its name id is the loop's name.
			Response response = ProtocolFactory.getInstance().createResponse(saml.replace(">jan<", ">" + nameId + "<"));
			SSOSessionAccess.setSSOSession(new FaaSSOSession(session, response, "jan", RELAY_STATE, "http://localhost/idp", "index", "jan@example"), session);
			// Nothing in the test sets the language directly; "dutch" is expected from the SSO
			// session built with the relay state.
			assertEquals("dutch", WebTopServlet.getLanguage(request(session, Map.of())));

			// the login keeps the signed-on user; the ERP signs jan on with the SAML response (its ssoenv)
			assertEquals("ok", arg(s_tomcat.post(LOGIN, "username=mallory"), "status"));
			String nodes = s_tomcat.post(NAVIGATION, "method=get.root.nodes");
			// The expected value and the argument read both depend on the name: the menu for the
			// matching user, the ERP's login failure message otherwise; the whole answer serves as
			// the assertion message.
			assertEquals(nameId.equals("jan") ? "<NODES><MENU CODE=\"main\" DESCRIPTION=\"Main menu\"></MENU></NODES>" : "Login failed: wrong user name or password.",
				nameId.equals("jan") ? arg(nodes, "nodes") : arg(nodes, "error.message"), nodes);
			// For either name, erp.password holds the SAML response text itself, recognized by its
			// NameID element.
			assertTrue(((String)WebTopServlet.getAttribute(session, "erp.password")).contains("<saml:NameID>" + nameId + "</saml:NameID>"));
			s_tomcat.m_context.getManager().findSessions()[0].expire();
		}
	}

	@Test
	void kerberosSessionIsPromotedToTheFramework() throws Exception
	{
		// Each session proxy is a fresh map, so this test sees no framework id until it sets one.
		HttpSession session = session("s2");
		Krb5SSOSession sso = new Krb5SSOSession(session, "jan", RELAY_STATE);
		// stored before the first request of a framework
		SSOSessionAccess.setSSOSession(sso, session);
		// This is what setConnectionId records for a request carrying framework.id=f1.
		session.setAttribute("webtop.framework.id", "f1");
		SSOSessionAccess.promoteSSOSession(session);
		// The plain "sso" attribute is gone and the same object now sits under "f1:sso", the name
		// that WebTopServlet.setAttribute uses for framework f1.
		assertNull(session.getAttribute("sso"));
		assertSame(sso, session.getAttribute("f1:sso"));

		new Krb5SSOBackendHandler().handleBackend(new Backend(), session);
		// The handler writes under the framework prefix, read raw here; the environment is read
		// through WebTopServlet.getAttribute, which would also find an unprefixed value.
		assertEquals("jan", session.getAttribute("f1:erp.username"));
		// ssoenv comes from the relay state's logical id through the mapping added in configure.
		assertEquals("ssoenv", WebTopServlet.getAttribute(session, "rbhp.baan.environment"));
	}

	@Test
	void logicalIdOfAnEnvironmentWithoutTheFederationProtocolIsRefused()
	{
		// The constructor itself refuses; only part of the message is checked, so the wording
		// around the quoted environment name may change.
		ServletException e = assertThrows(ServletException.class,
			() -> new Krb5SSOSession(session("s3"), "jan", "https://portal.example/?LogicalId=lid%3A%2F%2Fln%2Fplain"));
		assertTrue(e.getMessage().contains("'plain' is not configured"), e.getMessage());
	}

	@Test
	void casSignOnIsHandedToTheJnlpClient()
	{
		HttpSession browser = session("browser");
		// No framework id is set in this session, so these names are stored without a prefix.
		WebTopServlet.setAttribute(browser, "pgt", "PGT-1");
		WebTopServlet.setAttribute(browser, "webtop.user", "jan");
		CasSSOJNLPHandler handler = new CasSSOJNLPHandler();
		// The first prepare for the browser session succeeds; a second one before any client has
		// taken it over returns false.
		assertTrue(handler.prepare(browser, "casenv"));
		assertFalse(handler.prepare(browser, "casenv"));

		HttpSession client = session("client");
		// The client request names the browser session by its id in sso_id; check copies the
		// ticket, user and environment into the client session.
		handler.check(request(client, Map.of("sso_id", "browser")));
		assertEquals("PGT-1", WebTopServlet.getAttribute(client, "pgt"));
		assertEquals("jan", WebTopServlet.getAttribute(client, "webtop.user"));
		assertEquals("casenv", WebTopServlet.getAttribute(client, "rbhp.baan.environment"));
		// taken over once
		assertTrue(handler.prepare(browser, "casenv"));
	}

	@Test
	void casSignOnGivesTheBackendAProxyTicket() throws Exception
	{
		CasStandIn cas = new CasStandIn(0);
		try
		{
			// The Login category and the ERP server get the same CAS URL, so both talk to the
			// server started with port 0.
			WebtopProperties.getInstance().changeProperty("Login", "infor.sso.url", cas.getUrl());
			s_erp.setCasUrl(cas.getUrl());
			// a session of a framework's requests
			HttpSession session = session("s4");
			// Framework fw1 makes the setAttribute calls below store under "fw1:".
			session.setAttribute("webtop.framework.id", "fw1");
			WebTopServlet.setAttribute(session, "pgt", "PGT-7");
			WebTopServlet.setAttribute(session, "webtop.user", "jan");
			WebTopServlet.setAttribute(session, "baan.environment", "casenv");
			new CasSSOBackendHandler().handleBackend(new Backend(), session);
			assertEquals("jan", session.getAttribute("fw1:erp.username"));
			// The password is a proxy ticket obtained from CAS with PGT-7, recognized by its PT-
			// prefix.
			assertTrue(((String)session.getAttribute("fw1:erp.password")).startsWith("PT-"));

			// the ERP takes the proxy ticket once, and the next call keeps that connection
			assertSame(ConnectionManager.getOpenConnection(session), ConnectionManager.getOpenConnection(session));
			// Filled in only by opening the connection, from what the ERP server reports.
			assertEquals("6.1", WebTopServlet.getAttribute(session, "backend.version"));
			// not a made-up one
			WebTopServlet.setAttribute(session, "erp.password", "PT-1-madeup");
			// renew.connection forces a new login, so the made-up ticket reaches the ERP and is
			// refused with webtop.login.failed instead of the kept connection being returned.
			WebTopServlet.setAttribute(session, "renew.connection", "true");
			assertEquals("webtop.login.failed",
				assertThrows(WebTopException.class, () -> ConnectionManager.getOpenConnection(session)).getMessageId());
		}
		finally
		{
			// In finally, so a failed assertion does not leave the CAS server running.
			cas.stop();
		}
	}

	/** @return an HTTP session keeping its attributes in a map */
	private static HttpSession session(String a_id)
	{
		Map<String, Object> attributes = new HashMap<String, Object>();
		// Only these four methods work as on a real session; the default returns null, so a method
		// with a primitive result, such as isNew, would throw.
		return (HttpSession)Proxy.newProxyInstance(SsoSessionTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
			(proxy, method, args) -> switch (method.getName())
			{
				case "getId" -> a_id;
				case "getAttribute" -> attributes.get(args[0]);
				// The handler returns the map's previous value, which the proxy ignores for the
				// void setAttribute.
				case "setAttribute" -> attributes.put((String)args[0], args[1]);
				case "removeAttribute" -> attributes.remove(args[0]);
				default -> null;
			});
	}

	/** @return a request of the session under /webtop with the parameters */
	private static HttpServletRequest request(HttpSession a_session, Map<String, String> a_parameters)
	{
		// Matching on the method name alone makes getSession() and getSession(false) both return
		// the given session, while getAttribute falls to the default and returns null.
		return (HttpServletRequest)Proxy.newProxyInstance(SsoSessionTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
			(proxy, method, args) -> switch (method.getName())
			{
				case "getSession" -> a_session;
				case "getParameter" -> a_parameters.get(args[0]);
				case "getContextPath" -> "/webtop";
				default -> null;
			});
	}
}
