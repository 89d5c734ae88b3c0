package com.calravio.webtop.server.util;

import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Utility class for WebTop files and directories.
 */
public class WebtopUtils
{
	/**
	 * Only the first call takes effect, because m_servletConfig is never reset. Later configs are
	 * ignored, even from other servlets.
	 */
	public static void setServletConfig(ServletConfig aServletConfig)
	{
		if (m_servletConfig == null)
		{
			m_servletConfig = aServletConfig;
			servletContext = m_servletConfig.getServletContext();
		}
	}
	/**
	 * Sets only the context and leaves m_servletConfig as it was. The first context set by either
	 * overload wins.
	 */
	public static void setServletConfig(FilterConfig filterConfig)
	{
		if (servletContext == null)
		{
			servletContext = filterConfig.getServletContext();
		}
	}

	/**
	 * Lets the caller use one specific directory path as the WebTop configuration path. Needs to
	 * be called early on in the WebTop life cycle. In the WebTopConfigParser for initialisation, is
	 * the most logical place.
	 *
	 * @param a_configPath - The configuration path to use.
	 */
	public static final void setWebtopConfigPath(String a_configPath)
	{
		// Either separator counts as a terminator, so "C:\cfg\" and "/cfg/" are kept as they are.
		// "/cfg" becomes "/cfg" plus File.separator.
		if ((a_configPath.endsWith("/")) || (a_configPath.endsWith("\\")))
		{
			m_webtopConfigPath = a_configPath;
		}
		else
		{
			m_webtopConfigPath = a_configPath + File.separator;
		}
	}

	/**
	 * @return Returns the directory path where the WebTop configuration files are stored.
	 */
	public static String getWebtopConfigPath()
	{
		// The resolved path is cached. Later changes to the system property or to
		// configuration.properties have no effect until setWebtopConfigPath or
		// changeWebtopConfigPath replaces it.
		if (m_webtopConfigPath != null)
		{
			return m_webtopConfigPath;
		}
		// Lookup order is: system property, then configuration.properties in the webapp directory,
		// then the init parameter, then webapp/config, then the temp directory. A value from
		// WT_CONFIGPATH gets the trailing separator too.
		m_webtopConfigPath = System.getProperty("WT_CONFIGPATH", "");
		if (StringUtil.notEmpty(m_webtopConfigPath))
		{
			return m_webtopConfigPath = m_webtopConfigPath.endsWith(File.separator) ? m_webtopConfigPath : m_webtopConfigPath + File.separator;
		}
		String webappDir = WebtopUtils.getFullHTMLDirectory();
		try
		{
			File res = new File(new File(webappDir), "configuration.properties");
			Properties props = new Properties();
			try (InputStream in = new java.io.FileInputStream(res))
			{
				props.load(in);
			}
			// A missing key yields null, so the init-parameter step below still runs.
			m_webtopConfigPath = props.getProperty("WebtopConfigPath");
		}
		catch (java.io.IOException e)
		{
			// file not found or incorrect
		}
		if (StringUtil.isEmpty(m_webtopConfigPath))
		{
			m_webtopConfigPath = WebtopUtils.getInitParameter("WebtopConfigPath");
		}
		if (StringUtil.isEmpty(m_webtopConfigPath))
		{
			// webappDir is empty when there is no servlet context and WT_WEBAPPPATH is not set.
			if (StringUtil.notEmpty(webappDir))
			{
				File configFile = new File(new File(webappDir), "config");
				m_webtopConfigPath = configFile.getPath();
			}
			else
				m_webtopConfigPath = System.getProperty("java.io.tmpdir");
		}
		// Callers append file names directly, so the path must end with a separator, e.g.
		// "/opt/wt/config" becomes "/opt/wt/config/".
		if ((m_webtopConfigPath != null) && (!m_webtopConfigPath.endsWith(File.separator)))
		{
			m_webtopConfigPath = m_webtopConfigPath + File.separator;
		}
		return m_webtopConfigPath;
	}

	public static String getFedletConfigPath()
	{
		// For example, "/opt/wt/config/" gives "/opt/wt/config/fedlet/conf", with no trailing
		// separator.
		return getWebtopConfigPath() + "fedlet" + File.separator + "conf";
	}

	public static String getFedletTemplatePath()
	{
		String path = null;
		// Stays null until a servlet or filter config has supplied the context.
		if (servletContext != null)
			path =
					servletContext.getRealPath(java.io.File.separator) + "WEB-INF"
							+ java.io.File.separator + "fedletConf";
		return path;
	}
	

