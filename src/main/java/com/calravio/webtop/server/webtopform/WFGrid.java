package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.MultiGroup;

/**
 * A grid (overview) of a form: the edits created in it are its columns.
 */
public class WFGrid extends WFGroup
{
    WFGrid(IControlOrGroupContainer a_container)
    {
        // Backed by a MultiGroup rather than a plain Group.
        super(a_container, new MultiGroup());
    }
}
