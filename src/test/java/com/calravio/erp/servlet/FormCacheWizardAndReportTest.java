/*
 * Starts an ErpStandIn, a CasStandIn and an embedded Tomcat, registers three environments on the
 * ERP server and sets the single sign-on server URL through the AdminServlet before any test runs.
 * The wizard tests drive OnlineFormGenerationServlet as a sequence of actions in one session:
 * connect, queries, setcachedir, fill and close, with the wizard keeping its connection and
 * choices in the session between calls, so their order matters. The report test logs in and asks
 * IerReportServlet for a report URL, first plainly and then with a proxy-granting ticket planted
 * in every Tomcat session.
 */
package com.calravio.erp.servlet;

import static com.calravio.webtop.servlet.EmbeddedTomcat.arg;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.catalina.Session;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.erp.server.formgen.baanerp.SessionDefinition;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.EmbeddedTomcat;

import casstandin.CasStandIn;
import erpstandin.ErpStandIn;

/**
 * W3 the online form-cache wizard and W5 the report URL through web.xml, against the ERP stand-in
 * (stubs/erp-data: "gemini" a Gemini backend, "gemold" one without package combinations, "erpln"
 * a backend that generates its forms itself) and the CAS stand-in.
 */
class FormCacheWizardAndReportTest
{
	private static final String WIZARD = "com.calravio.erp.servlet.OnlineFormGenerationServlet";

	static ErpStandIn s_erp;
	static CasStandIn s_cas;
	static EmbeddedTomcat s_tomcat;

	@BeforeAll
	static void start() throws Exception
	{
		s_erp = new ErpStandIn(0, new File("stubs/erp-data")).start();
		s_cas = new CasStandIn(0);
		s_tomcat = new EmbeddedTomcat();
		for (String bse : new String[] { "erpln", "gemini", "gemold" })
		{
			// All three environments use the same ERP server port and differ only in their names.
			WebtopProperties.getInstance().addBaanEnvironment(bse, "localhost," + bse + ",BaanLogin," + s_erp.getPort() + ",bshell,cmd");
		}
		// the administrator names the Infor SSO (CAS) server, as web.xml's administrator
		String sso = s_tomcat.post("com.calravio.webtop.servlet.AdminServlet",
			"adminpassword=admin&webtop.method=login.configuration&action=submit&sso.type=infor&infor.sso.url=" + s_cas.getUrl());
		// The admin answer echoes the stored URL, showing the setting took effect before the tests
		// start.
		assertEquals(s_cas.getUrl(), arg(sso, "infor.sso.url"));
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_tomcat.stop();
		s_erp.stop();
		s_cas.stop();
	}

