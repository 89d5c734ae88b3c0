package com.calravio.erp.server.tree;

/**
 * A node of the ERP menu tree: a menu or a session, with its code and description. Its
 * toString() is the node's XML element, as the navigation servlet answers it.
 */
public abstract class MenuElement
{
	/**
	 * The code is written unescaped and is only escaped when the element text is built.
	 */
	protected final String m_code;
	protected final String m_label;

	protected MenuElement(String a_code, String a_label)
	{
		m_code = a_code;
		m_label = a_label;
	}

	/**
	 * @return CODE="..." DESCRIPTION="..." with the values escaped for XML
	 */
	protected String codeAndDescription()
	{
		return "CODE=\"" + escape(m_code) + "\" DESCRIPTION=\"" + escape(m_label) + "\"";
	}

	protected static String escape(String a_value)
	{
		// The ampersand is replaced first, so the entities the later replacements add are not
		// escaped a second time. A null value becomes an empty string.
		return a_value == null ? "" : a_value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
