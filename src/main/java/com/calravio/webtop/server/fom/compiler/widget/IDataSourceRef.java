package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A widget bound to a column of a page's data source. Not the fom.IDataSourceRef, which binds a
 * control to a data source of the form.
 */
public interface IDataSourceRef
{
	void setDataSource(WidgetDataSource a_dataSource);

	WidgetDataSource getDataSource();

	/**
	 * The column name is set apart from the data source and names one of its columns.
	 */
	void setDataSourceColumnName(String a_columnName);

	String getDataSourceColumnName();
}
