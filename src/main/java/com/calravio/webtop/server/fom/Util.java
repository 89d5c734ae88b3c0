package com.calravio.webtop.server.fom;

/**
 * Helpers of the form object model.
 */
public final class Util
{
	private Util()
	{
	}

	/**
	 * @return the class name without its package; a nested class keeps its outer name, "Outer$Inner"
	 */
	public static String getShortClassname(Class<?> a_class)
	{
		String name = a_class.getName();
		// A name with no package has no '.', so lastIndexOf returns -1 and the whole name is kept.
		// For example, "com.x.Form" gives "Form".
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
