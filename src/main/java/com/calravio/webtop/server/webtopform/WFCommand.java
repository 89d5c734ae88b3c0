/*
 * A menu command control with labels, action id, bind object, sequence number, shortcut and button
 * mode. Each setter casts the wrapped element to MenuCommand or IMultiLabelControl and passes the
 * value through. Both constructors give the sequence number ALL and then set a layout from the
 * button mode.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IMultiLabelControl;
import com.calravio.webtop.server.fom.MenuCommand;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.util.EnumeratedType;

public class WFCommand extends WFBaseControl
{
    /**
     * Type-safe set of button modes; each constant maps to a LayoutType of the same name in
     * setButtonMode.
     */
    public static class ButtonMode extends EnumeratedType
    {
        private ButtonMode(String a_constantName)
        {
            super(a_constantName);
        }

        public static final ButtonMode NO_BUTTON = new ButtonMode("no_button");
        public static final ButtonMode BUTTON = new ButtonMode("button");
        public static final ButtonMode DEFAULT_BUTTON = new ButtonMode("default_button");
        public static final ButtonMode FORCE_BUTTON = new ButtonMode("force_button");


        public static final EnumeratedType.Info info = new EnumeratedType.Info(ButtonMode.class);
    }

    /**
     * Labels, sequence number and button mode are set after super, because they change the
     * MenuCommand that super has just attached.
     */
    WFCommand(IControlOrGroupContainer a_container, String[] a_labelSet, String an_actionId, ControlOrGroup a_bindObject, ButtonMode a_buttonMode, boolean a_showOnDetails)
    {
        super(a_container, new MenuCommand(an_actionId, a_showOnDetails));
        setBindObject(a_bindObject);
        setLabels(a_labelSet);
        setSeqNo(ALL);
        setButtonMode(a_buttonMode);
    }

    /**
     * Built from a position in place of the show-on-details flag.
     */
    WFCommand(IControlOrGroupContainer a_container, String[] a_labelSet, String an_actionId, String a_bindObject, ButtonMode a_buttonMode, WFPosition a_wfPosition)
    {
        super(a_container, new MenuCommand(an_actionId, a_wfPosition.getPosition()));
        setLabels(a_labelSet);
        setSeqNo(ALL);
        setButtonMode(a_buttonMode);
    }

    public String getActionId()
    {
        return ((MenuCommand) getControlOrGroup()).getActionID();
    }

    public void setBindObject(ControlOrGroup a_bindObject)
    {
        ((MenuCommand) getControlOrGroup()).setBindObject(a_bindObject);
    }

    public void setSeqNo(int a_seqNo)
    {
        ((MenuCommand) getControlOrGroup()).setSeqNo(a_seqNo);
    }

    public int getSeqNo()
    {
        return ((MenuCommand) getControlOrGroup()).getSeqNo();
    }

    /**
     * A mode matching none of the four constants leaves the layout type unchanged. For example,
     * BUTTON sets layout BUTTON with always-show false, and FORCE_BUTTON sets layout FORCE_BUTTON
     * with always-show true.
     */
    public void setButtonMode(ButtonMode a_buttonMode)
    {
        if(ButtonMode.FORCE_BUTTON.equals(a_buttonMode))
        {
            ((MenuCommand) getControlOrGroup()).setLayoutType(LayoutType.FORCE_BUTTON);
        }
        else if(ButtonMode.NO_BUTTON.equals(a_buttonMode))
        {
            ((MenuCommand) getControlOrGroup()).setLayoutType(LayoutType.NO_BUTTON);
        }
        else if(ButtonMode.BUTTON.equals(a_buttonMode))
        {
            ((MenuCommand) getControlOrGroup()).setLayoutType(LayoutType.BUTTON);
        }
        else if(ButtonMode.DEFAULT_BUTTON.equals(a_buttonMode))
        {
            ((MenuCommand) getControlOrGroup()).setLayoutType(LayoutType.DEFAULT_BUTTON);
        }

		((MenuCommand) getControlOrGroup()).setAlwaysShowAsButton(ButtonMode.FORCE_BUTTON.equals(a_buttonMode));
    }

    public void setShortcutKey(String a_shortcutKey)
    {
        ((MenuCommand) getControlOrGroup()).setShortcutKey(a_shortcutKey);
    }

    /**
     * Commands hold no children, so there is no container to give back.
     */
    IControlOrGroupContainer getContainer()
    {
        return null;
    }

    /**
     * Returns null when the wrapped element is absent or cannot hold labels.
     */
    public String[] getLabels()
    {
        String[] result = null;
        ControlOrGroup controlOrGroup = getControlOrGroup();
        if(controlOrGroup != null && controlOrGroup instanceof IMultiLabelControl)
        {
            result = ((IMultiLabelControl) getControlOrGroup()).getLabels();
        }
        return result;
    }

    /**
     * Unlike getLabels, this casts without checking, so the element must implement
     * IMultiLabelControl.
     */
    public void setLabels(String[] a_labelSet)
    {
        ((IMultiLabelControl) getControlOrGroup()).setLabels(a_labelSet);
    }

    public void resetLabels()
    {
        ((IMultiLabelControl) getControlOrGroup()).resetLabels();
    }

    public void addSeparator()
    {
        ((MenuCommand) getControlOrGroup()).addSeparator();
    }

}
