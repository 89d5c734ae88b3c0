package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.Collection;
import java.util.List;

import org.jdom.Element;

public class CommonControls implements IControlOrGroupContainer
{

	private final ControlOrGroupContainer m_controlOrGroupContainer = new ControlOrGroupContainer(this);

	public CommonControls()
	{
	}

	public void add(ControlOrGroup a_controlOrGroup)
	{
		m_controlOrGroupContainer.add(a_controlOrGroup);
	}
	
	public void remove(ControlOrGroup a_controlOrGroup)
		{
			m_controlOrGroupContainer.remove(a_controlOrGroup);
		}
	
	public void replace(ControlOrGroup a_this, ControlOrGroup a_withThat)
	{
		m_controlOrGroupContainer.replace(a_this, a_withThat);
	}

	public List<ControlOrGroup> getControlOrGroups()
	{

		return m_controlOrGroupContainer.getControlOrGroups();
	}

	public int getChildCount()
	{

		return m_controlOrGroupContainer.size();
	}

	public boolean isEmpty()
	{
		return m_controlOrGroupContainer == null || m_controlOrGroupContainer.isEmpty();
	}
	
	/**
	 * Always false; common controls are never treated as an area.
	 */
	public boolean isArea()
	{
		return false; // unsupported
	}

	public List<Group> getAreas()
	{
		return m_controlOrGroupContainer.getAreas();
	}
	
	/**
	 * Deliberately ignores the call, so the orientation stays whatever the container reports.
	 */
	public void setOrientation(ContainerOrientation a_orientation)
	{
		// orientation cannot be changed for CommonControls
	}

	public ContainerOrientation getOrientation()
	{
		return m_controlOrGroupContainer.getOrientation();
	}

	public boolean hasGroup()
	{
		return m_controlOrGroupContainer != null && m_controlOrGroupContainer.hasGroup();
	}

	public Collection<BaseGroup> getGroups()
	{
		return m_controlOrGroupContainer == null ? null : m_controlOrGroupContainer.getGroups();
	}
	
	Element toXML()
	{
		// The element is named after the class and records the child count before the children
		// themselves.
		Element element = new Element(Util.getShortClassname(getClass()));

		element.setAttribute("SIZE", new Integer(getChildCount()).toString());

		List<ControlOrGroup> controlOrGroups = getControlOrGroups();
		for (ControlOrGroup controlOrGroup : controlOrGroups)
		{
			element.addContent(controlOrGroup.toXML());
		}

		return element;
	}



	public GroupAlignment getGroupAlignment()
	{
		return GroupAlignment.NONE;
	}
	
	/**
	 * Has no effect; getGroupAlignment always returns NONE.
	 */
	public void setGroupAlignment(GroupAlignment a_alignment)
	{
		// not valid for CommonControls
	}
}
