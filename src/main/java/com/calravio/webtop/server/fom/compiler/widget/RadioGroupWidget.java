package com.calravio.webtop.server.fom.compiler.widget;

/**
 * The group of the radio buttons of one field.
 */
public class RadioGroupWidget extends SimpleDataWidget
{
	/**
	 * Dispatches to visitRadioGroup, not to visitRadioButton.
	 */
	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitRadioGroup(this);
	}
}
