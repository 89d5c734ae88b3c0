package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A data source of a page, with its columns, as handed to the form builder.
 */
public class WidgetDataSource
{
	/**
	 * A column of a page's data source.
	 */
	public static class Column
	{
		/**
		 * The case conversion of a column's values.
		 */
		public static class Case
		{
		}
	}
}
