/*
 * Keeps the ordered children of one owner node together with the owner's orientation. When add or
 * replace puts a child in the list, it is handed the owner as its container, so
 * ControlOrGroup.hasNextInContainer can find its siblings through the owner's getControlOrGroups.
 * getGroups and getAreas filter the list by type.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered children of a container, and its orientation. Each child added learns its owner.
 */
class ControlOrGroupContainer
{
	private final IControlOrGroupContainer m_owner;
	private final List<ControlOrGroup> m_controlOrGroups = new ArrayList<ControlOrGroup>();
	/**
	 * Single column until setOrientation is called.
	 */
	private ContainerOrientation m_orientation = ContainerOrientation.SINGLE_COLUMN;

	ControlOrGroupContainer(IControlOrGroupContainer a_owner)
	{
		m_owner = a_owner;
	}

	void add(ControlOrGroup a_controlOrGroup)
	{
		m_controlOrGroups.add(a_controlOrGroup);
		a_controlOrGroup.setContainer(m_owner);
	}

	void remove(ControlOrGroup a_controlOrGroup)
	{
		m_controlOrGroups.remove(a_controlOrGroup);
	}

	/**
	 * Puts a_withThat in the place of a_this; nothing happens when a_this is not a child.
	 */
	void replace(ControlOrGroup a_this, ControlOrGroup a_withThat)
	{
		// indexOf matches by equals, so only the first match is replaced, and the new child takes
		// its index, keeping the order.
		int index = m_controlOrGroups.indexOf(a_this);
		if (index >= 0)
		{
			m_controlOrGroups.set(index, a_withThat);
			a_withThat.setContainer(m_owner);
		}
	}

	/**
	 * Returns the list itself rather than a copy; a child added through it is never given its
	 * container.
	 */
	List<ControlOrGroup> getControlOrGroups()
	{
		return m_controlOrGroups;
	}

	int size()
	{
		return m_controlOrGroups.size();
	}

	boolean isEmpty()
	{
		return m_controlOrGroups.isEmpty();
	}

	boolean hasGroup()
	{
		return !getGroups().isEmpty();
	}

	/**
	 * Builds a new list on each call, keeping the order; for children [Edit, Group, Edit] it
	 * yields [Group].
	 */
	List<BaseGroup> getGroups()
	{
		List<BaseGroup> groups = new ArrayList<BaseGroup>();
		for (ControlOrGroup controlOrGroup : m_controlOrGroups)
		{
			if (controlOrGroup instanceof BaseGroup)
			{
				groups.add((BaseGroup) controlOrGroup);
			}
		}
		return groups;
	}

	/**
	 * @return the child groups that are command areas
	 */
	List<Group> getAreas()
	{
		// Narrower than getGroups: only Group instances whose isArea is true count.
		List<Group> areas = new ArrayList<Group>();
		for (ControlOrGroup controlOrGroup : m_controlOrGroups)
		{
			if (controlOrGroup instanceof Group && ((Group) controlOrGroup).isArea())
			{
				areas.add((Group) controlOrGroup);
			}
		}
		return areas;
	}

	void setOrientation(ContainerOrientation a_orientation)
	{
		m_orientation = a_orientation;
	}

	ContainerOrientation getOrientation()
	{
		return m_orientation;
	}
}
