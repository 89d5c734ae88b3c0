package com.calravio.erp.server.tree;

/**
 * A session (or query) of the ERP menu tree, started with its argument:
 * &lt;SESSION CODE DESCRIPTION ARGUMENT/&gt;.
 */
public class Session extends MenuElement
{
	private final String m_argument;

	public Session(String a_code, String a_label, String a_argument)
	{
		super(a_code, a_label);
		m_argument = a_argument;
	}

	public String toString()
	{
		// A null argument still gives ARGUMENT="", so the attribute is always present.
		return "<SESSION " + codeAndDescription() + " ARGUMENT=\"" + escape(m_argument) + "\"/>";
	}
}
