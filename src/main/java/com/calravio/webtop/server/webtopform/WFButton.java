/*
 * Builds a form button from an action id and a set of labels.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

public class WFButton extends WFBaseButton implements IWFControlFactory
{
    WFButton(IControlOrGroupContainer a_container, String[] a_labelSet, String an_actionId)
    {
        // The Button is built from the action id alone; its labels are set on it afterwards, once
        // super has attached it.
        super(a_container, new Button(an_actionId));
        Button button = (Button) getControlOrGroup();
        button.setLabels(a_labelSet);
    }
    
    /**
     * Passes the bind object straight to the wrapped Button.
     */
    public void setBindObject(ControlOrGroup a_bindObject)
    {
        ((Button) getControlOrGroup()).setBindObject(a_bindObject);
    }

}
