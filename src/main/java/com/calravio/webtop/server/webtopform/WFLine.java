package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.Line;

/**
 * A horizontal or vertical line of a form, which may carry a label.
 */
public class WFLine extends WFVisibleControl
{
    WFLine(IControlOrGroupContainer a_container)
    {
        super(a_container, new Line());
    }

    /**
     * A null position throws NullPointerException.
     */
    WFLine(IControlOrGroupContainer a_container, WFPosition a_wfPosition)
    {
        super(a_container, new Line(a_wfPosition.getPosition()));
    }

    /**
     * The cast holds because both constructors create a Line.
     */
    public void setVertical(boolean a_vertical)
    {
        ((Line) getControlOrGroup()).setVertical(a_vertical);
    }
}
