/*
 * Top-level container of controls and groups that forwards adding, removing, replacing and queries
 * to a ControlOrGroupContainer created with this object as owner. Unlike BaseGroup, it runs no
 * positioning check on add, ignores the orientation and alignment setters, and reports itself as
 * never being an area. toXML writes an element named after the short class name, with a SIZE
 * attribute and each child's own XML in list order.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.Collection;
import java.util.List;

import org.jdom.Element;

/**
 * A group of controls
 *
 */
public class CommonControls implements IControlOrGroupContainer
{
	private final ControlOrGroupContainer m_controlOrGroupContainer = new ControlOrGroupContainer(this);
	
	/**
	 * No contract check runs here, so children are accepted whether or not they have a position.
	 */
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
        return m_controlOrGroupContainer==null? true : m_controlOrGroupContainer.isEmpty();
    }

    public boolean isArea()
    {
		return false;
	}

	public List<Group> getAreas()
	{
        return m_controlOrGroupContainer.getAreas();
	}

	/**
	 * The argument is discarded, so getOrientation keeps returning whatever the inner container
	 * holds.
	 */
	public void setOrientation(ContainerOrientation a_orientation)
	{
		//does nothing
	}

	public ContainerOrientation getOrientation()
	{
		return m_controlOrGroupContainer.getOrientation();
	}
    
	public boolean hasGroup()
	{
		return m_controlOrGroupContainer!=null && m_controlOrGroupContainer.hasGroup();
	}

	public Collection<BaseGroup> getGroups()
	{
		return m_controlOrGroupContainer==null? null: m_controlOrGroupContainer.getGroups();
	}

    Element toXML()
    {
        final Element element = new Element(Util.getShortClassname(getClass()));
        // SIZE is the direct child count; with no children it is 0 and no child elements follow.
        element.setAttribute("SIZE", new Integer(getChildCount()).toString());
        final List<ControlOrGroup> controlOrGroups = getControlOrGroups();
        for (final ControlOrGroup controlOrGroup : controlOrGroups)
        {
            element.addContent(controlOrGroup.toXML());
        }
        return element;
    }

	/**
	 * Always NONE, because setGroupAlignment below does not store anything.
	 */
	public GroupAlignment getGroupAlignment()
	{
		return GroupAlignment.NONE;
	}

	public void setGroupAlignment(GroupAlignment a_alignment)
	{
		//do nothing
	}
}
