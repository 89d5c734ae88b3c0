/*
 * Shared base for leaf controls: sets position and size, assigns group ids, and keeps the base
 * rule that a control is never a container. Positions and sizes go straight to the wrapped
 * ControlOrGroup.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.lang.Contract;

abstract class WFBaseControl extends WFBasicFormElement implements IWFControl
{
    WFBaseControl(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup)
    {
        super(a_container, a_controlOrGroup);
        // Builds a failure message only when contract checks are on and WFForm reports no
        // positioning mode; in every other case null is passed.
        Contract.require(!Contract.isOff() && !WFForm.hasPositioning() ? "Positioning of controls should be set to either relative or absolute" : null);
    }

    public void setPosition(WFPosition a_position)
    {
        // A null position is ignored and leaves the current position unchanged.
        if(a_position != null)
        {
            getControlOrGroup().setPosition(a_position.getRC());
        }
    }

    /**
     * The position as "x,y", x being the column and y the row.
     */
    public String getPosition()
    {
        return String.valueOf(getControlOrGroup().getPositionX()) + "," + String.valueOf(getControlOrGroup().getPositionY());
    }

    public void setSize(WFSize a_size)
    {
        // The WFSize is turned into the element's own size form before it is stored.
        getControlOrGroup().setSize(a_size.getSize());
    }

    /**
     * Final, so no control subclass can claim to be a container.
     */
    final boolean isWFContainer()
    {
        return false;
    }

    public String getId()
    {
        // controls have no IDs
        return null;
    }

    /**
     * The id is stored only when the wrapped element is a Control; other elements ignore the call.
     */
    public void setGroupId(String a_groupId)
    {
        ControlOrGroup controlOrGroup = getControlOrGroup();

        if(controlOrGroup instanceof Control)
        {
            ((Control)controlOrGroup).setGroupId(a_groupId);
        }
    }

}
