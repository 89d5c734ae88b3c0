/*
 * Label handling shared by button-like controls. Every label operation first checks whether the
 * wrapped element implements IMultiLabelControl and does nothing when it does not.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IMultiLabelControl;

abstract class WFBaseButton extends WFVisibleControl
{
    public WFBaseButton(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup)
    {
        super(a_container, a_controlOrGroup);
    }

    /**
     * Returns null when the wrapped element cannot hold labels.
     */
    public String[] getLabels()
    {
        if (isMultiLabelControl())
        {
            return getMultiLabelControl().getLabels();
        }
        else
        {
            return null;
        }
    }

    /**
     * For elements that cannot hold labels, the call is silently ignored.
     */
    public void setLabels(String[] a_labelSet)
    {
        if (isMultiLabelControl())
        {
            getMultiLabelControl().setLabels(a_labelSet);
        }
    }

    /**
     * Resetting here means setting the labels to null on the wrapped element.
     */
    public void resetLabels()
    {
        if (isMultiLabelControl())
        {
            getMultiLabelControl().setLabels(null);
        }
    }

    /**
     * Returns null instead of throwing when the cast would fail; callers check isMultiLabelControl
     * first.
     */
    private IMultiLabelControl getMultiLabelControl()
    {
        if (isMultiLabelControl())
        {
            return (IMultiLabelControl) getControlOrGroup();
        }
        else
        {
            return null;
        }
    }

    private boolean isMultiLabelControl()
    {
        return(getControlOrGroup() instanceof IMultiLabelControl);
    }

}
