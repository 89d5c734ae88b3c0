/*
 * A labelled group that carries an action id, a synchronized menu bar flag and a separator mark,
 * and adds the id and separator to the group's own XML element.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

public class CommandGroup extends Group
{
	private final String m_actionId;

	private final boolean m_showOnSyncronizedMenuBar;

	private boolean m_separator;

	public CommandGroup(String a_label, String a_actionId, boolean a_showOnSyncronizedMenuBar)
	{
		setLabel(a_label);
		m_actionId = a_actionId;
		m_showOnSyncronizedMenuBar = a_showOnSyncronizedMenuBar;
	}

	public CommandGroup(String a_label, String a_actionId, Position a_position)
	{
		super(a_position);
		setLabel(a_label);
		m_actionId = a_actionId;
		// A group built with a position is always shown on the synchronized menu bar.
		m_showOnSyncronizedMenuBar = true;
	}

	public void accept(IControlOrGroupVisitor a_formVisitor)
	{
		a_formVisitor.visitCommandGroup(this);
	}

	public String getActionId()
	{
		return m_actionId;
	}

	/**
	 * The mark can be set but never cleared again.
	 */
	public void addSeparator()
	{
		m_separator = true;
	}

	public boolean hasSeparator()
	{
		return m_separator;
	}

	Element toXML()
	{
		Element retValue = super.toXML();
		// With a null action id, ACTION_ID is left off the element.
		if (m_actionId != null)
		{
			retValue.setAttribute("ACTION_ID", m_actionId);
		}
		// SEPARATOR is written only after addSeparator; the value false is never written.
		if (m_separator)
		{
			retValue.setAttribute("SEPARATOR", "true");
		}
		return retValue;
	}

	public final boolean isShowOnSyncronizedMenuBar()
	{
		return m_showOnSyncronizedMenuBar;
	}
}
