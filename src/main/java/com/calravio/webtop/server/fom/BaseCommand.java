/*
 * Abstract base for command controls: it holds an action ID fixed at construction, a flag for
 * showing the button on the detail view, an optional bind object and an array of labels. The bind
 * object and the labels feed toXML, which extends the parent's element with ACTION_ID and, only
 * when present, BINDOBJECT and the first label. Subclasses supply accept for button visitors.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

/**
 * A generic Command
 *
 */
public abstract class BaseCommand
		extends Control implements IMultiLabelControl
{
    private final String m_actionID;

    /**
     * whether the control can be shown on the detail view
     * 
     */
    private final boolean m_showButtonInDetails;

    // defines the datasource which the command can handle
    private ControlOrGroup m_bindObject;

    private String[] m_labels;

    /**
     * Leaves the action ID null and shows the button on the detail view; no contract check runs on
     * this path.
     */
    BaseCommand()
    {
		m_actionID = null;
        m_showButtonInDetails = true;
    }

    BaseCommand(String a_actionID,
    			boolean a_showButtonInDetails)
    {
        // The message is passed only when contracts are not switched off and the ID is null; in
        // every other case null is passed.
        Contract.require(!Contract.isOff() && a_actionID==null? "For a command the actionID must always been set": null);
        m_showButtonInDetails = a_showButtonInDetails;
		m_actionID = a_actionID;
    }

	BaseCommand(String a_actionID,
				Position a_position)
	{
		super(a_position);
        Contract.require(!Contract.isOff() && a_actionID==null? "For a command the actionID must always been set": null);
		m_actionID = a_actionID;
		m_showButtonInDetails = true;
	}

    abstract public void accept(final IButtonVisitor a_visitor);

    public String getActionID()
    {
        return m_actionID;
    }

    public ControlOrGroup getBindObject()
    {
        return m_bindObject;
    }

    public void setBindObject(final ControlOrGroup a_bindObject)
    {
        m_bindObject = a_bindObject;
    }

    public String getBindObjectId()
    {
		// A bind object that does not implement IDataSourceRef yields null, the same as having no
		// bind object.
		if(hasBindObject())
			return ((IDataSourceRef)m_bindObject).getDataSource().getId();
        return null;
    }

    public boolean hasBindObject()
    {
		return m_bindObject!=null && m_bindObject instanceof IDataSourceRef;
    }

    public String[] getLabels()
    {
        return m_labels;
    }

    public void setLabels(String[] a_labels)
    {
        // The given array is stored and its entries are then replaced in place, so the caller's
        // array also holds the converted strings.
        m_labels = a_labels;
        if (m_labels != null)
        {
            for (int i = 0; i < m_labels.length; ++i)
            {
                m_labels[i] = LineFeed.convert(m_labels[i]);
            }
        }
    }

    public boolean hasLabels()
    {
        return (m_labels != null && m_labels.length > 0);
    }

    public void resetLabels()
    {
        m_labels = null;
    }

    public boolean hasLabel()
    {
        return hasLabels();
    }

    public String getLabel()
    {
    	if(hasLabel())
    	{
            // Only the first label is returned; an empty array gives null because hasLabel is then
            // false.
            return m_labels[0];
    	}
    	return null;
    }

    Element toXML()
    {
        final Element element = super.toXML();
        element.addContent(new Element("ACTION_ID").setText(getActionID()));
        if (hasBindObject())
        {
            element.addContent(new Element("BINDOBJECT").setText(getBindObjectId()));
        }
        if (hasLabel())
        {
            element.addContent(new Element("LABEL").setText(getLabel()));
        }
        return element;
    }

    public final boolean isShowOnDetails()
    {
        return m_showButtonInDetails;
    }
}
