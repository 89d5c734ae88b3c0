/*
 * Covers the WebtopProperties singleton and the utilities around it against a temporary config and
 * webapp folder. Topics are properties and ERP environments written to WebtopProperties.xml, the
 * admin password, a hand-written XML properties file, backend registration and servlet names,
 * messages and errors, and gzipped responses. The folders and system properties are set once in
 * configure, and every test shares one instance, so changes made by one test stay visible to the
 * others.
 */
package com.calravio.webtop.server.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.branerix.webui.server.backend.ErpEnvironment;
import com.calravio.webtop.server.AbstractBackend;

class WebtopPropertiesTest
{
	/** A backend module as the dem or erp backend registers its services. */
	public static class ReportBackend extends AbstractBackend
	{
		/**
		 * Registers one service. getPhysicalServlet then maps report/NavigationServlet to
		 * /servlet/ followed by the class name given here.
		 */
		public ReportBackend()
		{
			addService("NavigationServlet", "com.example.report.NavigationServlet");
		}

		/**
		 * The backend is listed and removed under this identifier.
		 */
		public String getIdentifier()
		{
			return "report";
		}
	}

	static File s_config;
	static WebtopProperties s_properties;

	@BeforeAll
	static void configure() throws Exception
	{
		File base = Files.createTempDirectory("webtop").toFile();
		s_config = new File(base, "config");
		s_config.mkdir();
		// Both system properties and configuration.properties are in place before getInstance, and
		// the first test expects the config path to come back with a trailing separator.
		System.setProperty("WT_CONFIGPATH", s_config.getPath());
		System.setProperty("WT_WEBAPPPATH", base.getPath() + File.separator);
		Files.writeString(new File(base, "configuration.properties").toPath(), "");
		s_properties = WebtopProperties.getInstance();
	}

