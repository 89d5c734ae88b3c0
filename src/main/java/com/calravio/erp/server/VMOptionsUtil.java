package com.calravio.erp.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the Java VM options in a start script.
 */
public final class VMOptionsUtil
{
	private VMOptionsUtil()
	{
	}

	/**
	 * Sets the value of each "-Dname=value" option of the text; the option's name must match
	 * exactly ("-Da.keyStore" leaves "-Da.keyStorePassword=..." alone). A value ends at white
	 * space, a quote or a semicolon.
	 *
	 * @param a_option the option, e.g. "-Djavax.net.ssl.trustStore"
	 * @return the text with the new value
	 */
	public static String changeValue(String a_text, String a_option, String a_value)
	{
		// Both the option and the replacement are quoted, so dots in the name and "$" or "\" in
		// the value are taken literally.
		return a_text.replaceAll(Pattern.quote(a_option + "=") + "[^\\s\";]*", Matcher.quoteReplacement(a_option + "=" + a_value));
	}
}
