/*
 * Declares what a node with an ordered list of controls and groups must offer: adding, removing
 * and replacing children, asking their count, emptiness, areas and groups, and getting or setting
 * the node's orientation and group alignment.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.Collection;
import java.util.List;

/**
 * A node of the form object model that holds controls and groups in order.
 */
public interface IControlOrGroupContainer
{
	void add(ControlOrGroup a_controlOrGroup);

	void remove(ControlOrGroup a_controlOrGroup);

	void replace(ControlOrGroup a_this, ControlOrGroup a_withThat);

	List<ControlOrGroup> getControlOrGroups();

	int getChildCount();

	boolean isEmpty();

	boolean isArea();

	List<Group> getAreas();

	void setOrientation(ContainerOrientation a_orientation);

	ContainerOrientation getOrientation();

	boolean hasGroup();

	Collection<BaseGroup> getGroups();

	void setGroupAlignment(GroupAlignment a_alignment);

	GroupAlignment getGroupAlignment();
}
