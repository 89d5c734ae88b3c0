/*
 * Reads one form group from its XML element and answers whether the group is visible in the
 * session's current representation. initialize fills the group's own id, the ids of its first
 * child group, next sibling group and first field, its label, its representations and two tab
 * flags. The visibility test climbs to the parent group through the structure map of the session's
 * GroupCollection and repeats the test there. Until initialize runs, all ids are 0 and every
 * representation is allowed.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One form group of a dynamic session (a FORM_GROUPS/FIELDS element): its id, first child group,
 * next sibling group, first field, label, the representations it appears in (all when not given)
 * and whether its sub-groups open on new tabs. Group 1 is the root.
 */
class GroupInfo extends InfoObject
{
    private static final String ID_TAG = "ID";
    private static final String CHILD_GROUP_TAG = "CHILD_GROUP";
    private static final String NEXT_GROUP_TAG = "NEXT_GROUP";
    private static final String FIRST_FIELD_TAG = "FIRST_FIELD";
    private static final String LABEL_TAG = "LABEL";
    private static final String DESCRIPTION_CONTEXT = "description";
    private static final String REPRESENTATIONS_TAG = "REPRESENTATIONS";
    private static final String SUBGROUPS_ON_NEW_TAB_DETAIL_TAG = "SUBGROUPS_ON_NEW_TAB_DETAIL";
    private static final String SUBGROUPS_ON_NEW_TAB_OVERVIEW_TAG = "SUBGROUPS_ON_NEW_TAB_OVERVIEW";

    private int m_id;
    private int m_childGroup;
    private int m_nextGroup;
    private int m_firstField;
    private String m_label;
    /**
     * Starts with every representation, so a group without REPRESENTATIONS is shown in all of
     * them.
     */
    private EnumSet<Representation> m_representations = EnumSet.allOf(Representation.class);
    private boolean m_subGroupsOnNewTabDetail;
    private boolean m_subGroupsOnNewTabOverview;

    GroupInfo(SessionDefinition a_sessDef)
    {
        setSessDefReference(a_sessDef);
    }

    final void initialize(Node a_groupNode)
    {
        Element group = (Element) a_groupNode;
        // A missing ID, CHILD_GROUP, NEXT_GROUP or FIRST_FIELD becomes 0 through intValue, while a
        // non-numeric one throws NumberFormatException.
        m_id = intValue(group, ID_TAG);
        m_childGroup = intValue(group, CHILD_GROUP_TAG);
        m_nextGroup = intValue(group, NEXT_GROUP_TAG);
        m_firstField = intValue(group, FIRST_FIELD_TAG);
        m_label = Util.processPercentSign(Util.readLabelWithContext(group, LABEL_TAG, DESCRIPTION_CONTEXT));
        String representations = Util.getDataValueOf(group, REPRESENTATIONS_TAG);
        if (representations != null)
        {
            // A present REPRESENTATIONS replaces the default set rather than extending it. For
            // example, "detail, zoom" yields exactly DETAIL and ZOOM, each part being trimmed and
            // upper-cased, and a name with no matching constant makes valueOf throw
            // IllegalArgumentException.
            m_representations = EnumSet.noneOf(Representation.class);
            for (String representation : representations.split(","))
            {
                m_representations.add(Representation.valueOf(representation.trim().toUpperCase()));
            }
        }
        m_subGroupsOnNewTabDetail = Util.getERPEngineBoolean(group, SUBGROUPS_ON_NEW_TAB_DETAIL_TAG);
        m_subGroupsOnNewTabOverview = Util.getERPEngineBoolean(group, SUBGROUPS_ON_NEW_TAB_OVERVIEW_TAG);
    }

    private static int intValue(Element a_element, String a_tagName)
    {
        String value = Util.getDataValueOf(a_element, a_tagName);
        return value == null ? 0 : Integer.parseInt(value);
    }

    final int getId()
    {
        return m_id;
    }

    final boolean hasId(int a_id)
    {
        return m_id == a_id;
    }

    final int getChildGroup()
    {
        return m_childGroup;
    }

    final int getNextGroup()
    {
        return m_nextGroup;
    }

    /**
     * @return the sequence number of the group's first field
     */
    final int getFirstField()
    {
        return m_firstField;
    }

    final String getLabel()
    {
        return m_label;
    }

    final boolean subGroupsOnNewTabDetail()
    {
        return m_subGroupsOnNewTabDetail;
    }

    final boolean subGroupsOnNewTabOverview()
    {
        return m_subGroupsOnNewTabOverview;
    }

    /**
     * @return true when this group and every group it lies in appear in the current representation
     */
    final boolean matchesRepresentationRecursive()
    {
        // The group's own set is checked first. Then the walk finds the structure entry whose list
        // holds this id and recurses into the group named by that entry's key. For example, group
        // 5 listed under key "2" is shown only if group 2 and every group above it allow the
        // representation. The first matching entry wins, and a group listed under no key ends the
        // walk with true.
        if (!m_representations.contains(getSessDefReference().getCurrentRepresentation()))
        {
            return false;
        }
        GroupCollection groupCollection = getSessDefReference().getGroupCollection();
        for (Map.Entry<String, List<String>> entry : groupCollection.getStructure().entrySet())
        {
            if (entry.getValue().contains(String.valueOf(m_id)))
            {
                return groupCollection.getGroupInfo(Integer.parseInt(entry.getKey())).matchesRepresentationRecursive();
            }
        }
        return true;
    }
}
