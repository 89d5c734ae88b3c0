/*
 * Installs the help of one Baan IV environment once, in BeforeAll, by posting to
 * HelpContentServlet with the administrator password set in WebtopProperties, and keeps the
 * install log and the resulting help folder in static fields. One test checks that log and the
 * written pages, another the answers to a wrong administrator or login password, and the third
 * builds navigation data from the installed folder with NavigationDataSourceCreator. That third
 * test rewrites and deletes files in the shared folder.
 */
package com.calravio.erp.servlet;

import static com.calravio.webtop.servlet.EmbeddedTomcat.arg;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.calravio.eboks.server.NavigationDataSourceCreator;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.EmbeddedTomcat;

import erpstandin.ErpStandIn;

/**
 * W4 the help install through web.xml against the ERP stand-in (environment "baan4" is its Baan IV
 * BSE "testtoc", whose help is German help version 1.0), and L8 the table of contents of the help
 * folder that install leaves.
 */
class HelpContentTest
{
	/**
	 * Parameters go in the query string after the servlet name and every post body is empty; the
	 * replace("=admin", "=wrong") below relies on this being the only "=admin" in the string.
	 */
	private static final String HELP = "com.calravio.erp.servlet.HelpContentServlet?adminpassword=admin&";

	static ErpStandIn s_erp;
	static EmbeddedTomcat s_tomcat;
	static String s_install;
	static File s_dir;

	@BeforeAll
	static void install() throws Exception
	{
		s_erp = new ErpStandIn(0, new File("stubs/erp-data")).start();
		s_tomcat = new EmbeddedTomcat();
		WebtopProperties properties = WebtopProperties.getInstance();
		properties.setAdminPassword("admin");
		properties.addBaanEnvironment("erpln", "localhost,erpln,BaanLogin," + s_erp.getPort() + ",bshell,cmd");
		// baan4 names the BSE testtoc and carries a seventh field, BaanIV; the install log below
		// reports a Baan IV install.
		properties.addBaanEnvironment("baan4", "localhost,testtoc,BaanLogin," + s_erp.getPort() + ",bshell,cmd,BaanIV");
		s_install = s_tomcat.post(HELP + "baanenv=baan4&username=jan&password=secret&packfrom=ta&packto=tz", "");
		// The help lands under the config folder as help/<BSE>/<help version>/<language>, here
		// testtoc/1.0/de.
		s_dir = new File(s_tomcat.m_configDir, "help/testtoc/1.0/de");
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_tomcat.stop();
		s_erp.stop();
	}

	@Test
	void administratorInstallsTheHelpOfABaanIVEnvironment() throws Exception
	{
		// Only baan4 is listed, followed by a trailing comma.
		assertEquals("baan4,", arg(s_tomcat.post(HELP + "action=get.envs", ""), "envs"));

		assertTrue(s_install.startsWith("=== Installing help content for Baan IV. ===\nLogging in to baan4 as jan.\nHelp 1.0, language de, into "), s_install);
		// The log ends with a topic count per package, then the path of the written table of
		// contents and a closing "===" line.
		assertTrue(s_install.endsWith("Package tc (Allgemeine Daten): 2 topics\nPackage td (Vertrieb): 1 topics\nTable of contents: "
			+ new File(s_dir, "toc/backendTOC.xml") + "\n===\n"), s_install);
		String page = Files.readString(new File(s_dir, "tc/tccom0101.htm").toPath());
		assertTrue(page.startsWith("<html>") && page.contains("<p>Die L&auml;nder mit ihren Codes.</p>"), page);
		assertTrue(Files.readString(new File(s_dir, "toc/backendTOC.xml").toPath()).contains(
			"<PACKAGE DESCRIPTION=\"Vertrieb\" NAME=\"td\"><TOPIC FILE=\"td/tdsls4100.htm\" TITLE=\"Verkaufsaufträge\"/></PACKAGE>"));
	}

	@Test
	void refusalsAndFailuresAreAnswered() throws Exception
	{
		// Only the administrator password differs, and the servlet refuses before doing any work.
		String refused = s_tomcat.post(HELP.replace("=admin", "=wrong") + "action=get.envs", "");
		assertTrue(refused.contains("Sorry, you are not authenticated as an Administrator"), refused);

		String failed = s_tomcat.post(HELP + "baanenv=baan4&username=jan&password=wrong&packfrom=ta&packto=tz", "");
		// A failed ERP login is answered in the log after "===" as an ERROR line naming the
		// connection exception's class.
		assertTrue(failed.contains("===\nERROR: Cannot log in to baan4 as jan: com.calravio.erp.server.connection.BaanConnectionException"), failed);
	}

	@Test
	void tableOfContentsOfTheInstalledHelp() throws Exception
	{
		// The creator takes the folder path with a trailing separator, and the version and
		// language separately.
		String dir = s_dir.getPath() + File.separator;
		File ohmenu = new File(s_dir, "ohmenu.xml");
		File toc = new File(s_dir, "toc/backendTOC.xml");
		NavigationDataSourceCreator creator = new NavigationDataSourceCreator();
		creator.generate(dir, "1.0", "de");
		// generate turns the toc's topics into ohmenu.xml nodes carrying each topic's title and
		// page.
		assertTrue(Files.readString(ohmenu.toPath()).contains("<NODE TITLE=\"Länder\" HREF=\"tc/tccom0101.htm\"/>"));

		// the toc folder did not change: nothing is generated
		ohmenu.delete();
		// checkGenerated regenerates only when the toc folder changed, so the deleted ohmenu.xml
		// stays missing.
		creator.checkGenerated(dir, "1.0", "de");
		assertFalse(ohmenu.exists());

		// main updates the help testtoc 1.0 de, whose toc changed
		Files.writeString(toc.toPath(), Files.readString(toc.toPath()).replace("Länder", "Länder und Staaten"));
		// main takes no arguments and finds this help folder and its changed toc by itself.
		NavigationDataSourceCreator.main(new String[0]);
		assertTrue(Files.readString(ohmenu.toPath()).contains("TITLE=\"Länder und Staaten\""));

		// deleted, and every toc file counts as changed again
		new File(s_dir, "tocSearch").mkdir();
		creator.deleteGenerated(dir, "1.0", "de");
		// deleteGenerated removes ohmenu.xml and the tocSearch folder made just above; afterwards
		// checkGenerated counts the toc as changed and writes ohmenu.xml again.
		assertFalse(ohmenu.exists() || new File(s_dir, "tocSearch").exists());
		creator.checkGenerated(dir, "1.0", "de");
		assertTrue(ohmenu.exists());
	}
}
