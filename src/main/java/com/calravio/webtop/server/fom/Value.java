package com.calravio.webtop.server.fom;

/**
 * One value of an enumerated set: the value, its description and its type (such as
 * "truevalue").
 */
public class Value
{
	private String m_value;
	private String m_description;
	/**
	 * getValueOfType matches this with equals, so the match is case-sensitive.
	 */
	private String m_type;

	/**
	 * Any argument may be null. EditCompiler checks the value and description only on the
	 * truevalue and falsevalue entries of checkbox sets.
	 */
	public Value(String a_value, String a_description, String a_type)
	{
		m_value = a_value;
		m_description = a_description;
		m_type = a_type;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String a_value)
	{
		m_value = a_value;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String a_description)
	{
		m_description = a_description;
	}

	public String getType()
	{
		return m_type;
	}

	public void setType(String a_type)
	{
		m_type = a_type;
	}
}
