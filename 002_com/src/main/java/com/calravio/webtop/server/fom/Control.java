package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.util.EnumeratedType;

import org.jdom.Element;

public abstract class Control extends ControlOrGroup
{
	
	public static class LabelPosition extends EnumeratedType
	{
		private LabelPosition(String a_constantName)
		{
			super(a_constantName);
		}

		public static final LabelPosition BEFORE = new LabelPosition("BEFORE");
		public static final LabelPosition BEFORERIGHT = new LabelPosition("BEFORERIGHT");
		public static final LabelPosition ABOVE = new LabelPosition("ABOVE");
		public static final LabelPosition AFTER = new LabelPosition("AFTER");

		public static final EnumeratedType.Info info = new EnumeratedType.Info(LabelPosition.class);
	}

	private int m_serialNumber;

	private String m_groupId;
	private int m_dependencyParent;
	private boolean m_childFieldBehind = false;
	private LabelPosition m_labelPosition = LabelPosition.BEFORE;
	private FieldAlignment m_fieldAlignment = FieldAlignment.NONE;
	private boolean m_rightAligned = false;
	private Control m_dependsOnControl;

	/**
	 * Constructor for persistence.
	 */
	public Control()
	{
	}
	
	/**
	 * A control is never a container itself.
	 * 
	 * @see com.calravio.webtop.server.fom.ControlOrGroup#isContainer()
	 */
	public boolean isContainer()
	{
		return false;
	}

	/**
	 * Constructor
	 * 
	 * @param a_pos
	 */
	public Control(Position a_pos)
	{
		super( a_pos);
	}
	
	
	public void setParentDependency (int a_parent)
	{
		m_dependencyParent = a_parent;
	}

	public int getParentDependency ()
	{
		return m_dependencyParent;
	}
	
	public final Control getDependsOnControl()
	{
		return m_dependsOnControl;
	}
	
	public void setDependsOnControl(Control a_control)
	{
		m_dependsOnControl = a_control;
	}

	public void setLabelPosition (LabelPosition a_position)
	{
		// Null resets the position to BEFORE rather than leaving it unset.
		if (a_position == null)
		{
			m_labelPosition = LabelPosition.BEFORE;
		}
		else
		{
			m_labelPosition = a_position;
		}
	}
	
	/**
	 * Empty or null text falls back to BEFORE; other text is upper-cased before lookup, so "above"
	 * selects ABOVE.
	 */
	public void setLabelPosition (String a_position)
	{
		LabelPosition pos = null;

		if (a_position != null && ! "".equals(a_position))
		{
			// The lookup result is cast, so the text must name one of the LabelPosition constants.
			pos = (LabelPosition)LabelPosition.info.value(a_position.toUpperCase());
		}

		setLabelPosition(pos);
	}
	
	public LabelPosition getLabelPosition()
	{
		return m_labelPosition;
	}

	final public String getGroupId()
	{
		return m_groupId;
	}

	public boolean hasGroupId()
	{
		return m_groupId != null;
	}
	
	final public void setGroupId(String a_groupId)
	{
		m_groupId = a_groupId;
	}

		
	/**
	 * 
	 * Adds specific field control data to the produced xml. Also adds the right_aligned and labelposition elements to the
	 * xml produced
	 * 
	 * @return the xml element of this control
	 */
	Element toXML()
	{
		Element element = super.toXML();
		element.addContent(new Element("childfieldbehind").setText(new Boolean(getChildFieldBehind()).toString()));
		element.addContent(new Element("parent_dependency").setText(String.valueOf(getParentDependency())));
		// The group id may be null when none was set.
		element.addContent(new Element("groupid").setText(getGroupId()));
		// Written in lower case, while the constants and lookup use upper case.
		element.addContent(new Element("labelposition").setText(getLabelPosition().toString().toLowerCase()));
		element.addContent(new Element("right_aligned").setText(new Boolean(isRightAligned()).toString()));
		
		return element;
	}

	public void setChildFieldBehind()
	{
		m_childFieldBehind = true;
	}

	public boolean getChildFieldBehind()
	{
		return m_childFieldBehind;
	}
	
	public void setFieldAlignment(FieldAlignment a_fieldAlignment)
	{
		// A null alignment is ignored and the previous value kept, so the field is never null.
		if (a_fieldAlignment != null) m_fieldAlignment = a_fieldAlignment;
	}

	public FieldAlignment getFieldAlignment()
	{
		return m_fieldAlignment;
	}

	public String getFieldAlignmentString()
	{
		return m_fieldAlignment.toString();
	}

	public boolean isFieldAlignmentDefault()
	{
		// NONE and LEFT both count as the default alignment.
		return m_fieldAlignment.equals(FieldAlignment.NONE) || m_fieldAlignment.equals(FieldAlignment.LEFT);
	}
	
	public void setRightAligned(boolean rightAligned)
	{
		m_rightAligned = rightAligned;
	}

	public boolean isRightAligned()
	{
		return m_rightAligned;
	}

	public int getWidth()
	{
		
		// Width and height come from the size held by the superclass.
		return getSize().getWidth();
	}

	public int getHeight()
	{
		
		return getSize().getHeight();
	}

	public int getSerialNumber()
	{
		return m_serialNumber;
	}

	public void setSerialNumber(int a_serialNumber)
	{
		m_serialNumber = a_serialNumber;
	}
}
