package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.lang.Contract;

import java.util.Collection;
import java.util.List;

public abstract class BaseGroup extends ControlOrGroup implements IControlOrGroupContainer
{

	private final ControlOrGroupContainer m_controlOrGroupContainer = new ControlOrGroupContainer(this);
	private int m_childrenPerRow;
	
	BaseGroup()
		{
		}
	
	public abstract boolean isArea();

	public abstract void accept(IControlOrGroupVisitor a_visitor);

	public abstract boolean isPhysicalGroup();

	public void add(ControlOrGroup a_controlOrGroup)
	{
		// @precondition
		Contract.require(!Contract.isOff() && a_controlOrGroup.hasPosition() != (hasTypePositioned() && a_controlOrGroup.isLayouted()) ? "within a positioned Group every layouted control must be positioned" : null);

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

	final ControlOrGroupContainer getControlOrGroupContainer()
	{

		return m_controlOrGroupContainer;
	}

	public List<ControlOrGroup> getControlOrGroups()
	{

		return m_controlOrGroupContainer.getControlOrGroups();
	}

	public boolean isEmpty()
	{

		return m_controlOrGroupContainer == null || m_controlOrGroupContainer.isEmpty();
	}

	public int getChildCount()
	{

		return m_controlOrGroupContainer.size();
	}

	public boolean hasGroup()
	{

		return m_controlOrGroupContainer != null && m_controlOrGroupContainer.hasGroup();
	}

	public Collection<BaseGroup> getGroups()
	{

		// Returns null only if the container is missing; callers should be ready for that.
		return m_controlOrGroupContainer == null ? null : m_controlOrGroupContainer.getGroups();
	}
	
	public void setOrientation(ContainerOrientation a_orientation)
	{
		m_controlOrGroupContainer.setOrientation(a_orientation);
	}

	public ContainerOrientation getOrientation()
	{
		return m_controlOrGroupContainer.getOrientation();
	}


	public List<Group> getAreas()
	{
		return m_controlOrGroupContainer.getAreas();
	}

	/**
	 * Set the children per row number
	 * @param a_childrenPerRow
	 */
	public void setChildrenPerRow(int a_childrenPerRow) 
	{
		m_childrenPerRow=a_childrenPerRow;
		setContainerOrientation(a_childrenPerRow);
	}
	

	/**
	 * Only -1 and values above 1 change the orientation; 0 and 1 leave the current one as it is.
	 */
	void setContainerOrientation(int a_childrenPerRow) {
		if (a_childrenPerRow==-1)
		{
			setOrientation(ContainerOrientation.SINGLE_ROW);
		}
		else if (a_childrenPerRow>1)
		{
			setOrientation(ContainerOrientation.MULTI_ROW_AND_COLUMN);			
		}
	}
	
	/**
	 * get the actual children per row; -1 means all children in one row
	 * @return actual number of children per row
	 */
	public int getActualChildrenPerRow() {
		// With -1 the count follows the current number of children, e.g. 5 children give 5 per
		// row.
		if(m_childrenPerRow == -1)
		{
			return getChildCount();
		}
		else
		{
			return m_childrenPerRow;
		}
	}
	/**
	 * return the childrenPerRow number
	 * @return childrenPerRow number
	 */
	public int getChildrenPerRow() {
		
		return m_childrenPerRow;
	}
	
}
