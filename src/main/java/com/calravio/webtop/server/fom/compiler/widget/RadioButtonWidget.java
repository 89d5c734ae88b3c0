package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.Value;

/**
 * One radio button, standing for one value of an enumerated set.
 */
public class RadioButtonWidget extends SimpleDataWidget
{
	/**
	 * Null until setValue is called. It holds the value this button selects.
	 */
	private Value m_value;

	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitRadioButton(this);
	}

	public Value getValue()
	{
		return m_value;
	}

	public void setValue(Value a_value)
	{
		m_value = a_value;
	}
}
