package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A set of tabs, each showing its groups.
 */
public class TabSetWidget extends BaseWidget
{
	/**
	 * One tab of a tab set.
	 */
	public static class Tab
	{
	}
}
