/*
 * A static text control that wraps a FOM Label, either without a place or at a given character
 * position, where the column becomes x and the row y.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.Label;

/**
 * A static text of a form.
 */
public class WFLabel extends WFVisibleControl
{
    WFLabel(IControlOrGroupContainer a_container)
    {
        super(a_container, new Label());
    }

    WFLabel(IControlOrGroupContainer a_container, WFPosition a_wfPosition)
    {
        super(a_container, new Label(a_wfPosition.getPosition()));
    }
}
