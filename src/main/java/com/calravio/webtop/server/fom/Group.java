package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

/**
 * A group of controls: a plain or boxed group, a set of tabs, or a command area.
 */
public class Group extends BaseGroup
{
	private String m_id;
	private boolean m_showAsTabs;
	private boolean m_boxed;
	/**
	 * NONE by default, so getGroupAlignment returns null only if null is set explicitly.
	 */
	private GroupAlignment m_groupAlignment = GroupAlignment.NONE;

	public Group()
	{
	}

	public Group(Position a_position)
	{
		setPosition(a_position);
	}

	public boolean isContainer()
	{
		return true;
	}

	public void accept(IControlOrGroupVisitor a_visitor)
	{
		a_visitor.visitGroup(this);
	}

	public boolean isArea()
	{
		// A command area is exactly the case where isLayouted returns false.
		return getLayoutType() == LayoutType.AREA;
	}

	/**
	 * A group is drawn when it has a box.
	 */
	public boolean isPhysicalGroup()
	{
		return isBoxed();
	}

	public String getId()
	{
		return m_id;
	}

	public void setId(String a_id)
	{
		m_id = a_id;
	}

	public boolean getShowAsTabs()
	{
		return m_showAsTabs;
	}

	public void setShowAsTabs(boolean a_showAsTabs)
	{
		m_showAsTabs = a_showAsTabs;
	}

	public boolean isBoxed()
	{
		return m_boxed;
	}

	public void setBoxed(boolean a_boxed)
	{
		m_boxed = a_boxed;
	}

	/**
	 * No builder call gives a group a checkbox field.
	 */
	public String getCheckboxField()
	{
		return null;
	}

	/**
	 * @return true when the group holds a dashboard button
	 */
	public boolean isDashboardGroup()
	{
		// Only direct children are checked; a dashboard button inside a subgroup does not count.
		for (ControlOrGroup controlOrGroup : getControlOrGroups())
		{
			if (controlOrGroup instanceof DashboardButton)
			{
				return true;
			}
		}
		return false;
	}

	public GroupAlignment getGroupAlignment()
	{
		return m_groupAlignment;
	}

	public void setGroupAlignment(GroupAlignment a_alignment)
	{
		m_groupAlignment = a_alignment;
	}

	Element toXML()
	{
		// Alignment is not written. TABS and BOXED appear only when true, so a missing attribute
		// means false.
		final Element element = super.toXML();
		if (m_id != null)
		{
			element.setAttribute("ID", m_id);
		}
		if (m_showAsTabs)
		{
			element.setAttribute("TABS", "true");
		}
		if (m_boxed)
		{
			element.setAttribute("BOXED", "true");
		}
		// Children are written in container order, each recursing through its own toXML.
		for (final ControlOrGroup controlOrGroup : getControlOrGroups())
		{
			element.addContent(controlOrGroup.toXML());
		}
		return element;
	}
}
