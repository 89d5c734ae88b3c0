package com.calravio.webtop.server.webtopform.type;

import com.calravio.webtop.util.EnumeratedType;

/**
 * How the children of a group are aligned; passed on by name to the FOM GroupAlignment.
 */
public class WFAlignment extends EnumeratedType
{
    /**
     * WFContainerCreator looks these up in GroupAlignment by toString(), so each needs a
     * counterpart of that name there.
     */
    public static final WFAlignment NONE = new WFAlignment("none");
    public static final WFAlignment FIRST = new WFAlignment("first");

    public static final EnumeratedType.Info info = new EnumeratedType.Info(WFAlignment.class);

    private WFAlignment(String a_constantName)
    {
        super(a_constantName);
    }
}