	@Test
	void wizardFillsTheXfeCache() throws Exception
	{
		// The environments come back comma-joined in the order they were registered.
		assertEquals("erpln,gemini,gemold", arg(s_tomcat.post(WIZARD, "action=getenvs"), "envlist"));
		// erpln generates its forms itself, so connecting to it reports that no cache is needed.
		assertEquals("No form cache needed", arg(s_tomcat.post(WIZARD, "action=connect&baanenv=erpln&username=jan&password=secret"), "title"));
		String refused = s_tomcat.post(WIZARD, "action=connect&baanenv=gemini&username=jan&password=wrong");
		assertEquals("Login Failure", arg(refused, "title"));
		// A wrong password gives the title "Login Failure" and a message ending with the backend's
		// reason.
		assertTrue(arg(refused, "message").endsWith("Wrong user name or password"), refused);

		// This connection stays in the session for every following wizard action up to close.
		assertEquals("ok", arg(s_tomcat.post(WIZARD, "action=connect&baanenv=gemini&username=jan&password=secret&hostname=pc1"), "status"));
		assertEquals("newgemif", arg(s_tomcat.post(WIZARD, "action=getinterface"), "interface"));
		assertEquals("pacc_erp,pacc_gt", arg(s_tomcat.post(WIZARD, "action=getpackcombs"), "packcomblist"));
		// The language list alternates code and name: 2 is English, 3 Dutch.
		assertEquals("2,English,3,Dutch", arg(s_tomcat.post(WIZARD, "action=getlangs"), "langlist"));
		assertEquals("tfgld,tfcmg,ttaad", arg(s_tomcat.post(WIZARD, "action=getpacksmods&packcomb=pacc_erp"), "packmodlist"));

		File xfe = Files.createTempDirectory("xfe").toFile();
		// The folder path is appended last, so the two posts below differ only in the folder.
		String settings = "action=setcachedir&baanenv=gemini&username=jan&password=secret&packcomb=pacc_erp&packmods=tfgld&xferootdir=";
		File notADirectory = new File(xfe, "file");
		notADirectory.createNewFile();
		// An existing plain file is refused as the XFE directory; the not yet existing cache
		// folder is accepted with an empty answer.
		assertEquals("Incorrect Data: You have entered an incorrect path for the XFE directory.",
			arg(s_tomcat.post(WIZARD, settings + notADirectory), "error.message"));
		File root = new File(xfe, "cache");
		assertEquals("", s_tomcat.post(WIZARD, settings + root));

		// no language chosen: both of the ERP's
		String log = s_tomcat.post(WIZARD, "action=fill");
		// The log names each language code with the session, so 2 and 3 both appear and the total
		// stored is 2.
		assertTrue(log.contains("2 tfgld1100m000") && log.contains("3 tfgld1100m000") && log.contains("2 XFE dumps stored."), log);
		// Dumps are stored as <root>/<host>/<environment>/<package
		// combination>/<language>/<session>.xml, here localhost/gemini/pacc_erp/3.
		File bseDir = new File(root, "localhost/gemini");
		assertTrue(Files.readString(new File(bseDir, "pacc_erp/3/tfgld1100m000.xml").toPath()).contains("<DATE>2024-04-02T12:30:00Z</DATE>"));
		// the form generator reads the stored dump
		Form form = SessionDefinition.create(new XFEDocument(new File(bseDir, "pacc_erp/3/tfgld1100m000.xml"), null)).build(Representation.DETAIL);
		assertEquals("Ledger Account", ((Group) form.getControlsOfType("detail").getControlOrGroups().get(0)).getControlOrGroups().get(0).getLabel());
		Properties languages = new Properties();
		// lcmap.properties in the environment folder maps language codes to names, e.g. 3 to
		// Dutch.
		languages.load(new FileReader(new File(bseDir, "lcmap.properties")));
		assertEquals("Dutch", languages.getProperty("3"));
		// Closing ends the wizard connection, so start below answers from stored values alone.
		s_tomcat.post(WIZARD, "action=close");

		// the last used values
		String lastUsed = s_tomcat.post(WIZARD, "action=start");
		assertEquals("gemini", arg(lastUsed, "baanenv"));
		assertEquals(root.getPath(), arg(lastUsed, "xferootdir"));
		assertEquals("newgemif", arg(lastUsed, "interface"));
	}

	@Test
	void backendWithoutPackageCombinationsHasTheOldInterface() throws Exception
	{
		// A gemini connection with its interface queried comes first, so the gemold connection is
		// checked for not carrying over gemini's answers.
		s_tomcat.post(WIZARD, "action=connect&baanenv=gemini&username=jan&password=secret");
		s_tomcat.post(WIZARD, "action=getinterface");
		s_tomcat.post(WIZARD, "action=close");
		s_tomcat.post(WIZARD, "action=connect&baanenv=gemold&username=jan&password=secret");
		assertEquals("oldgemif", arg(s_tomcat.post(WIZARD, "action=getinterface"), "interface"));
		// the package combinations of the earlier connection (gemini) are not answered
		assertEquals("", arg(s_tomcat.post(WIZARD, "action=getpackcombs"), "packcomblist"));
	}

	@Test
	void reportUrlWithAndWithoutProxyTicket() throws Exception
	{
		s_tomcat.post("com.calravio.webtop.servlet.login.LoginServlet", "username=jan&password=secret&baan.environment=erpln");
		String request = "method=get.ierreport.url&ier.viewer=http://reports/viewer&ier.report=Sales%20orders&ier.locale=en_US"
			+ "&ier.erplndata=company%3D100&ier.arguments=year%3D2024";
		String url = arg(s_tomcat.post("com.calravio.erp.servlet.IerReportServlet", request), "ier.report.url");
		assertTrue(url.matches("http://reports/viewer\\?report=Sales\\+orders&language=en_US&erplnuser=jan&erplncon=jca%3A%2F%2F.*"
			+ "secure%3Dfalse&erplndata=company%3D100&year=2024"), url);

		// a CAS login leaves a proxy-granting ticket in the session
		for (Session session : s_tomcat.m_context.getManager().findSessions())
		{
			// Every session gets the pgt attribute, so whichever one the next post uses carries
			// the ticket.
			session.getSession().setAttribute("pgt", "PGT-1-cas");
		}
		url = arg(s_tomcat.post("com.calravio.erp.servlet.IerReportServlet", request), "ier.report.url");
		// With a ticket the connection string turns to secure=true and an erplnpt ticket of the
		// form PT-<digits>-<word> is inserted before erplndata.
		assertTrue(url.matches(".*secure%3Dtrue&erplnpt=PT-\\d+-\\w+&erplndata=.*"), url);
	}
}
