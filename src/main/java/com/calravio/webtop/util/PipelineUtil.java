package com.calravio.webtop.util;

/**
 * Helpers of the form generation pipeline.
 */
public final class PipelineUtil
{
	private PipelineUtil()
	{
	}

	/**
	 * Makes a string a valid Java identifier (a class or package name part): every character that
	 * may not stand in an identifier becomes '_', a leading digit gets a '_' before it, and a Java
	 * keyword gets a '_' after it. A valid identifier comes back unchanged.
	 */
	public static String makeValidJava(String a_name)
	{
		if (StringUtil.isEmpty(a_name))
		{
			// An empty name is no identifier, so null or "" gives "_".
			return "_";
		}
		String result = StringUtil.stringToIdentifier(a_name, false);
		// Checked after the conversion: "class" gives "class_", and "1a" gives "_1a".
		if (javax.lang.model.SourceVersion.isKeyword(result))
		{
			result += "_";
		}
		return result;
	}
}
