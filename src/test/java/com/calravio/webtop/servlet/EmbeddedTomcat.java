package com.calravio.webtop.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Test helper: an embedded Tomcat 9 on a free port running the project's own web application
 * (src/main/webapp with its web.xml) under /webtop, with its configuration in a fresh folder.
 */
public class EmbeddedTomcat
{
	public final Tomcat m_tomcat = new Tomcat();
	public final Context m_context;
	public final File m_configDir;
	private String m_cookie;

	public EmbeddedTomcat() throws Exception
	{
		// Each instance gets a fresh temporary folder. WT_CONFIGPATH is a process-wide property
		// and is set before the webapp starts, so it reads this folder.
		File base = Files.createTempDirectory("tomcat").toFile();
		m_configDir = new File(base, "config");
		m_configDir.mkdirs();
		System.setProperty("WT_CONFIGPATH", m_configDir.getPath());
		m_tomcat.setBaseDir(base.getPath());
		// Port 0 lets the system pick a free port. getConnector() creates the default connector,
		// which embedded Tomcat 9 only adds when asked.
		m_tomcat.setPort(0);
		m_tomcat.getConnector();
		m_context = m_tomcat.addWebapp("/webtop", new File("src/main/webapp").getAbsolutePath());
		m_tomcat.start();
	}

	public int port()
	{
		// This is the port actually bound, known only after start.
		return m_tomcat.getConnector().getLocalPort();
	}

	/**
	 * Posts a form to /webtop/servlet/&lt;servlet&gt;, keeping the session cookie between calls.
	 *
	 * @param a_headers request headers, as name and value one after the other
	 * @return the answer as text (unzipped)
	 */
	public String post(String a_servlet, String a_form, String... a_headers) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:" + port() + "/webtop/servlet/" + a_servlet).openConnection();
		connection.setDoOutput(true);
		// Headers come in name/value pairs; an odd count overruns the array.
		for (int i = 0; i < a_headers.length; i += 2)
		{
			connection.setRequestProperty(a_headers[i], a_headers[i + 1]);
		}
		if (m_cookie != null)
		{
			connection.setRequestProperty("Cookie", m_cookie);
		}
		// Writing a body with doOutput set makes this a POST.
		connection.getOutputStream().write(a_form.getBytes(StandardCharsets.UTF_8));
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null)
		{
			// Only the name=value part of the cookie is kept, and it is sent back on later calls
			// so the session persists.
			m_cookie = cookie.split(";")[0];
		}
		// getInputStream throws for error statuses, so 400 and above are read from the error
		// stream.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		if ("gzip".equals(connection.getContentEncoding()))
		{
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * @return the value of the answer's argument (markup as is, text without its CDATA)
	 */
	public static String arg(String a_answer, String a_name)
	{
		// The match is non-greedy, so it returns the first ARG of that name. CDATA is optional,
		// and DOTALL lets a value span lines. A missing argument fails the test.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("<ARG NAME='" + java.util.regex.Pattern.quote(a_name)
			+ "'>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</ARG>", java.util.regex.Pattern.DOTALL).matcher(a_answer);
		org.junit.jupiter.api.Assertions.assertTrue(matcher.find(), a_answer);
		return matcher.group(1);
	}

	public void stop() throws Exception
	{
		m_tomcat.stop();
		m_tomcat.destroy();
	}
}
