package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.Value;

import java.util.Collection;

/**
 * A list box of the values of an enumerated set; one or several may be selected.
 */
public class ListBoxWidget extends SimpleDataWidget
{
	/**
	 * Null until setValues is called. The collection passed in is stored as is, so later changes
	 * to it show here.
	 */
	private Collection<Value> m_values;
	/**
	 * Single selection by default.
	 */
	private boolean m_multiSelect;

	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitListBox(this);
	}

	public Collection<Value> getValues()
	{
		return m_values;
	}

	public void setValues(Collection<Value> a_values)
	{
		m_values = a_values;
	}

	public boolean isMultiSelect()
	{
		return m_multiSelect;
	}

	public void setMultiSelect(boolean a_multiSelect)
	{
		m_multiSelect = a_multiSelect;
	}
}
