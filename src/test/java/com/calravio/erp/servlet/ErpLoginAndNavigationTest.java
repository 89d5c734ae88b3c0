/*
 * Starts one ErpStandIn with port 0 and reads back its real port, starts an embedded Tomcat and
 * registers two Baan environments on that port. Both tests post form-encoded requests to the login
 * and navigation servlets by class name and read single named values from each answer with
 * EmbeddedTomcat.arg. The Tomcat session kept between posts holds the ERP connection, so the
 * latest login decides which backend answers the navigation calls; both tests share the one server
 * and its sessions.
 */
package com.calravio.erp.servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.apache.catalina.Session;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.EmbeddedTomcat;
import static com.calravio.webtop.servlet.EmbeddedTomcat.arg;

import erpstandin.ErpStandIn;

/**
 * W1 login and W2 navigation tree through web.xml, against the ERP stand-in and its data
 * (stubs/erp-data): environment "erpln" is a backend of version 6.1, "baan5" an older one that
 * lacks getstartupmenunode and getmenudatawebtop.
 */
class ErpLoginAndNavigationTest
{
	private static final String LOGIN = "com.calravio.webtop.servlet.login.LoginServlet";
	private static final String NAVIGATION = "com.calravio.erp.servlet.ERPNavigationServlet";

	static ErpStandIn s_erp;
	static EmbeddedTomcat s_tomcat;

	@BeforeAll
	static void start() throws Exception
	{
		s_erp = new ErpStandIn(0, new File("stubs/erp-data")).start();
		s_tomcat = new EmbeddedTomcat();
		for (String bse : new String[] { "erpln", "baan5" })
		{
			// The comma-separated environment value is the same for both except its second field,
			// the environment's name, and the port filled in at run time.
			WebtopProperties.getInstance().addBaanEnvironment(bse, "localhost," + bse + ",BaanLogin," + s_erp.getPort() + ",bshell,cmd");
		}
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_tomcat.stop();
		s_erp.stop();
	}

	@Test
	void login() throws Exception
	{
		// a new session, several environments and none given: the login's own error
		for (Session session : s_tomcat.m_context.getManager().findSessions())
		{
			session.expire();
		}
		assertEquals("Unable to determine authentication environment", arg(s_tomcat.post(LOGIN, "username=jan&password=secret"), "error.detail"));
		// 257 characters is one more than the limit the message names.
		assertEquals("The user name may have at most 256 characters.",
			arg(s_tomcat.post(LOGIN, "username=" + "j".repeat(257) + "&password=secret&baan.environment=erpln"), "error.message"));
		assertEquals("Login failed: wrong user name or password.",
			arg(s_tomcat.post(LOGIN, "username=jan&password=wrong&baan.environment=erpln"), "error.message"));

		// A successful login keeps the ERP connection in the Tomcat session, so the next
		// navigation post needs no credentials to ask for the user's name.
		assertEquals("ok", arg(s_tomcat.post(LOGIN, "username=jan&password=secret&baan.environment=erpln"), "status"));
		// the session has the ERP connection
		assertEquals("Jan de Vries", arg(s_tomcat.post(NAVIGATION, "method=get.user.name"), "user.name"));
	}

	@Test
	void navigationTreeOfBothBackendVersions() throws Exception
	{
		for (String environment : new String[] { "erpln", "baan5" })
		{
			// Logging in again switches the session's connection to this environment; the third
			// argument of the assertions names the environment in any failure.
			assertEquals("ok", arg(s_tomcat.post(LOGIN, "username=jan&password=secret&baan.environment=" + environment), "status"));
			assertEquals("<NODES><MENU CODE=\"main\" DESCRIPTION=\"Main menu\"></MENU></NODES>",
				arg(s_tomcat.post(NAVIGATION, "method=get.root.nodes"), "nodes"), environment);
			// two levels; the query is a session, the shell is left out
			assertEquals("<NODES><MENU CODE=\"fin\" DESCRIPTION=\"Finance\">"
				+ "<SESSION CODE=\"tfgld1100m000\" DESCRIPTION=\"Ledger Accounts\" ARGUMENT=\"\"/>"
				+ "<SESSION CODE=\"tfgld1500q000\" DESCRIPTION=\"Open Entries\" ARGUMENT=\"year=2024\"/>"
				+ "<MENU CODE=\"fin.rep\" DESCRIPTION=\"Reports\"></MENU></MENU>"
				+ "<SESSION CODE=\"ttaad2100m000\" DESCRIPTION=\"Users\" ARGUMENT=\"-company 100\"/></NODES>",
				arg(s_tomcat.post(NAVIGATION, "method=get.child.nodes&id=main&nlevel=2"), "nodes"), environment);
			assertEquals("Jan de Vries", arg(s_tomcat.post(NAVIGATION, "method=get.user.name"), "user.name"));
			String menus = arg(s_tomcat.post(NAVIGATION, "method=get.all.nodes"), "menus");
			// get.all.nodes returns the whole menu, including the SHELL element that the two-level
			// child query leaves out.
			assertTrue(menus.startsWith("<MENU CODE=\"main\"") && menus.contains("ARGUMENT=\"-print\"") && menus.contains("<SHELL"), menus);
		}
		// "srv\help\" is cut to "srv"; a directory gets a trailing "/"
		assertEquals("/help/baan5/", arg(s_tomcat.post(NAVIGATION, "method=get.help.server"), "help.server"));
		s_tomcat.post(LOGIN, "username=jan&password=secret&baan.environment=erpln");
		assertEquals("helpsrv/", arg(s_tomcat.post(NAVIGATION, "method=get.help.server"), "help.server"));
	}
}
