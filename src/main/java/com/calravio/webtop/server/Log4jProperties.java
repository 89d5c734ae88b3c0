package com.calravio.webtop.server;

import com.calravio.webtop.server.util.WebtopProperties;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Configures log4j from the log configuration file of WebtopProperties (webtoplog.xml in the
 * configuration folder). Without that file log4j logs to the console.
 */
public final class Log4jProperties
{
	/**
	 * Read and written only inside the synchronized methods, so the class lock guards it.
	 */
	private static boolean s_initialized = false;

	private Log4jProperties()
	{
	}

	/**
	 * Configures log4j once; later calls do nothing.
	 */
	public static synchronized void initialize()
	{
		if (!s_initialized)
		{
			configure();
			// Set after configure, so if configure throws, the next call tries again.
			s_initialized = true;
		}
	}

	/**
	 * Drops the current configuration and reads the log configuration file again, e.g. after the
	 * configuration folder has moved.
	 */
	public static synchronized void reInitialize()
	{
		// The reset comes first because log4j adds to an existing configuration, and appenders
		// would otherwise appear twice.
		LogManager.resetConfiguration();
		configure();
		s_initialized = true;
	}

	private static void configure()
	{
		String logConfigFile = WebtopProperties.getInstance().getLogConfigFile();
		// A missing path, or one that names a directory, falls back to console logging.
		if (logConfigFile != null && new File(logConfigFile).isFile())
		{
			DOMConfigurator.configure(logConfigFile);
		}
		else
		{
			BasicConfigurator.configure();
		}
	}
}
