package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.util.EnumeratedType;

import org.jdom.Element;

/**
 * A control without controls as children
 */
public abstract class Control
		extends ControlOrGroup
{
    /**
     * Type-safe label positions looked up by constant name via info.
     */
    public static class LabelPosition
            extends EnumeratedType
    {
        public static final LabelPosition BEFORE = new LabelPosition("BEFORE");
        public static final LabelPosition BEFORERIGHT = new LabelPosition("BEFORERIGHT");
        public static final LabelPosition ABOVE = new LabelPosition("ABOVE");
        public static final LabelPosition AFTER = new LabelPosition("AFTER");

        public static final EnumeratedType.Info info = new EnumeratedType.Info(LabelPosition.class);

        private LabelPosition(String a_constantName)
        {
            super(a_constantName);
        }
    }

	private int m_serialNumber;
	private String m_groupId;
	private int m_dependencyParent;
	private boolean m_childFieldBehind = false;
    private LabelPosition m_labelPosition = LabelPosition.BEFORE;
    private FieldAlignment m_fieldAlignment = FieldAlignment.NONE;
    private boolean m_rightAligned = false;

    private Control m_dependsOnControl;

	public Control()
	{
	}

	public Control(Position a_position)
	{
		super(a_position);
	}

	public boolean isContainer()
	{
		return false;
	}

	/**
	 * Set the parent field index this field depends on.
	 *
	 */
	public void setParentDependency(int a_parent)
	{
		m_dependencyParent = a_parent;
	}

	/**
	 * Get the index of parent field this field depends on.
	 *
	 */
	public int getParentDependency()
	{
		return m_dependencyParent;
	}

	/**
	 * Returns the control on which this control depends.
	 */
	public final Control getDependsOnControl()
	{
		return m_dependsOnControl;
	}

	/**
	 * Sets the control on which this control depends.
	 */
	public void setDependsOnControl(Control a_control)
	{
		m_dependsOnControl = a_control;
	}

    /**
     * default is LabelPosition.BEFORE
     */
    public void setLabelPosition(LabelPosition lp)
    {
    	// Null resets to the default BEFORE instead of clearing the position, so getLabelPosition
    	// never returns null.
    	if (lp == null)
        {
        	m_labelPosition = LabelPosition.BEFORE;
        }
        else
        {
        	m_labelPosition = lp;
        }
    }

	/**
	 * Sets the labelposition on the component.
	 *
	 */
	public void setLabelPosition(String a_position)
	{
		LabelPosition lp = null;
		// Null and empty strings fall back to BEFORE; other input is upper-cased, so "above"
		// matches ABOVE.
		if(a_position!=null && !"".equals(a_position))
		{
			lp = (LabelPosition) LabelPosition.info.value(a_position.toUpperCase());
		}
		setLabelPosition(lp);
	}

	/**
	 * default is 'before'
	 */
	public LabelPosition getLabelPosition()
	{
		return m_labelPosition;
	}

	public final String getGroupId()
	{
		return m_groupId;
	}

	public boolean hasGroupId()
	{
		return (m_groupId != null);
	}

	public final void setGroupId(String a_groupId_)
	{
		m_groupId = a_groupId_;
	}

	Element toXML()
	{
        final Element element = super.toXML();
		element.addContent(new Element("childfieldbehind").setText(Boolean.valueOf(getChildFieldBehind()).toString()));
		element.addContent(new Element("parent_dependency").setText(String.valueOf(getParentDependency())));
		// The groupid element is written even when no group id is set.
		element.addContent(new Element("groupid").setText(getGroupId()));
		// Written in lower case, matching the case-insensitive setter.
		element.addContent(new Element("labelposition").setText(getLabelPosition().toString().toLowerCase()));
        element.addContent(new Element("right_aligned").setText(Boolean.valueOf(isRightAligned()).toString()));
		return element;
	}

    /**
     * Marks this control as having a child field behind it.
     * 
     */
    public void setChildFieldBehind()
	{
		m_childFieldBehind = true;
	}

    /**
     * Marks or unmarks this control as having a child field behind it.
     */
    public void setChildFieldBehind(boolean a_childFieldBehind)
	{
		m_childFieldBehind = a_childFieldBehind;
	}

	public boolean getChildFieldBehind()
	{
		return m_childFieldBehind;
	}

    /**
     * Sets the field alignment of this field.
     * null leaves the current alignment unchanged.
     */
    public void setFieldAlignment(FieldAlignment a_fieldAlignment_)
	{
		// Null is ignored, so m_fieldAlignment always holds a value and the string and default
		// checks below cannot hit null.
		if (a_fieldAlignment_ != null)
        {
			m_fieldAlignment = a_fieldAlignment_;
        }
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
        // Both NONE and LEFT count as the default alignment.
        return m_fieldAlignment.equals(FieldAlignment.NONE) || m_fieldAlignment.equals(FieldAlignment.LEFT);
    }

    public void setRightAligned(boolean isRightAligned_)
    {
        m_rightAligned = isRightAligned_;
    }

    public boolean isRightAligned()
    {
        return m_rightAligned;
    }

    /**
     * Returns the width of this Control.
     *
     */
    public int getWidth()
    {
        // Delegates to the size from ControlOrGroup; no null check is made here.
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

	public void setSerialNumber(int a_number)
	{
		m_serialNumber = a_number;
	}
}
