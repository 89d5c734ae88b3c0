package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * Builds WFCommand objects attached to one fixed container.
 */
class WFCommandCreator
{
    private final IControlOrGroupContainer m_container;

    WFCommandCreator(IControlOrGroupContainer a_container)
    {
        m_container = a_container;
    }

    final WFCommand creaddWFCommand(String[] a_labelSet, String an_actionId, WFCommand.ButtonMode a_buttonMode, boolean a_showOnDetails)
    {
        // The bind object is always null here; the constructor adds the command to the container.
        return new WFCommand(m_container, a_labelSet, an_actionId, null, a_buttonMode, a_showOnDetails);
    }

}
