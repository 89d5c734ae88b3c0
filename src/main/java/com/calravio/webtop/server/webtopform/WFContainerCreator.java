package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.webtopform.type.WFAlignment;

/**
 * Creates groups, grids and tabs in the container of a WFContainer.
 */
class WFContainerCreator
{
    /**
     * Only its container is used; every element created is added there.
     */
    private final WFContainer m_parent;

    WFContainerCreator(WFContainer a_parent)
    {
        m_parent = a_parent;
    }

    /**
     * A boxed group at a position and of a size, as drawn around positioned controls.
     */
    WFGroup creaddWFGroupBox(WFPosition a_wfPosition, WFSize a_wfSize)
    {
        // A null position or size throws NullPointerException before anything is added.
        Group group = new Group(a_wfPosition.getPosition());
        group.setSize(a_wfSize.getSize());
        group.setBoxed(true);
        return new WFGroup(m_parent.getContainer(), group);
    }

    WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther)
    {
        return creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther, null);
    }

    /**
     * On an absolute positioned form the group places its controls by their positions. Its
     * sub-groups are shown next to each other only with Layout NEXT_TO_OTHER, that many per row.
     */
    WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther, String a_groupId)
    {
        Group group = new Group();
        group.setId(a_groupId);
        // On a relative positioned form, or before any form is started, the layout type keeps its
        // default.
        if (WFForm.usesAbsolutePositioning())
        {
            group.setLayoutType(LayoutType.POSITIONED);
        }
        if (an_alignment != null)
        {
            // Looked up by toString(), so each WFAlignment constant needs a GroupAlignment of that
            // name.
            group.setGroupAlignment((GroupAlignment) GroupAlignment.info.value(an_alignment.toString()));
        }
        // Any other layout, null included, does not set children per row, so the count is ignored.
        if (WFGroup.Layout.NEXT_TO_OTHER.equals(a_showNextToOther))
        {
            group.setChildrenPerRow(a_numberOfSubGroups);
        }
        return new WFGroup(m_parent.getContainer(), group);
    }

    WFGrid creaddWFGrid()
    {
        return new WFGrid(m_parent.getContainer());
    }

    WFTab creaddWFTab(int a_numberOfNextToEachOther, WFTab.Box a_box)
    {
        return new WFTab(m_parent.getContainer(), a_numberOfNextToEachOther, a_box);
    }
}
