package com.calravio.erp.server.formgen.baanerp;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One index of the session's main table: its id, its place in the sort order and its fields, the
 * first of which can be shown in the view of the session.
 */
class Index extends InfoObject
{
    /**
     * Read from the INDEX element; index lookups compare against this value exactly as written.
     */
    private static final String ID_ATTR = "ID";
    private static final String INDEX_FIELD_TAG = "INDEX_FIELD";

    /**
     * One field of an index.
     */
    static class IndexFieldInfo
    {
        private final String m_name;
        /**
         * Starts false and is only ever set to true, through setAsIndexViewField.
         */
        private boolean m_indexViewField;

        IndexFieldInfo(String a_name)
        {
            m_name = a_name;
        }
    }

    private final String m_id;
    private String m_sortId;
    private final List<IndexFieldInfo> m_fields = new ArrayList<IndexFieldInfo>();

    /**
     * @param a_indexNode an INDEX element with one INDEX_FIELD element (the field name) per field
     */
    Index(Node a_indexNode, SessionDefinition a_sessDef)
    {
        setSessDefReference(a_sessDef);
        m_id = ((Element) a_indexNode).getAttribute(ID_ATTR);
        // Matches INDEX_FIELD elements at any depth below the INDEX element, in document order.
        NodeList fields = ((Element) a_indexNode).getElementsByTagName(INDEX_FIELD_TAG);
        for (int i = 0; i < fields.getLength(); i++)
        {
            // Trimmed so that whitespace around the name in the XML does not break exact-match
            // lookups in getField.
            m_fields.add(new IndexFieldInfo(fields.item(i).getTextContent().trim()));
        }
    }

    final String getId()
    {
        return m_id;
    }

    final String getSortId()
    {
        return m_sortId;
    }

    final void setSortId(String a_sortId)
    {
        m_sortId = a_sortId;
    }

    final List<IndexFieldInfo> getFields()
    {
        // Returns the live list, which is how IndexCollection marks leading fields as view fields
        // in place.
        return m_fields;
    }

    final void setAsIndexViewField(IndexFieldInfo a_indexFieldInfo)
    {
        a_indexFieldInfo.m_indexViewField = true;
    }

    final boolean hasFieldByName(String a_fieldName)
    {
        return getField(a_fieldName) != null;
    }

    /**
     * @return true when the field is one of this index's fields shown in the view
     */
    final boolean isIndexViewField(String a_fieldName)
    {
        IndexFieldInfo field = getField(a_fieldName);
        return field != null && field.m_indexViewField;
    }

    private IndexFieldInfo getField(String a_fieldName)
    {
        for (IndexFieldInfo field : m_fields)
        {
            // Exact, case-sensitive match; a null name never matches, and with duplicate names the
            // first one wins.
            if (field.m_name.equals(a_fieldName))
            {
                return field;
            }
        }
        return null;
    }
}
