/*
 * Carries an edit field's display flags (browse button, password, label and numeric) and hands the
 * widget to a visitor's visitEditField through acceptEditCompiler, so the visitor can read these
 * flags back through the getters.
 */
package com.calravio.webtop.server.fom.compiler.widget;

/**
 * An edit field, shown as a field, a password field or a label.
 */
public class EditWidget extends SimpleDataWidget
{
	/**
	 * Each of the four flags starts false and is set independently; the setters only store the
	 * value they are given.
	 */
	private boolean m_showBrowseButton;
	private boolean m_showAsPassword;
	private boolean m_showAsLabel;
	private boolean m_numeric;

	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitEditField(this);
	}

	public boolean getShowBrowseButton()
	{
		return m_showBrowseButton;
	}

	public void setShowBrowseButton(boolean a_showBrowseButton)
	{
		m_showBrowseButton = a_showBrowseButton;
	}

	public boolean getShowAsPassword()
	{
		return m_showAsPassword;
	}

	public void setShowAsPassword(boolean a_showAsPassword)
	{
		m_showAsPassword = a_showAsPassword;
	}

	public boolean getShowAsLabel()
	{
		return m_showAsLabel;
	}

	public void setShowAsLabel(boolean a_showAsLabel)
	{
		m_showAsLabel = a_showAsLabel;
	}

	public boolean isNumeric()
	{
		return m_numeric;
	}

	public void setNumeric(boolean a_numeric)
	{
		m_numeric = a_numeric;
	}
}
