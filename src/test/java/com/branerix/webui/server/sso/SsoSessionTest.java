package com.branerix.webui.server.sso;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.branerix.webui.server.sso.cas.CasSSOBackendHandler;
import com.branerix.webui.server.sso.cas.CasSSOJNLPHandler;
import com.branerix.webui.server.sso.faa.FaaSSOBackendHandler;
import com.branerix.webui.server.sso.faa.FaaSSOSession;
import com.branerix.webui.server.sso.wia.Krb5SSOBackendHandler;
import com.branerix.webui.server.sso.wia.Krb5SSOSession;
import com.calravio.erp.server.BaanAuthenticator;
import com.calravio.erp.server.Backend;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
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
	private static final String RELAY_STATE = "https://portal.example/start?LogicalId=lid%3A%2F%2Fln%2Ferp&inforCurrentLanguage=NL";

	static ErpStandIn s_erp;

	@BeforeAll
	static void configure() throws Exception
	{
		System.setProperty("WT_CONFIGPATH", Files.createTempDirectory("sso").toString());
		s_erp = new ErpStandIn(0, new File("stubs/erp-data")).start();
		WebtopProperties properties = WebtopProperties.getInstance();
		// the ERP stand-in's single sign-on BSE
		properties.addBaanEnvironment("ssoenv", "localhost,erpsso,jca.baanlogin.ssl," + s_erp.getPort() + ",bshell,cmd");
		properties.addBaanEnvironment("casenv", "localhost,erpsso,jca.baanlogin.sso," + s_erp.getPort() + ",bshell,cmd");
		properties.addBaanEnvironment("plain", "localhost,erpln,BaanLogin,7150,bshell,cmd");
		properties.addLogicalIdMapping("lid://ln/erp", "ssoenv");
		properties.addLogicalIdMapping("lid://ln/plain", "plain");
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_erp.stop();
	}

	@Test
	void federationSessionHandsTheSamlResponseToTheBackend() throws Exception
	{
		HttpSession session = session("s1");
		Response saml = ProtocolFactory.getInstance().createResponse(new String(getClass().getResourceAsStream("/saml-response.xml").readAllBytes(), "UTF-8"));
		FaaSSOSession sso = new FaaSSOSession(session, saml, "jan", RELAY_STATE, "http://localhost/idp", "index", "jan@example");
		SSOSessionAccess.setSSOSession(sso, session);
		assertEquals("jan", WebTopServlet.getAttribute(session, "webtop.user"));
		assertEquals("dutch", WebTopServlet.getLanguage(request(session, Map.of())));
		assertEquals("ssoenv", WebTopServlet.getAttribute(session, "rbhp.baan.environment"));

		FaaSSOBackendHandler handler = new FaaSSOBackendHandler();
		handler.handleBackend(new Backend(), session);
		assertEquals("jan", WebTopServlet.getAttribute(session, "erp.username"));
		assertTrue(((String)WebTopServlet.getAttribute(session, "erp.password")).contains("<saml:NameID>jan</saml:NameID>"));
		assertEquals("true", WebTopServlet.getAttribute(session, "renew.connection"));
		List<String> environments = new ArrayList<String>();
		handler.getEnvironments().forEachRemaining(environments::add);
		assertEquals(List.of("ssoenv"), environments);
		assertEquals("/webtop/signedout.jsp", SSOSessionAccess.getSSOSession(session).getLogoffURI(request(session, Map.of())));

		// the login takes the sign-on's environment; the ERP signs the user on with the security info
		assertTrue(new BaanAuthenticator().authenticate("jan", null, request(session, Map.of())));
		ConnectionManager.validateConnection("jan", (String)WebTopServlet.getAttribute(session, "erp.password"), session);
		assertEquals("6.1", WebTopServlet.getAttribute(session, "backend.version"));
	}

	@Test
	void kerberosSessionIsPromotedToTheFramework() throws Exception
	{
		HttpSession session = session("s2");
		Krb5SSOSession sso = new Krb5SSOSession(session, "jan", RELAY_STATE);
		// stored before the first request of a framework
		SSOSessionAccess.setSSOSession(sso, session);
		session.setAttribute("webtop.framework.id", "f1");
		SSOSessionAccess.promoteSSOSession(session);
		assertNull(session.getAttribute("sso"));
		assertSame(sso, session.getAttribute("f1:sso"));

		new Krb5SSOBackendHandler().handleBackend(new Backend(), session);
		assertEquals("jan", session.getAttribute("f1:erp.username"));
		assertEquals("ssoenv", WebTopServlet.getAttribute(session, "rbhp.baan.environment"));
	}

	@Test
	void logicalIdOfAnEnvironmentWithoutTheFederationProtocolIsRefused()
	{
		ServletException e = assertThrows(ServletException.class,
			() -> new Krb5SSOSession(session("s3"), "jan", "https://portal.example/?LogicalId=lid%3A%2F%2Fln%2Fplain"));
		assertTrue(e.getMessage().contains("'plain' is not configured"), e.getMessage());
	}

	@Test
	void casSignOnIsHandedToTheJnlpClient()
	{
		HttpSession browser = session("browser");
		WebTopServlet.setAttribute(browser, "pgt", "PGT-1");
		WebTopServlet.setAttribute(browser, "webtop.user", "jan");
		CasSSOJNLPHandler handler = new CasSSOJNLPHandler();
		assertTrue(handler.prepare(browser, "casenv"));
		assertFalse(handler.prepare(browser, "casenv"));

		HttpSession client = session("client");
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
			WebtopProperties.getInstance().changeProperty("Login", "infor.sso.url", cas.getUrl());
			s_erp.setCasUrl(cas.getUrl());
			HttpSession session = session("s4");
			WebTopServlet.setAttribute(session, "pgt", "PGT-7");
			WebTopServlet.setAttribute(session, "webtop.user", "jan");
			new CasSSOBackendHandler().handleBackend(new Backend(), session);
			assertEquals("jan", WebTopServlet.getAttribute(session, "erp.username"));
			assertTrue(((String)WebTopServlet.getAttribute(session, "erp.password")).startsWith("PT-"));
			assertEquals("true", session.getAttribute("renew.connection"));

			// the ERP takes the proxy ticket, not a made-up one
			WebTopServlet.setAttribute(session, "baan.environment", "casenv");
			ConnectionManager.validateConnection("jan", (String)WebTopServlet.getAttribute(session, "erp.password"), session);
			assertEquals("6.1", WebTopServlet.getAttribute(session, "backend.version"));
			assertEquals("webtop.login.failed",
				assertThrows(WebTopException.class, () -> ConnectionManager.validateConnection("jan", "PT-1-madeup", session)).getMessageId());
		}
		finally
		{
			cas.stop();
		}
	}

	/** @return an HTTP session keeping its attributes in a map */
	private static HttpSession session(String a_id)
	{
		Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpSession)Proxy.newProxyInstance(SsoSessionTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
			(proxy, method, args) -> switch (method.getName())
			{
				case "getId" -> a_id;
				case "getAttribute" -> attributes.get(args[0]);
				case "setAttribute" -> attributes.put((String)args[0], args[1]);
				case "removeAttribute" -> attributes.remove(args[0]);
				default -> null;
			});
	}

	/** @return a request of the session under /webtop with the parameters */
	private static HttpServletRequest request(HttpSession a_session, Map<String, String> a_parameters)
	{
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
