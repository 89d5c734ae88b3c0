package com.calravio.webtop.server.fom;

import java.util.ArrayList;
import java.util.List;

/**
 * The top of a data-source tree: where the records are kept, and the views that depend on it.
 */
public abstract class DataSourceStorage extends DataSource
{
	private Location m_location;
	/**
	 * Views are kept in the order added. Adding a view again lists it twice, and adding it to
	 * another storage repoints its parent.
	 */
	private final List<DataSourceView> m_dependents = new ArrayList<DataSourceView>();

	public abstract void accept(IDataSourceVisitor a_visitor);

	public void setLocation(Location a_location)
	{
		m_location = a_location;
	}

	public void addDependent(DataSourceView a_view)
	{
		m_dependents.add(a_view);
		a_view.setParent(this);
	}

	public DataSourceStorage getTopDataSource()
	{
		// Ends the parent walk started in DataSource.getTopDataSource.
		return this;
	}
}
