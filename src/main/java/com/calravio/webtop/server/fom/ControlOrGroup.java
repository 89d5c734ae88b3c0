package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Size;

import java.util.List;

import org.jdom.Element;

/**
 * A node of the form object model: a control or a group of them, with a label, an optional
 * position and size, a layout type and the columns it exposes to the layout.
 */
public abstract class ControlOrGroup
{
	/**
	 * The columns a control exposes: all of them, or only those of a child field behind (CFB) the
	 * control before it, whose first column (the label) and first separator are hidden so that it
	 * joins that control.
	 */
	public enum Columns
	{
		ALL, CFB
	}

	private String m_label;
	private Position m_position;
	private Size m_size;
	private LayoutType m_layoutType;
	/**
	 * ALL by default, so no column and no separator is hidden until exposeColumns(CFB) is called.
	 */
	private Columns m_columns = Columns.ALL;
	private IControlOrGroupContainer m_container;

	ControlOrGroup()
	{
	}

	/**
	 * Only the position is set here; the label, size and layout type stay null until their setters
	 * run.
	 */
	ControlOrGroup(Position a_position)
	{
		m_position = a_position;
	}

	public abstract boolean isContainer();

	/**
	 * Only groups can be physical (drawn) groups.
	 */
	public boolean isPhysicalGroup()
	{
		return false;
	}

	public void setLabel(String a_label)
	{
		m_label = a_label;
	}

	public String getLabel()
	{
		return m_label;
	}

	public boolean hasLabel()
	{
		return m_label != null;
	}

	public void setPosition(Position a_position)
	{
		m_position = a_position;
	}

	public boolean hasPosition()
	{
		return m_position != null;
	}

	/**
	 * Needs a position: call hasPosition first, because a null position throws
	 * NullPointerException here.
	 */
	public int getPositionX()
	{
		return m_position.getX();
	}

	public int getPositionY()
	{
		return m_position.getY();
	}

	public void setSize(Size a_size)
	{
		m_size = a_size;
	}

	public Size getSize()
	{
		return m_size;
	}

	public boolean hasSize()
	{
		return m_size != null;
	}

	public void setLayoutType(LayoutType a_layoutType)
	{
		m_layoutType = a_layoutType;
	}

	/**
	 * A null layout type counts as layouted and as not positioned.
	 */
	final LayoutType getLayoutType()
	{
		return m_layoutType;
	}

	/**
	 * @return true when the children of this group are placed by their own positions
	 */
	public boolean hasTypePositioned()
	{
		return m_layoutType == LayoutType.POSITIONED;
	}

	/**
	 * Command areas take no place in the layout; everything else does.
	 */
	public boolean isLayouted()
	{
		return m_layoutType != LayoutType.AREA;
	}

	public void exposeColumns(Columns a_columns)
	{
		m_columns = a_columns;
	}

	public boolean isColumnHidden(int a_column)
	{
		// Under CFB only column 0 is hidden; column 1 and later always stay visible.
		return m_columns == Columns.CFB && a_column == 0;
	}

	public boolean isColumnSeparatorHidden(int a_separator)
	{
		return m_columns == Columns.CFB && a_separator == 0;
	}

	/**
	 * Set by the container this node is added to.
	 */
	final void setContainer(IControlOrGroupContainer a_container)
	{
		m_container = a_container;
	}

	/**
	 * @return true when another node follows this one in its container
	 */
	public boolean hasNextInContainer()
	{
		if (m_container == null)
		{
			return false;
		}
		List<ControlOrGroup> siblings = m_container.getControlOrGroups();
		// indexOf matches by equals and takes the first equal sibling. A node that is not in the
		// list gives -1 and so false.
		int index = siblings.indexOf(this);
		// With 3 siblings, indices 0 and 1 give true and index 2 gives false.
		return index >= 0 && index < siblings.size() - 1;
	}

	/**
	 * An element named after the class, with the label, position ("x,y") and layout type as
	 * attributes and the size as a child.
	 */
	Element toXML()
	{
		// For a Group the element is named "Group"; a nested class keeps its "Outer$Inner" name.
		final Element element = new Element(Util.getShortClassname(getClass()));
		if (m_label != null)
		{
			element.setAttribute("LABEL", m_label);
		}
		if (hasPosition())
		{
			element.setAttribute("POSITION", getPositionX() + "," + getPositionY());
		}
		if (m_layoutType != null)
		{
			element.setAttribute("LAYOUT", m_layoutType.toString());
		}
		if (hasSize())
		{
			element.addContent(m_size.toXML(element));
		}
		return element;
	}
}
