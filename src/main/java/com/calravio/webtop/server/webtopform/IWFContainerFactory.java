/*
 * Declares the factory calls that build container elements (groups, grids, tabs, command areas and
 * group boxes) and hand each new one back to the caller. WFCanvas implements every one of these
 * calls by passing it on to a WFContainerCreator or a WFCommandAreaSet.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.webtopform.type.WFAlignment;

public interface IWFContainerFactory
{
    /**
     * Callers that pass no group id use this form; an implementation may route it to the id-taking
     * overload with a null id.
     */
    WFGroup creaddWFGroup(WFAlignment alignment, int numberOfSubGroups, WFGroup.Layout showNextToOther);

    WFGroup creaddWFGroup();
    WFGrid creaddWFGrid();
    WFGroup creaddWFGroup(WFAlignment alignment, int numberOfSubGroups, WFGroup.Layout showNextToOther, String groupId);
    WFGroup creaddWFGroup(String groupId);
    WFTab creaddWFTab(int a_numberOfNextToEachOther, WFTab.Box box);
    WFCommandArea creaddWFCommandArea(WFCommandArea.AreaType an_areaType);
    /**
     * WFCanvas allows this call only when the form uses absolute positioning.
     */
    WFGroup creaddWFGroupBox(WFPosition a_wfPosition, WFSize a_wfSize);
}
