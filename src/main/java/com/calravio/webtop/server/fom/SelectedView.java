package com.calravio.webtop.server.fom;

/**
 * The selected record of a storage.
 */
public class SelectedView extends DataSourceView
{
	public SelectedView(String a_id)
	{
		// The id is fixed here. A parent storage comes only from DataSourceStorage.addDependent.
		super(a_id);
	}
}
