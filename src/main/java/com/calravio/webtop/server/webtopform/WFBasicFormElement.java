package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IDataSourceRef;

/**
 * Root of every form element: it keeps the wrapped ControlOrGroup and attaches that element to a
 * parent container as it is built. Subclasses state whether they are containers and which
 * container they expose.
 */
abstract class WFBasicFormElement
{
    private ControlOrGroup m_controlOrGroup;

    /**
     * Passed as the sequence number by WFCommand constructors.
     */
    static final int ALL = -1;

    WFBasicFormElement()
    {

    }

    WFBasicFormElement(IControlOrGroupContainer a_parent, ControlOrGroup a_controlOrGroup)
    {
        // The element is stored first, so subclass constructors can call getControlOrGroup right
        // after super.
        setControlOrGroup(a_controlOrGroup);
        // A null parent creates a detached element that is added nowhere.
        if (a_parent != null)
        {
            a_parent.add(a_controlOrGroup);
        }
    }

    final void setControlOrGroup(ControlOrGroup a_controlOrGroup)
    {
        m_controlOrGroup = a_controlOrGroup;
    }

    final ControlOrGroup getControlOrGroup()
    {
        return m_controlOrGroup;
    }

    /**
     * A null data source is ignored. Otherwise it is registered with the WFForm singleton even
     * when the element cannot take a data source, and binding happens only for IDataSourceRef
     * elements.
     */
    public void setWFDataSource(WFDataSource a_wfDataSource)
    {

        if (a_wfDataSource != null)
        {
            ControlOrGroup control = getControlOrGroup();

            WFForm.getInstance().addWFDataSource(a_wfDataSource);

            if(control instanceof IDataSourceRef)
            {
                ((IDataSourceRef) control).setDataSource(a_wfDataSource.getPropertyView());
            }
        }

    }

    abstract boolean isWFContainer();
    abstract IControlOrGroupContainer getContainer();
}
