/*
 * The top-level drawing surface of a form. It owns a Controls object built from a type and title,
 * and that object is what it exposes as its container. Each group, grid, tab and group-box call
 * creates a fresh WFContainerCreator over this canvas and returns what it builds. Command areas
 * are created lazily and cached per area type, so asking twice for the same type returns the same
 * area.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.type.WFAlignment;

public class WFCanvas extends WFContainer implements IWFContainerFactory
{
    private Controls m_controls = null;
    /**
     * Stays null until the first creaddWFCommandArea call.
     */
    private WFCommandAreaSet m_wfCommandAreaSet;

    WFCanvas(IControlOrGroupContainer a_container, String a_title, String a_type)
    {
        // No element is passed to super, so this wrapper holds no ControlOrGroup of its own;
        // m_controls stands in as its container.
        super(a_container, null);
        m_controls = new Controls(a_type, a_title);
    }

    final Controls getControls()
    {
        // m_controls is set in the constructor, so this check fails only if that assignment never
        // ran.
        Contract.require(!Contract.isOff() && m_controls == null ? "No Controls object present" : null);

        return m_controls;
    }

    public WFGroup creaddWFGroupBox(WFPosition a_wfPosition, WFSize a_wfSize)
    {
        // Group boxes are placed by position and size, so this check fails when the form is not
        // using absolute positioning.
        Contract.require(!Contract.isOff() && !WFForm.usesAbsolutePositioning() ? "Absolute aligned groups only allowed on an absolute positioned WFForm" : null);
         return new WFContainerCreator(this).creaddWFGroupBox(a_wfPosition, a_wfSize);

    }

    /**
     * Defaults: null alignment, zero sub-groups and a null layout.
     */
    public WFGroup creaddWFGroup()
    {
        return creaddWFGroup(null, 0, null);
    }

    public WFGroup creaddWFGroup(String a_groupId)
    {
        return creaddWFGroup(null, 0, null, a_groupId);
    }

    public WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther)
    {
        return new WFContainerCreator(this).creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther);
    }

    public WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther, String a_groupId)
    {
        return new WFContainerCreator(this).creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther, a_groupId);
    }

    public final WFGrid creaddWFGrid()
    {
        return new WFContainerCreator(this).creaddWFGrid();
    }

    public WFTab creaddWFTab(int a_numberOfNextToEachOther, WFTab.Box a_box)
    {
        return new WFContainerCreator(this).creaddWFTab(a_numberOfNextToEachOther, a_box);
    }

    /**
     * The set is built on first use with this canvas as parent. It then returns one cached
     * WFCommandArea per area type, so repeated calls for STANDARD yield the same area.
     */
    public WFCommandArea creaddWFCommandArea(WFCommandArea.AreaType an_areaType)
    {
        if(m_wfCommandAreaSet == null)
        {
            m_wfCommandAreaSet = new WFCommandAreaSet(this);
        }
        return m_wfCommandAreaSet.getWFCommandArea(an_areaType);
    }

    /**
     * The structure's id array is not used here; only its map is passed on.
     */
    public final void setGroupStructure(IWFGroupStructure a_groupStructure)
    {
        m_controls.setGroupStructure(a_groupStructure.getStructure());
    }

    /**
     * Returns the Controls object that child creators attach to, or null if none exists.
     */
    final IControlOrGroupContainer getContainer()
    {
        if(m_controls != null)
        {
            return m_controls;
        }
        else
        {
            return null;
        }
    }

}
