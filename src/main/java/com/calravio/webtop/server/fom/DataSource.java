package com.calravio.webtop.server.fom;

/**
 * A node of the data-source tree: a storage at the top, views that depend on it below.
 */
public abstract class DataSource
{
	private String m_id;
	private DataType m_dataType;
	/**
	 * Set only by DataSourceStorage.addDependent, so it stays null for storages and for views not
	 * yet added.
	 */
	private DataSource m_parent;

	public String getId()
	{
		return m_id;
	}

	public void setId(String a_id)
	{
		m_id = a_id;
	}

	public DataType getDataType()
	{
		return m_dataType;
	}

	public void setDataType(DataType a_dataType)
	{
		m_dataType = a_dataType;
	}

	/**
	 * No builder call makes a data source read-only.
	 */
	public boolean getReadOnly()
	{
		return false;
	}

	final void setParent(DataSource a_parent)
	{
		m_parent = a_parent;
	}

	/**
	 * @return the storage this data source depends on, or null when it depends on none
	 */
	public DataSourceStorage getTopDataSource()
	{
		// Walks up the parents until a storage returns itself. A view under storage S gives S; a
		// view that was never added gives null.
		return m_parent == null ? null : m_parent.getTopDataSource();
	}
}
