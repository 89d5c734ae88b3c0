/*
 * Builds the list of field descriptors of one form from its XML element. The constructor finds
 * FORM/CHILDREN/FORM_FIELDS below the given element. For each FIELDS element it picks a descriptor
 * class from the field's domain, lets the descriptor initialize itself from the field node and its
 * DYNAMIC_INFO child, and appends it followed by any extra descriptors it creates. The list keeps
 * document order, and the owning FormInfo is kept so the descriptors can reach back to it.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The fields of one form, read from FORM/CHILDREN/FORM_FIELDS/FIELDS; a field's DYNAMIC_INFO child
 * holds its place in the dynamic layout. The kind of each field follows from its domain: dates,
 * segmented strings, enumerations shown as radio buttons, and the others.
 */
class FieldCollection
{
    private static final String FIELDS_TAG = "FIELDS";
    private static final String DYNAMIC_INFO_TAG = "DYNAMIC_INFO";
    private static final String DOMAIN_TYPE_TAG = "DOMAIN_TYPE";
    private static final String DISPLAY_AS_RADIO_BUTTONS_TAG = "DISPLAY_AS_RADIO_BUTTONS";
    private static final String[] FORM_CHILDREN_FORM_FIELDS_PATH = {"FORM", "CHILDREN", "FORM_FIELDS"};
    private static final String[] FIELD_NAME_DOMAIN_PATH = {"FIELD_NAME", "DOMAIN"};

    private final FormInfo m_formInfo;
    private final List<DynFieldInfo> m_fieldInfos = new ArrayList<DynFieldInfo>();

    FieldCollection(SessionDefinition a_sessDef, FormInfo a_formInfo, Element a_formElement) throws FormParseException
    {
        m_formInfo = a_formInfo;
        // When the path is absent, the list stays empty and size() returns 0 instead of failing.
        Element fieldsElement = (Element) Util.matchPath(a_formElement, FORM_CHILDREN_FORM_FIELDS_PATH);
        if (fieldsElement != null)
        {
            // getElementsByTagName returns every descendant FIELDS element in document order, not
            // only the direct children.
            NodeList fields = fieldsElement.getElementsByTagName(FIELDS_TAG);
            for (int i = 0; i < fields.getLength(); i++)
            {
                Node fieldNode = fields.item(i);
                Node dynamicNode = Util.getChildNode(fieldNode, DYNAMIC_INFO_TAG);
                DynFieldInfo fieldInfo = newFieldInfo(a_sessDef, (Element) fieldNode);
                // The descriptor is initialized before it is added, and the extra objects it
                // creates from the same two nodes are added right after it, so they follow their
                // field in the list.
                fieldInfo.initialize(this, fieldNode, dynamicNode);
                m_fieldInfos.add(fieldInfo);
                m_fieldInfos.addAll(fieldInfo.createAdditionalInfoObjects(fieldNode, dynamicNode));
            }
        }
    }

    /**
     * The order of the tests decides ties: a date or UTC-date domain wins over segments, and
     * segments win over radio-button enumerations. For example, a date field whose domain also has
     * SEGMENTS still becomes a DynDateFieldInfo. An enumerated field without
     * DISPLAY_AS_RADIO_BUTTONS, or a field with no DOMAIN_TYPE (type stays null and matches no
     * test), becomes a plain DynFieldInfo.
     */
    private static DynFieldInfo newFieldInfo(SessionDefinition a_sessDef, Element a_fieldElement)
    {
        String domainType = Util.getDataValueOf((Element) Util.descendTag(a_fieldElement, FIELD_NAME_DOMAIN_PATH), DOMAIN_TYPE_TAG);
        DomainType type = domainType == null ? null : (DomainType) DomainType.info.baanValue(domainType);
        if (DomainType.DT_DATE.equals(type) || DomainType.DT_UTCDATE.equals(type))
        {
            return new DynDateFieldInfo(a_sessDef);
        }
        if (Util.matchPath(a_fieldElement, DynFieldInfo.FIELDS_FIELD_NAME_DOMAIN_SEGMENTS_PATH) != null)
        {
            return new DynSegFieldInfo(a_sessDef);
        }
        if (DomainType.DT_ENUMERATED.equals(type) && Util.getERPEngineBoolean(a_fieldElement, DISPLAY_AS_RADIO_BUTTONS_TAG))
        {
            return new OptionSetFieldInfo(a_sessDef);
        }
        return new DynFieldInfo(a_sessDef);
    }

    final int size()
    {
        return m_fieldInfos.size();
    }

    /**
     * @return the fields in the order of the dump, each option set followed by its radio buttons
     */
    final Collection<DynFieldInfo> getFieldInfo()
    {
        // Returns the backing list itself rather than a copy.
        return m_fieldInfos;
    }

    final FormInfo getFormInfo()
    {
        return m_formInfo;
    }
}
