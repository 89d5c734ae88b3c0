package com.calravio.webtop.server.fom;

/**
 * The domain of a data source's values.
 */
public abstract class DataType
{
	/**
	 * False until setMandatory(true).
	 */
	private boolean m_mandatory;

	/**
	 * @return true for an enumerated set of values (an ISetType)
	 */
	public boolean isSet()
	{
		// EditCompiler casts to ISetType only where this returns true; EnumeratedSet overrides it.
		return false;
	}

	public boolean isMandatory()
	{
		return m_mandatory;
	}

	public void setMandatory(boolean a_mandatory)
	{
		m_mandatory = a_mandatory;
	}
}
