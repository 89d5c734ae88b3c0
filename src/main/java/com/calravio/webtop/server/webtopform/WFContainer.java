package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * Base of the elements that hold other elements; by default the wrapped group is the container.
 */
public abstract class WFContainer extends WFBasicFormElement
{
    WFContainer(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup)
    {
        super(a_container, a_controlOrGroup);
    }

    final boolean isWFContainer()
    {
        return true;
    }

    /**
     * A subclass that wraps no group overrides this; for anything else the wrapped element must be
     * a container or the cast fails.
     */
    IControlOrGroupContainer getContainer()
    {
        return (IControlOrGroupContainer) getControlOrGroup();
    }

    /**
     * The container that command areas are added to: this element's own container.
     */
    final IControlOrGroupContainer getCommandContainer()
    {
        // On a canvas this is its Controls object, because getContainer is overridden there.
        return getContainer();
    }

    public void setLabel(String a_label)
    {
        getControlOrGroup().setLabel(a_label);
    }
}
