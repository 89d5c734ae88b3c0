package com.calravio.webtop.server.fom;

/**
 * A control bound to a data source.
 */
public interface IDataSourceRef
{
	/**
	 * Null until set; EditCompiler.compile requires it to be non-null.
	 */
	DataSource getDataSource();

	void setDataSource(DataSource a_dataSource);
}
