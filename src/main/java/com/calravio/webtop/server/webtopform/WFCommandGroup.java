/*
 * A command group control that can nest commands, show separators and be turned into a button.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.CommandGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.type.LayoutType;

public class WFCommandGroup extends WFBaseCommandGroup
{
    WFCommandGroup(IControlOrGroupContainer a_container, String a_label, String an_actionId, boolean a_showOnSynchronizedMenuBar)
    {
        super(a_container, new CommandGroup(a_label, an_actionId, a_showOnSynchronizedMenuBar));
        // The label goes into the CommandGroup and is also set on this wrapper through setLabel.
        setLabel(a_label);
    }

    public void setButton()
    {
        // Switches the layout to BUTTON, replacing whatever layout the group had.
        getControlOrGroup().setLayoutType(LayoutType.BUTTON);
    }

    public void addSeparator()
    {
        ((CommandGroup) getControlOrGroup()).addSeparator();
    }

}
