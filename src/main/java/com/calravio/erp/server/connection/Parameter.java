package com.calravio.erp.server.connection;

import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.util.StringUtil;

import org.w3c.dom.Node;

/**
 * A parameter of a DLL call: its name, its mode ("in", "out" or "inout"), its type ("string",
 * "int", "i8", "node" or "xmlstring"), for strings the length of the ERP's buffer, and its value.
 * Without a type set, the type follows the value given: a String is a "string", an int an "int", a
 * long an "i8", an XML value a "node". After the call the out and inout parameters hold the ERP's
 * values.
 */
public class Parameter
{
	private final String m_name;
	private final String m_mode;
	/**
	 * Null until setType or the first setValue. An explicit setType wins in either order.
	 */
	private String m_type;
	/**
	 * 0 until setStringLength is called.
	 */
	private int m_stringLength;
	private String m_value;

	public Parameter(String a_name, String a_mode)
	{
		m_name = a_name;
		m_mode = a_mode;
	}

	public void setType(String a_type)
	{
		m_type = a_type;
	}

	public void setStringLength(int a_length)
	{
		m_stringLength = a_length;
	}

	public void setValue(String a_value)
	{
		m_value = a_value;
		defaultType("string");
	}

	public void setValue(int a_value)
	{
		m_value = String.valueOf(a_value);
		defaultType("int");
	}

	public void setValue(long a_value)
	{
		m_value = String.valueOf(a_value);
		defaultType("i8");
	}

	/**
	 * Sets an XML value, e.g. "&lt;CALLINFO&gt;...&lt;/CALLINFO&gt;".
	 */
	public void setXMLValue(String a_xml)
	{
		m_value = a_xml;
		defaultType("node");
	}

	public String getStringValue()
	{
		return m_value;
	}

	/**
	 * @return the root element of the XML value, or null when there is none
	 */
	public Node getXMLValue()
	{
		// A null or empty value gives null instead of being parsed.
		return StringUtil.isEmpty(m_value) ? null : DOMConverter.convertStringToNode(m_value);
	}

	public String getXMLValueAsString()
	{
		return m_value;
	}

	/**
	 * Fills the type only while none is set. For example, setValue(5) then setValue("x") keeps the
	 * type "int", while setType("string") before or after replaces it.
	 */
	private void defaultType(String a_type)
	{
		if (m_type == null)
		{
			m_type = a_type;
		}
	}

	String getName()
	{
		return m_name;
	}

	String getMode()
	{
		return m_mode;
	}

	String getType()
	{
		return m_type;
	}

	int getStringLength()
	{
		return m_stringLength;
	}

	/**
	 * Takes the value the ERP answered for an out or inout parameter.
	 */
	void setAnswer(String a_value)
	{
		// The answer replaces the value but leaves the type as it was.
		m_value = a_value;
	}
}