	/**
	 * Change the location where the WebTop config files are stored. The configuration.properties
	 * file is updated and the WebTop properties are moved to the new directory.
	 *
	 * @param path - the full directory pathm where to store the files from now on.
	 * @return true if the directory exists and the configuration.properties file in it could be
	 *         changed.
	 */
	public static boolean changeWebtopConfigPath(String path) throws IOException
	{
		// The same separator-terminated form is stored in the properties file and in
		// m_webtopConfigPath.
		if (!path.endsWith(File.separator))
		{
			path += File.separator;
		}
		File newConfigDir = new File(path);
		// The result of mkdirs is ignored. The exists check covers both a newly created and an
		// already existing directory.
		newConfigDir.mkdirs();
		if (!newConfigDir.exists())
		{
			return false;
		}
		// getFullHTMLDirectory ends with a separator in a servlet context, so plain concatenation
		// works there.
		File res = new File(getFullHTMLDirectory() + "configuration.properties");
		Properties props = new Properties();
		try (InputStream in = new java.io.FileInputStream(res))
		{
			props.load(in);
		}
		props.setProperty("WebtopConfigPath", path);
		try (FileOutputStream os = new FileOutputStream(res))
		{
			props.store(os, "By default, the 'config' directory under the WebTop web application is used for"
					+ "\n#WebTop configuration files. Unless the web.xml specifies the "
					+ "WebtopConfigPath"
					+ "\n#init-parameter. In that case, this init-parameter is used as default."
					+ "\n\n#This property is used to override this default."
					+ "\n#Do not change this value manually, but use the WebTop Administration console"
					+ "\n#to change the directory path of Webtop configuration files.");
		}

		// moveTo needs the old path, so the field must be updated only after this call.
		WebtopProperties.getInstance().moveTo(m_webtopConfigPath, path);

		m_webtopConfigPath = path;
		return true;
	}
	/**
	 * The webtop context path always starts with a forward slash (independent of the filesystem),
	 * and does not end with a forward slash.
	 *
	 * @return the context path, "/webtop" if it cannot be derived from the request URI
	 */
	public static String getHTMLDirectory(HttpServletRequest a_request)
	{
		// The value comes from the first request that reaches here and is reused for all later
		// ones.
		if (m_htmlDirectory != null){
			return m_htmlDirectory;
		}
		if (a_request != null)
		{
			String uri = a_request.getRequestURI();
			// cut off everything after and including /servlet
			int index = uri.indexOf("/servlet");
			// An index of 0 means the URI starts with /servlet and has no context prefix, so the
			// default is used. For example, "/webtop/servlet/Login" gives "/webtop".
			if ((index != -1) && (index != 0))
			{
				m_htmlDirectory = uri.substring(0, index);
			}
			else
			{
				m_htmlDirectory = "/webtop";
			}
			return m_htmlDirectory;
		}
		// Without a request nothing is cached, so a later call with a request can still set the
		// value.
		System.err.println("m_htmlDirectory not set in WebtopUtils");
		return "";
	}
	/**
	 * @return Returns the full directory path the Webtop html pages are stored, i.e.
	 *         /usr/local/Tomcat/webapps/webtop. The ending slash is added when running in a
	 *         servlet context.
	 */
	public static String getFullHTMLDirectory()
	{
		String fullHtlmDirectory;
		if (servletContext == null)
		{
			fullHtlmDirectory = System.getProperty("WT_WEBAPPPATH", "");
		}
		else
		{
			fullHtlmDirectory = servletContext.getRealPath("/");
			if (!fullHtlmDirectory.endsWith(File.separator))
			{
				fullHtlmDirectory += File.separator;
			}
		}
		return fullHtlmDirectory;
	}

	/**
	 * Looks in the servlet context first, then in the servlet config.
	 *
	 * @return Returns the init-parameter set in the web.xml file.
	 */
	public static String getInitParameter(String a_parameterName)
	{
		String parameterValue = null;
		try
		{
			// A reflection failure or a null servletContext is swallowed, leaving the value null
			// so the servlet config is tried next.
			Class servletContextClass = Class.forName("javax.servlet.ServletContext");
			java.lang.Class[] paramTypes =
			{Class.forName("java.lang.String")};
			Method getInitParam = servletContextClass.getMethod("getInitParameter", paramTypes);
			if (getInitParam != null)
			{
				parameterValue = (String) getInitParam.invoke(servletContext, a_parameterName);
			}
		}
		catch (Exception ex)
		{
		}

		if (parameterValue == null)
		{
			try
			{
				Class servletConfigClass = Class.forName("javax.servlet.ServletConfig");
				java.lang.Class[] paramTypes = new java.lang.Class[]
				{};
				Method getServletName = servletConfigClass.getMethod("getServletName", paramTypes);
				if (getServletName != null){
					String sn = (String) getServletName.invoke(m_servletConfig);
				}
				// With no servlet config set, the resulting exception is swallowed and null is
				// returned.
				parameterValue = m_servletConfig.getInitParameter(a_parameterName);
			}
			catch (Exception ex)
			{
			}
		}

		return parameterValue;
	}