	@Test
	void propertiesEnvironmentsAndAdminPasswordAreStoredInTheFile() throws Exception
	{
		assertEquals(s_config.getPath() + File.separator, WebtopUtils.getWebtopConfigPath());
		// Each change is written to the file at once, as the read right after it shows.
		s_properties.changeProperty("General", "recording.dir", "/tmp/rec");
		String file = Files.readString(new File(s_config, "WebtopProperties.xml").toPath());
		assertTrue(file.contains("/tmp/rec"), file);
		s_properties.deleteProperty("General", "recording.dir");
		assertNull(s_properties.getProperty("General", "recording.dir"));

		ErpEnvironment a = ErpEnvironment.build("a");
		// Nine settings, given in the order update takes them. The first is the host, which
		// loadedA reports below.
		a.update(new String[] {"hostA", "bse", "jca.baanlogin", "7150", "bshell", "cmd", "BaanERP", "true", "60"});
		// the password is set, and logged without its value
		StringWriter log = new StringWriter();
		Logger.getLogger(ErpEnvironment.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		a.set(ErpEnvironment.PASSWORD, "c2VjcmV0");
		// The log must name the key but leave out the value.
		assertTrue(log.toString().contains("PASSWORD set to") && !log.toString().contains("c2VjcmV0"), log.toString());
		a.save();
		// b starts as a copy of a's stored parameters. Then its connection line is rewritten with
		// host hostB and port 7151.
		ErpEnvironment.build("b", s_properties.getBaanEnvironmentParams("a")).save();
		s_properties.changeProperty("BaanERP", "ds.connection.b", "hostB,bse,jca.baanlogin,7151,bshell,cmd");
		ErpEnvironment loadedA = s_properties.getBaanEnvironment("a");
		s_properties.getBaanEnvironment("b");
		// loading b does not change what a reports
		assertEquals("hostA", loadedA.get(ErpEnvironment.HOST));
		assertEquals("7151", s_properties.getBaanEnvironmentParam("b", WebtopProperties.PORT));
		// An unknown environment raises an error rather than returning null.
		assertThrows(WebTopException.class, () -> s_properties.getBaanEnvironmentParam("c", WebtopProperties.HOST));

		s_properties.setAdminPassword("s3cret");
		// The admin password does not appear in the file as given, yet it reads back unchanged.
		assertFalse(Files.readString(new File(s_config, "WebtopProperties.xml").toPath()).contains("s3cret"));
		assertEquals("s3cret", s_properties.getAdminPassword());
	}

	@Test
	void aPropertiesFileOpeningWithACommentIsChangedAndReadFilesAreClosed() throws Exception
	{
		File file = new File(s_config, "commented.xml");
		// The file opens with a comment before the root element, and that comment must survive the
		// rewrite.
		Files.writeString(file.toPath(), "<!-- kept --><PROPERTIES><CATEGORY NAME=\"General\"><PROPERTY NAME=\"old\">1</PROPERTY></CATEGORY></PROPERTIES>");
		XMLReadWriteProperties properties = new XMLReadWriteProperties(file.getPath());
		properties.changeProperty("General", "new", "2");
		properties.deleteProperty("General", "old");
		String text = Files.readString(file.toPath());
		assertTrue(text.contains("<!-- kept -->") && text.contains("\"new\">2<") && !text.contains("old"), text);

		// \R matches any line break, so the expected contents are the file text without line
		// breaks.
		assertEquals(text.replaceAll("\\R", ""), new ReaderContents(file.getPath()).contents());
		// No open descriptor of this process may still point at the file, which shows that every
		// read closed it. /proc/self/fd is a Linux folder.
		for (File fd : new File("/proc/self/fd").listFiles())
		{
			assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	void backendsAndServletNames()
	{
		// The built-in webtop backend maps LoginServlet to its full class name.
		assertEquals("/servlet/com.calravio.webtop.servlet.login.LoginServlet", s_properties.getPhysicalServlet("webtop", "LoginServlet"));
		// addBackend takes a class name and reports true.
		assertTrue(s_properties.addBackend(ReportBackend.class.getName()));
		assertEquals("/servlet/com.example.report.NavigationServlet", s_properties.getPhysicalServlet("report", "NavigationServlet"));
		assertTrue(s_properties.getAvailableBackends(false).contains("report"));
		s_properties.removeBackend("report");
		assertFalse(s_properties.getAvailableBackends(true).contains("report"));
	}

	@Test
	void messagesAndErrors()
	{
		// One message fills in another as its argument.
		assertEquals("Tomcat 8.5 or later (by default)", ResourceManager.getMessage("english", "label.connectorversion.tomcat.post.8.5",
			ResourceManager.getMessage("english", "label.source.tomcat.default")));
		// another language falls back to English; an unknown code is answered with itself
		assertEquals("Fatal error", ResourceManager.getMessage("dutch", "webtop.error.category.4"));
		assertEquals("no.such.code", ResourceManager.getMessage(null, "no.such.code"));

		// A fatal cause whose message holds the placeholder [0].
		WebTopException cause = WebTopException.createWebtopFatalException("cause [0]", "inner", null, false);
		WebTopException error = WebTopException.createInfoException("webtop.error.category.1", "outer", cause, true);
		error.setLanguage("english");
		// The message is looked up from the error's code in English.
		assertEquals("Information", error.getMessage());
		// Although it was created as information, the error reports the fatal category of its
		// cause.
		assertEquals(WebTopException.WEBTOP_FATAL, error.getCategory());
		// The details of the error and its cause are joined with " <= ".
		assertEquals("outer <= inner", error.getDetails());
		cause.setMessageArgs(new String[] {"x"});
		// The argument fills the placeholder, so "cause [0]" becomes "cause x".
		assertEquals("cause x", cause.getMessage());
	}

	@Test
	void responsesAreGzippedAboveTheMinimumSize() throws Exception
	{
		WebTopResponse response = new WebTopResponse();
		response.setArg("small", "<A/>");
		// A small response is sent as it is, with no encoding header.
		assertEquals("<RESPONSE><ARG NAME='small'><A/></ARG></RESPONSE>", send(response, false));
		// A 200-character argument pushes the response above the gzip minimum and is wrapped in
		// CDATA.
		response.setArg("text", "x".repeat(200));
		assertTrue(send(response, true).contains("<ARG NAME='text'><![CDATA[xxx"));
	}

	/**
	 * Sends the response through a proxy that keeps the last setHeader value and collects the body
	 * bytes. It checks that the header is gzip exactly when expected, then returns the body as
	 * UTF-8 text, unzipped when gzipped.
	 */
	private static String send(WebTopResponse a_response, boolean a_gzipped) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String[] encoding = new String[1];
		HttpServletResponse http = (HttpServletResponse)java.lang.reflect.Proxy.newProxyInstance(WebtopPropertiesTest.class.getClassLoader(),
			new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
				// Any setHeader call is taken as the encoding, and args[1] is the header's value.
				if (method.getName().equals("setHeader")) encoding[0] = (String)args[1];
				if (method.getName().equals("getOutputStream")) return new ServletOutputStream()
				{
					public void write(int b) { bytes.write(b); }
					public boolean isReady() { return true; }
					public void setWriteListener(WriteListener l) { }
				};
				// Every other method answers null.
				return null;
			});
		a_response.send(http);
		assertEquals(a_gzipped ? "gzip" : null, encoding[0]);
		byte[] body = bytes.toByteArray();
		return new String(a_gzipped ? new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes() : body, StandardCharsets.UTF_8);
	}

}
