package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A text field of several lines.
 */
public class TextAreaWidget extends SimpleDataWidget
{
	/**
	 * Double dispatch: the visitor receives this object as a text area.
	 */
	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitTextArea(this);
	}
}
