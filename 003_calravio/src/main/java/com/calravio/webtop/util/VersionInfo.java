package com.calravio.webtop.util;

/**
 * VersionInfo.java
 * 
 * Contains information used to version the Webtop application.
 */
public class VersionInfo
{
	/**
	 * This value and the form generator version are final and have no token fallback, so they are
	 * returned exactly as written.
	 */
	private static final String s_version = "10.23";

	private static final String s_formGeneratorVersion = "v047";

	// The build fields fall back to a default when they still hold an unreplaced "@...@" token.
	private static String s_buildNumber = "OR0081";

	private static String s_buildTime = "14:01";

	private static String s_buildDate = "26-Jun-2017";

	/**
	 * main method that will print all Version Parameters.
	 * 
	 * @param a_arguments
	 *            no args needed.
	 */
	public static void main(String[] a_arguments)
	{
		// Each getter call here also applies its own fallback.
		System.out.println("Webtop version          :  " + VersionInfo.getVersion());
		System.out.println("Build number            :  " + VersionInfo.getBuildNumber());
		System.out.println("Build date              :  " + VersionInfo.getBuildDate());
		System.out.println("Build time              :  " + VersionInfo.getBuildTime());
		System.out.println("Form Generator Version  :  " + VersionInfo.getFormGeneratorVersion());
	}

	/**
	 * get Webtop's version.
	 * 
	 * @return s_version.
	 */
	public static String getVersion()
	{
		return s_version;
	}

	/**
	 * get Webtop's build version.
	 * 
	 * @return s_buildNumber.
	 */
	public static String getBuildNumber()
	{
		// The token check mutates the static field on first call, so later calls return the
		// fallback directly; concurrent callers may both assign, which is harmless because they
		// write the same value.
		if (s_buildNumber.equals("@build.number@"))
		{
			// The build number falls back to "unspecified", while the time and date fall back to
			// "unknown".
			s_buildNumber = "unspecified";
		}
		return s_buildNumber;
	}

	/**
	 * get the time Webtop built.
	 * 
	 * @return s_buildTime.
	 */
	public static String getBuildTime()
	{
		if (s_buildTime.equals("@build.time@"))
		{
			s_buildTime = "unknown";
		}
		return s_buildTime;
	}

	/**
	 * get Webtop's building date.
	 * 
	 * @return s_buildDate.
	 */
	public static String getBuildDate()
	{
		if (s_buildDate.equals("@build.date@"))
		{
			s_buildDate = "unknown";
		}
		return s_buildDate;
	}
	
	/**
	 * Form generator version
	 * 
	 * @return s_formGeneratorVersion
	 */
	public static String getFormGeneratorVersion()
	{
		return s_formGeneratorVersion;
	}
}
