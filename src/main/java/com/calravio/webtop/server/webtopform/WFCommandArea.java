/*
 * A named command area inside a container: a Group laid out as an area and labelled with its area
 * type. It inherits command and command-group creation from WFBaseCommandGroup.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.util.EnumeratedType;

public class WFCommandArea extends WFBaseCommandGroup
{
    /**
     * Each area type is a singleton constant, so WFCommandAreaSet can use it as a hash key.
     */
    public static class AreaType extends EnumeratedType
    {
        private AreaType(String a_constantName)
        {
            super(a_constantName);
        }

        public static final AreaType STANDARD = new AreaType("std");
        public static final AreaType SESSION = new AreaType("session");
        public static final AreaType SESSION_TAB = new AreaType("session-tab");
        public static final AreaType PRINT = new AreaType("print");
        public static final AreaType PRINT_TAB = new AreaType("print-tab");
        public static final AreaType DUMMY = new AreaType("dummy");

        public static final EnumeratedType.Info info = new EnumeratedType.Info(AreaType.class);
    }

    WFCommandArea(IControlOrGroupContainer a_container, AreaType an_areaType)
    {
        super(a_container, new Group());

        // The AREA layout and the type label are set after super has added the Group to its
        // container.
        getControlOrGroup().setLayoutType(LayoutType.AREA);
        getControlOrGroup().setLabel(an_areaType.toString());
    }

}
