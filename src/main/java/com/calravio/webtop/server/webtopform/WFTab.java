package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.util.EnumeratedType;

/**
 * A set of tabs: each group created in it is one tab.
 */
public class WFTab extends WFGroup
{
    /**
     * Whether the tab set is drawn in a box.
     */
    public static class Box extends EnumeratedType
    {
        public static final Box BOX = new Box("box");
        public static final Box NO_BOX = new Box("no_box");

        public static final EnumeratedType.Info info = new EnumeratedType.Info(Box.class);

        private Box(String a_constantName)
        {
            super(a_constantName);
        }
    }

    /**
     * @param a_numberOfNextToEachOther how many tabs are shown next to each other
     */
    WFTab(IControlOrGroupContainer a_container, int a_numberOfNextToEachOther, Box a_box)
    {
        super(a_container, new Group());
        // The Group passed to super just above; the tab settings are applied to it.
        Group group = (Group) getControlOrGroup();
        // Each child group of this one is shown as a tab, a_numberOfNextToEachOther per row.
        group.setShowAsTabs(true);
        group.setChildrenPerRow(a_numberOfNextToEachOther);
        // Only BOX draws a box; NO_BOX and null leave it unboxed.
        group.setBoxed(Box.BOX.equals(a_box));
    }
}
