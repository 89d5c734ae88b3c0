/*
 * Adds menu data to a base command: a sequence number, a shortcut key, a flag to show the command
 * as a button as well, and a trailing separator. toXML writes these as attributes onto the element
 * built by the base class, and accept sends visitors to visitMenuCommand.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

/**
 * A command of a menu or command area, which may also be shown as a button.
 */
public class MenuCommand extends BaseCommand
{
	private int m_seqNo;
	private boolean m_alwaysShowAsButton;
	private String m_shortcutKey;
	private boolean m_separator;

	public MenuCommand(String a_actionID, boolean a_showOnDetails)
	{
		super(a_actionID, a_showOnDetails);
	}

	public MenuCommand(String a_actionID, Position a_position)
	{
		super(a_actionID, a_position);
	}

	public void accept(IButtonVisitor a_visitor)
	{
		a_visitor.visitMenuCommand(this);
	}

	public int getSeqNo()
	{
		return m_seqNo;
	}

	public void setSeqNo(int a_seqNo)
	{
		m_seqNo = a_seqNo;
	}

	public void setAlwaysShowAsButton(boolean a_alwaysShowAsButton)
	{
		m_alwaysShowAsButton = a_alwaysShowAsButton;
	}

	public void setShortcutKey(String a_shortcutKey)
	{
		m_shortcutKey = a_shortcutKey;
	}

	/**
	 * A separator follows this command.
	 */
	public void addSeparator()
	{
		m_separator = true;
	}

	Element toXML()
	{
		final Element element = super.toXML();
		// SEQNO is always written, as 0 when never set; the other three attributes appear only
		// when set, so their absence means false or no shortcut.
		element.setAttribute("SEQNO", String.valueOf(m_seqNo));
		if (m_alwaysShowAsButton)
		{
			element.setAttribute("ALWAYS_BUTTON", "true");
		}
		if (m_shortcutKey != null)
		{
			element.setAttribute("SHORTCUT", m_shortcutKey);
		}
		if (m_separator)
		{
			element.setAttribute("SEPARATOR", "true");
		}
		return element;
	}
}
