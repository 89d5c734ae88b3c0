/*
 * A form group that builds its children by delegation: each creadd method makes a new
 * WFContainerCreator or WFControlCreator around this group and hands the arguments on. Sub-groups,
 * grids and tabs go into this group's own wrapped Group, because WFContainer returns that group as
 * the container. Command areas are kept in one set per group, created on the first request and
 * reused afterwards. The overloads without alignment pass a null alignment, 0 sub-groups and a
 * null layout.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.type.WFAlignment;
import com.calravio.webtop.util.EnumeratedType;

/**
 * A group of a form; it creates and holds groups, command areas and controls.
 */
public class WFGroup extends WFContainer implements IWFContainerFactory, IWFControlFactory
{
    /**
     * Whether the sub-groups of a group are shown next to each other or below each other.
     */
    public static class Layout extends EnumeratedType
    {
        /**
         * Only NEXT_TO_OTHER is tested by WFContainerCreator; BELOW_OTHER, like null, leaves the
         * group's children per row unset.
         */
        public static final Layout NEXT_TO_OTHER = new Layout("next_to_other");
        public static final Layout BELOW_OTHER = new Layout("below_other");

        public static final EnumeratedType.Info info = new EnumeratedType.Info(Layout.class);

        private Layout(String a_constantName)
        {
            super(a_constantName);
        }
    }

    /**
     * Null until the first creaddWFCommandArea; after that, every area request on this group goes
     * to this one set.
     */
    private WFCommandAreaSet m_wfCommandAreaSet;

    WFGroup(IControlOrGroupContainer a_container, Group a_group)
    {
        super(a_container, a_group);
    }

    /**
     * The group's id, if it was given one.
     */
    public String getId()
    {
        // The cast holds because the constructor only accepts a Group. The value is whatever the
        // creator passed to setId, so it is null for groups made by the overloads without an id.
        return ((Group) getControlOrGroup()).getId();
    }

    public WFGroup creaddWFGroup()
    {
        // The null alignment sets no alignment, and the null layout is not NEXT_TO_OTHER, so the 0
        // sub-groups is never applied as children per row.
        return creaddWFGroup(null, 0, null);
    }

    public WFGroup creaddWFGroup(String a_groupId)
    {
        return creaddWFGroup(null, 0, null, a_groupId);
    }

    public WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, Layout a_showNextToOther)
    {
        // Each call builds a new creator that holds only this group, so the creator keeps no state
        // between calls.
        return new WFContainerCreator(this).creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther);
    }

    public WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, Layout a_showNextToOther, String a_groupId)
    {
        return new WFContainerCreator(this).creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther, a_groupId);
    }

    public WFGrid creaddWFGrid()
    {
        return new WFContainerCreator(this).creaddWFGrid();
    }

    public WFTab creaddWFTab(int a_numberOfNextToEachOther, WFTab.Box a_box)
    {
        return new WFContainerCreator(this).creaddWFTab(a_numberOfNextToEachOther, a_box);
    }

    /**
     * Each area type gives one area, created on first request.
     */
    public WFCommandArea creaddWFCommandArea(WFCommandArea.AreaType an_areaType)
    {
        // The set is created here rather than in the constructor, so groups that never ask for a
        // command area have none.
        if (m_wfCommandAreaSet == null)
        {
            m_wfCommandAreaSet = new WFCommandAreaSet(this);
        }
        return m_wfCommandAreaSet.getWFCommandArea(an_areaType);
    }

    public WFGroup creaddWFGroupBox(WFPosition a_wfPosition, WFSize a_wfSize)
    {
        // The message is non-null only when contracts are on and the form is not absolute
        // positioned. With contracts off, the check gets null and so never rejects the call.
        Contract.require(!Contract.isOff() && !WFForm.usesAbsolutePositioning() ? "Absolute aligned groups only allowed on an absolute positioned WFForm" : null);
        return new WFContainerCreator(this).creaddWFGroupBox(a_wfPosition, a_wfSize);
    }

    public WFLine creaddWFLine(String a_text, WFSize a_size, WFPosition a_position, boolean a_vertical)
    {
        return new WFControlCreator(this).creaddWFLine(a_text, a_size, a_position, a_vertical);
    }

    public WFLabel creaddWFLabel(String a_text, WFSize a_size, WFPosition a_position)
    {
        return new WFControlCreator(this).creaddWFLabel(a_text, a_size, a_position);
    }

    public WFLabel creaddWFLabel(String a_text)
    {
        return new WFControlCreator(this).creaddWFLabel(a_text);
    }

    public WFButton creaddWFButton(String[] a_labels, String an_actionId)
    {
        return new WFControlCreator(this).creaddWFButton(a_labels, an_actionId);
    }

    public WFDashboardButton creaddWFDashboardButton(String[] a_labels, String an_actionId)
    {
        // The overload without a data source passes null for it.
        return creaddWFDashboardButton(a_labels, an_actionId, null);
    }

    public WFDashboardButton creaddWFDashboardButton(String[] a_labels, String an_actionId, WFDataSource a_property)
    {
        return new WFControlCreator(this).creaddWFDashBoardButton(a_labels, an_actionId, a_property);
    }

    public WFEdit creaddWFEdit(WFEdit.Type a_type, WFSize a_size, int a_maxLength, WFDataSource a_wfDataSource)
    {
        return new WFControlCreator(this).creaddWFEdit(a_type, a_size, a_maxLength, a_wfDataSource);
    }

    public WFEdit creaddWFEdit(WFEdit.Type a_type, WFPosition a_position, WFSize a_size, int a_maxLength, WFDataSource a_wfDataSource)
    {
        return new WFControlCreator(this).creaddWFEdit(a_type, a_position, a_size, a_maxLength, a_wfDataSource);
    }
}
