/*
 * Caches one WFCommandArea per area type for a single parent container.
 */
package com.calravio.webtop.server.webtopform;

import java.util.Hashtable;

class WFCommandAreaSet
{
    /**
     * Raw table from AreaType to WFCommandArea; Hashtable throws NullPointerException on a null
     * area type.
     */
    private Hashtable m_commandAreas = new Hashtable();
    private WFContainer m_parent;

    WFCommandAreaSet(WFContainer a_parent)
    {
        m_parent = a_parent;
    }

    WFCommandArea getWFCommandArea(WFCommandArea.AreaType an_areaType)
    {
        WFCommandArea wfCommandArea = null;
        if(m_commandAreas.containsKey(an_areaType))
        {
            wfCommandArea = (WFCommandArea) m_commandAreas.get(an_areaType);
        }
        else
        {
            // A new area is attached to the parent's command container, not to the parent itself,
            // and cached so later calls reuse it.
            wfCommandArea = new WFCommandArea(m_parent.getCommandContainer(), an_areaType);
            m_commandAreas.put(an_areaType, wfCommandArea);
        }

        return wfCommandArea;
    }

}
