/*
 * Wraps a FOM Control and forwards its settings to it: whether a child field comes behind, the
 * parent dependency, the control it depends on, the field alignment and the label. It also keeps
 * the container it was created in. Its creadd methods each build a new WFControlCreator around
 * this control and delegate to it. The overloads without a data source pass null.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * Base of the controls that are shown. Controls created through one of them are added to the same
 * container, after it.
 */
abstract class WFVisibleControl extends WFBaseControl implements IWFControlFactory
{
    /**
     * The same container that is passed to the superclass. getContainer returns it, unlike
     * WFContainer, whose container is the wrapped group itself.
     */
    private final IControlOrGroupContainer m_container;

    WFVisibleControl(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup)
    {
        super(a_container, a_controlOrGroup);
        m_container = a_container;
    }

    IControlOrGroupContainer getContainer()
    {
        return m_container;
    }

    private Control getControl()
    {
        // Every setter below goes through this cast, so the wrapped ControlOrGroup must be a
        // Control.
        return (Control) getControlOrGroup();
    }

    public boolean childFieldBehind()
    {
        return getControl().getChildFieldBehind();
    }

    public void setChildFieldBehind(boolean a_childFieldBehind)
    {
        getControl().setChildFieldBehind(a_childFieldBehind);
    }

    public void setParentDependency(int a_parent)
    {
        getControl().setParentDependency(a_parent);
    }

    public void setDependsOn(WFEdit a_wfEdit)
    {
        // The dependency is recorded on the FOM control wrapped by the edit, not on the WFEdit
        // wrapper.
        getControl().setDependsOnControl((Control) a_wfEdit.getControlOrGroup());
    }

    /**
     * @return the FOM alignment of the same name, or null for null
     */
    FieldAlignment getFOMFieldAlignment(WFFieldAlignment a_fieldAlignment)
    {
        // The lookup goes by constant name: the WF alignment's toString is looked up in
        // FieldAlignment.info. A null argument gives null without any lookup, so
        // setAlignment(null) passes null on to the control.
        return a_fieldAlignment == null ? null : (FieldAlignment) FieldAlignment.info.value(a_fieldAlignment.toString());
    }

    public void setAlignment(WFFieldAlignment a_fieldAlignment)
    {
        getControl().setFieldAlignment(getFOMFieldAlignment(a_fieldAlignment));
    }

    public void setLabel(String a_label)
    {
        getControlOrGroup().setLabel(a_label);
    }

    public WFLine creaddWFLine(String a_text, WFSize a_size, WFPosition a_position, boolean a_vertical)
    {
        // The new line is created through a creator built around this control, not around its
        // container.
        return new WFControlCreator(this).creaddWFLine(a_text, a_size, a_position, a_vertical);
    }

    public WFLabel creaddWFLabel(String a_text, WFSize a_size, WFPosition a_position)
    {
        return new WFControlCreator(this).creaddWFLabel(a_text, a_size, a_position);
    }

    public WFLabel creaddWFLabel(String a_text)
    {
        return new WFControlCreator(this).creaddWFLabel(a_text);
    }

    public WFButton creaddWFButton(String[] a_labels, String an_actionId)
    {
        return new WFControlCreator(this).creaddWFButton(a_labels, an_actionId);
    }

    public WFDashboardButton creaddWFDashboardButton(String[] a_labels, String an_actionId)
    {
        // No data source is given, so null is passed on.
        return creaddWFDashboardButton(a_labels, an_actionId, null);
    }

    public WFDashboardButton creaddWFDashboardButton(String[] a_labels, String an_actionId, WFDataSource a_property)
    {
        return new WFControlCreator(this).creaddWFDashBoardButton(a_labels, an_actionId, a_property);
    }

    public WFEdit creaddWFEdit(WFEdit.Type a_type, WFSize a_size, int a_maxLength, WFDataSource a_wfDataSource)
    {
        return new WFControlCreator(this).creaddWFEdit(a_type, a_size, a_maxLength, a_wfDataSource);
    }

    public WFEdit creaddWFEdit(WFEdit.Type a_type, WFPosition a_position, WFSize a_size, int a_maxLength, WFDataSource a_wfDataSource)
    {
        return new WFControlCreator(this).creaddWFEdit(a_type, a_position, a_size, a_maxLength, a_wfDataSource);
    }
}