	/**
	 * This method tries to find the directory location of a file by using the classloader.
	 */
	public static String getDirectory(String a_fileName)
	{
		try
		{
			Class<WebtopUtils> thisClass = WebtopUtils.class;
			// The resource is looked up from the classpath root; the directory is its URL file
			// with "/name" cut off the end.
			String fileName = "/" + a_fileName;
			URL url = thisClass.getResource(fileName);
			String path = url.getFile().substring(0, url.getFile().length() - fileName.length());
			File check = new File(path);
			if (!check.exists())
			{
				// The fallback trims five leading characters and two more characters before the
				// name.
				path = url.getFile().substring(5, url.getFile().length() - fileName.length() - 2);
			}
			if (!path.endsWith(File.separator))
			{
				path += File.separator;
			}
			check = new File(path);
			// Returns null rather than a path that does not exist.
			if (!check.exists())
			{
				return null;
			}
			return path;
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * Returns an InputStream reader to the resource identified by the String aFileName. Checks the
	 * servlet context first, and if the resource is not found, checks the local CLASSPATH.
	 *
	 * @param aFileName The resource to read, as a String relative to either the webapp
	 *                  document-root, or some element in the local CLASSPATH.
	 * @return An InputStream reader to the specified resource, or null if the resource was not
	 *         found. NOTE: The caller is responsible for closing this reader when finished.
	 */
	public static InputStream getResourceAsStream(String aFileName)
	{
		// Try the servlet context, return any input stream found:
		if (servletContext != null)
		{
			// The servlet context is searched first, so webapp files take precedence over
			// classpath resources of the same name.
			InputStream in = servletContext.getResourceAsStream(aFileName);
			if (in != null)
				return in;
		}

		// Try CLASSPATH, return any input stream found regardless of success:
		return m_instance.innerGetResourceAsStream(aFileName);
	}

	/**
	 * Used to search the resource in CLASSPATH when methods in static context need to call
	 * getResourceAsStream
	 *
	 * @see WebtopUtils#getResourceAsStream(String aFileName)
	 */
	private InputStream innerGetResourceAsStream(String aFileName)
	{
		Class clazz = this.getClass();
		ClassLoader classLoader = clazz.getClassLoader();
		if (classLoader != null)
		{
			return classLoader.getResourceAsStream(aFileName);
		}
		else
		{
			// A null class loader means the bootstrap loader, so the system loader is used
			// instead.
			return ClassLoader.getSystemResourceAsStream(aFileName);
		}
	}

	/**
	 * This method parses XML text and formats it.
	 *
	 * @param callInfo XML text
	 * @return the formatted XML
	 */
	public static String formatXMLString(java.lang.StringBuffer callInfo)
	{
		org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
		Document document = null;
		try
		{
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			java.io.StringReader reader = new java.io.StringReader(callInfo.toString());
			org.xml.sax.InputSource in = new org.xml.sax.InputSource(reader);
			parser.parse(in);
		}
		catch (Exception ex)
		{
		}
		// Parse errors are swallowed; whatever document the parser holds is printed.
		document = parser.getDocument();
		java.io.StringWriter out = new java.io.StringWriter();
		DOMWriter writer = new DOMWriter(out);
		writer.print(document, 0);
		return out.toString();
	}
	
	public static String formatXMLString(Node a_xml){
		java.io.StringWriter out = new java.io.StringWriter();
		DOMWriter writer = new DOMWriter(out);
		writer.print(a_xml, 0);
		return out.toString();
	}

	// private constructor - singleton pattern.
	private WebtopUtils()
	{
	}

	/**
	 * Created eagerly, only so the static methods can reach innerGetResourceAsStream.
	 */
	private static WebtopUtils m_instance = new WebtopUtils();
	private static ServletConfig m_servletConfig = null;
	private static javax.servlet.ServletContext servletContext = null;
	private static String m_webtopConfigPath = null;
	private static String m_htmlDirectory = null;
	
}
