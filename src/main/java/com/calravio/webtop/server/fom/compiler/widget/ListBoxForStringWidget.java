package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A list box whose values are strings of the data source.
 */
public class ListBoxForStringWidget extends SimpleDataWidget
{
	/**
	 * Dispatches to the string variant, not to visitListBox.
	 */
	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitListBoxForString(this);
	}
}
