package com.calravio.webtop.server.fom;

/**
 * One property (column) of a storage's records; it may be browsed in another session.
 */
public class PropertyView extends DataSourceView
{
	/**
	 * The property name is separate from the data source id.
	 */
	private String m_propertyName;
	private boolean m_browsable;
	private String m_browseSession;

	public PropertyView()
	{
		// Starts with a null id; setId supplies it later.
		super(null);
	}

	public String getPropertyName()
	{
		return m_propertyName;
	}

	public void setPropertyName(String a_propertyName)
	{
		m_propertyName = a_propertyName;
	}

	public void setBrowsable(boolean a_browsable)
	{
		m_browsable = a_browsable;
	}

	public void setBrowseSession(String a_browseSession)
	{
		m_browseSession = a_browseSession;
	}
}
