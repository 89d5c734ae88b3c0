package com.calravio.webtop.server.fom;

/**
 * A data source that depends on a storage.
 */
public abstract class DataSourceView extends DataSource
{
	DataSourceView(String a_id)
	{
		// The id may be null; PropertyView passes null and sets its id later.
		setId(a_id);
	}
}
