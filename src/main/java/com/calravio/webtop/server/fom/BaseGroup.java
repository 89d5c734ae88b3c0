package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.lang.Contract;

import java.util.Collection;
import java.util.List;

/**
 * A generic Group
 *
 */
public abstract class BaseGroup
		extends ControlOrGroup
		implements IControlOrGroupContainer
{
    private final ControlOrGroupContainer m_controlOrGroupContainer = new ControlOrGroupContainer(this);
    private int m_childrenPerRow;
    
    BaseGroup()
    {
    }
    
    public void add(ControlOrGroup a_controlOrGroup)
    {
		// While contracts are on, a child must carry a position exactly when this group is
		// positioned and the child is layouted.
		Contract.require(!Contract.isOff() && a_controlOrGroup.hasPosition()!=(hasTypePositioned() && a_controlOrGroup.isLayouted())? "within a positioned Group every layouted control must be positioned": null);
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
		// The field is final and initialised at construction, so this null test never fires; an
		// empty container reports true.
		return m_controlOrGroupContainer==null? true : m_controlOrGroupContainer.isEmpty();
	}

	public int getChildCount()
	{
		return m_controlOrGroupContainer.size();
	}

	public boolean hasGroup()
	{
		return m_controlOrGroupContainer!=null && m_controlOrGroupContainer.hasGroup();
	}

	public Collection<BaseGroup> getGroups()
	{
		// Returns null only if the container were missing, which the final initialiser rules out.
		return m_controlOrGroupContainer==null? null: m_controlOrGroupContainer.getGroups();
	}

	public void setOrientation(ContainerOrientation a_orientation)
	{
		m_controlOrGroupContainer.setOrientation(a_orientation);
	}

	public ContainerOrientation getOrientation()
	{
		return m_controlOrGroupContainer.getOrientation();
	}
	
	abstract public void accept(final IControlOrGroupVisitor a_visitor);

	abstract public boolean isArea();

	abstract public boolean isPhysicalGroup();

	public List<Group> getAreas()
	{
        return m_controlOrGroupContainer.getAreas();
	}
	
	/**
	 * Sets the number of children per row
	 * and adjusts the orientation accordingly.
	 */
	public void setChildrenPerRow(int a_childrenPerRow)
	{
		// The raw value is kept even when it leaves the orientation unchanged, and
		// getActualChildrenPerRow reads it later.
		m_childrenPerRow = a_childrenPerRow;
		
		setContainerOrientation(a_childrenPerRow);
	}
	
	/**
	 * Sets the orientation for single row and multirow groups.
	 *
	 */
	void setContainerOrientation(int a_childrenPerRow)
	{
		// -1 selects a single row and values above 1 a grid; 0 and 1 leave the current orientation
		// as it is.
		if(a_childrenPerRow==-1)
		{
			//this means single row
			setOrientation(ContainerOrientation.SINGLE_ROW);
		}
		else if(a_childrenPerRow > 1) //a value of 0 means single column so don't set anything
		{
			setOrientation(ContainerOrientation.MULTI_ROW_AND_COLUMN);
		}
	}

	
	/**
	 * Returns the max # of children
	 * per-row to be displayed. For single
	 * rows, this will be equal to the # of 
	 * children. Otherwise, it will equal
	 * the configured children per row.
	 */
	public int getActualChildrenPerRow()
	{
		// With -1 the row holds every child, so a group of 5 children reports 5; any other value,
		// 0 included, is returned unchanged.
		return m_childrenPerRow == -1 ? getChildCount() : m_childrenPerRow;	
	}
	
	/**
	 * Just returns the field directly.
	 */
	public int getChildrenPerRow()
	{
		return m_childrenPerRow;
	}
}
