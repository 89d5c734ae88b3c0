/*
 * Holds a date field's browse-button flag, false until set, and hands the widget to a visitor's
 * visitDateField through acceptEditCompiler.
 */
package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A date field, with an optional browse button.
 */
public class DateWidget extends SimpleDataWidget
{
	private boolean m_showBrowseButton;

	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitDateField(this);
	}

	public boolean getShowBrowseButton()
	{
		return m_showBrowseButton;
	}

	public void setShowBrowseButton(boolean a_showBrowseButton)
	{
		m_showBrowseButton = a_showBrowseButton;
	}
}
