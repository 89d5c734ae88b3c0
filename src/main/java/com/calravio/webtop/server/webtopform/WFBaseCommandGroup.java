/*
 * Base for containers that hold menu commands and nested command groups. Each creadd call wraps
 * the element this container owns, so new items attach to that element's children.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

public abstract class WFBaseCommandGroup extends WFContainer
{
    WFBaseCommandGroup(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup)
    {
        super(a_container, a_controlOrGroup);
    }

    /**
     * Works only when the wrapped element reports isContainer. Otherwise the method returns null
     * and adds nothing, so callers must handle a null result.
     */
    public WFCommand creaddWFCommand(String[] a_labelArray, String an_actionId, WFCommand.ButtonMode a_buttonMode, boolean a_showOnDetails)
    {
        WFCommand wfCommand;
        ControlOrGroup group = getControlOrGroup();

        if(group.isContainer())
        {
            // WFCommandCreator gives the new command a null bind object; the WFCommand constructor
            // adds its MenuCommand to the container.
            wfCommand = new WFCommandCreator((IControlOrGroupContainer)group).
                creaddWFCommand(a_labelArray, an_actionId, a_buttonMode, a_showOnDetails);
        }
        else
        {
            wfCommand = null;
        }

        return wfCommand;
    }

    /**
     * Defaults the button mode to NO_BUTTON, so the command appears only as a menu entry.
     */
    public WFCommand creaddWFCommand(String[] a_labelArray, String an_actionId, boolean a_showOnDetails)
    {
        return creaddWFCommand(a_labelArray, an_actionId, WFCommand.ButtonMode.NO_BUTTON, a_showOnDetails);
    }

    /**
     * Creates an unlabelled group with no action that is shown on the synchronized menu bar.
     */
    public WFCommandGroup creaddWFCommandGroup()
    {
        return creaddDefaultWFCommandGroup(null, null, true);
    }

    public WFCommandGroup creaddWFCommandGroup(String a_label, String an_actionId, boolean a_showOnSynchronizedMenuBar)
    {
        return creaddDefaultWFCommandGroup(a_label, an_actionId, a_showOnSynchronizedMenuBar);
    }

    /**
     * Unlike creaddWFCommand, no isContainer check is made here: the wrapped element must
     * implement IControlOrGroupContainer, or the cast throws.
     */
    private WFCommandGroup creaddDefaultWFCommandGroup(String a_label, String an_actionId, boolean a_showOnSynchronizedMenuBar)
    {
        IControlOrGroupContainer container = (IControlOrGroupContainer)getControlOrGroup();
        return new WFCommandGroup(container, a_label, an_actionId, a_showOnSynchronizedMenuBar);
    }

}
