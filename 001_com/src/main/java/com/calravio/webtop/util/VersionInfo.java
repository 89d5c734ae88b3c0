package com.calravio.webtop.util;

/**
 * main prints every value, so the class can be run on its own to report version details.
 */
public class VersionInfo {
	private static final String s_version = "10.24";
	private static final String s_formGeneratorVersion = "v047";
	private static String s_buildNumber = "OR0097";
	private static String s_buildTime = "03:47";
	private static String s_buildDate = "04-Apr-2018";

	public static void main(final String[] a_arguments) {
		System.out.println("Webtop version          :  " + getVersion());
		System.out.println("Build number            :  " + getBuildNumber());
		System.out.println("Build date              :  " + getBuildDate());
		System.out.println("Build time              :  " + getBuildTime());
		System.out.println("Form Generator Version  :  " + getFormGeneratorVersion());
	}

	public static String getVersion() {
		return s_version;
	}

	public static String getBuildNumber() {
		// If the field still holds the literal token, it is overwritten with "unspecified", so
		// later calls skip the check and return the fallback. The field is not final so that this
		// can happen.
		if (s_buildNumber.equals("@build.number@")) {
			s_buildNumber = "unspecified";
		}
		return s_buildNumber;
	}
	
	public static String getBuildTime() {
		// Same rule as the build number, but the fallback is "unknown".
		if (s_buildTime.equals("@build.time@")) {
			s_buildTime = "unknown";
		}
		return s_buildTime;
	}

	public static String getBuildDate() {
		if (s_buildDate.equals("@build.date@")) {
			s_buildDate = "unknown";
		}
		return s_buildDate;
	}

	public static String getFormGeneratorVersion() {
		return s_formGeneratorVersion;
	}
}
