/*
 * Fetches the help as XML in a single ERP call and splits it into files. The connection is opened
 * before the first try block. If the login fails, the exception is thrown before the finally that
 * closes the connection is reached. Once the login succeeds, every path after it closes the
 * connection, including a failed fetch or write.
 */
package com.calravio.erp.server.baan4;

import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.server.LogUtil;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Installs the help of a Baan IV environment. It logs in, fetches the help of a range of packages
 * from the ERP (ottdllextint.get.help.content: &lt;HELP VERSION LANGUAGE&gt; with &lt;PACKAGE NAME
 * DESCRIPTION&gt; elements, each with &lt;TOPIC FILE TITLE&gt;page&lt;/TOPIC&gt; elements) and
 * writes it into the help language folder &lt;BSE&gt;/&lt;version&gt;/&lt;language&gt;/: each page
 * as &lt;package&gt;/&lt;file&gt;, the table of contents as toc/backendTOC.xml. The progress goes
 * to LogUtil.
 */
public class HelpContentCreator
{
	public void generateHelpContentOnline(String a_environment, String a_user, String a_password, String a_packFrom, String a_packTo)
	{
		Connection connection = ConnectionManager.createConnection(ConnectionMethod.BAANLOGIN);
		// The returned environment parameters supply the BSE, and the version and language come
		// from the HELP element. Together they give the target folder.
		Hashtable<String, String> params = connection.useEnvironment(a_environment);
		connection.setUser(a_user);
		connection.setPassword(a_password);
		LogUtil.println("Logging in to " + a_environment + " as " + a_user + ".");
		try
		{
			connection.connect();
		}
		catch (Exception e)
		{
			throw new EBoksException("eboks.error.fatal", "Cannot log in to " + a_environment + " as " + a_user, e);
		}
		// An EBoksException from getHelp is not an IOException, so it passes the catch unchanged
		// but still runs the finally.
		try
		{
			Element help = getHelp(connection, a_packFrom, a_packTo);
			writeHelp(help, FileUtil.getLCDirectory(params.get(WebtopProperties.BSE), help.getAttribute("VERSION"), help.getAttribute("LANGUAGE")));
		}
		catch (IOException e)
		{
			throw new EBoksException("eboks.error.fatal", "Cannot write the help", e);
		}
		finally
		{
			connection.close();
		}
	}

	private Element getHelp(Connection a_connection, String a_packFrom, String a_packTo)
	{
		Parameter from = new Parameter("pack.from", "in");
		from.setValue(a_packFrom);
		Parameter to = new Parameter("pack.to", "in");
		to.setValue(a_packTo);
		// The return type is "node", so the answer is read below as XML.
		BaanDLLCall call = a_connection.createDLLCall("ottdllextint", "get.help.content", "node", new Parameter[] { from, to });
		try
		{
			call.execute();
		}
		catch (BaanDLLCallException e)
		{
			throw new EBoksException("eboks.error.fatal", "Cannot get the help of packages " + a_packFrom + " to " + a_packTo, e);
		}
		return (Element)call.getReturnXMLValue();
	}

	/**
	 * Writes the pages and, from the help without them, the table of contents.
	 */
	private void writeHelp(Element a_help, String a_dir) throws IOException
	{
		LogUtil.println("Help " + a_help.getAttribute("VERSION") + ", language " + a_help.getAttribute("LANGUAGE") + ", into " + a_dir);
		NodeList packages = a_help.getElementsByTagName("PACKAGE");
		// Removing a page changes only that TOPIC's children, so the live PACKAGE and TOPIC lists
		// keep their indices during the loops.
		for (int i = 0; i < packages.getLength(); i++)
		{
			Element pack = (Element)packages.item(i);
			NodeList topics = pack.getElementsByTagName("TOPIC");
			for (int j = 0; j < topics.getLength(); j++)
			{
				Element topic = (Element)topics.item(j);
				// For example, package "tc" and FILE "intro.html" give "tc/intro.html". The file
				// is written there, and the same path replaces FILE so the table of contents links
				// into the language folder.
				String file = pack.getAttribute("NAME") + "/" + topic.getAttribute("FILE");
				// Only the topic's first child is taken as the page, written out and removed.
				Node page = topic.getFirstChild();
				write(new File(a_dir, file), DOMConverter.convertNodeToString(page));
				topic.removeChild(page);
				topic.setAttribute("FILE", file);
			}
			LogUtil.println("Package " + pack.getAttribute("NAME") + " (" + pack.getAttribute("DESCRIPTION") + "): " + topics.getLength() + " topics");
		}
		File toc = new File(a_dir, "toc/backendTOC.xml");
		// The root is renamed in place to BACKENDTOC. Its pages are already removed, so the table
		// of contents holds just package and topic attributes.
		write(toc, DOMConverter.convertNodeToString(a_help.getOwnerDocument().renameNode(a_help, null, "BACKENDTOC")));
		LogUtil.println("Table of contents: " + toc);
	}

	private static void write(File a_file, String a_text) throws IOException
	{
		// This creates the package or toc folder. Files.writeString then writes UTF-8 and replaces
		// any existing file.
		a_file.getParentFile().mkdirs();
		Files.writeString(a_file.toPath(), a_text);
	}
}
