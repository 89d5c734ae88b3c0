package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.WFEdit;

import java.util.HashMap;
import java.util.Map;

/**
 * The first control built for each field of the form being generated, so that a field that
 * depends on another one can be tied to that field's control. Cleared when a form is started.
 */
final class WFMap
{
    /**
     * One instance for the whole process. SessionDefinition.build clears it at the start of every
     * form.
     */
    private static final WFMap s_instance = new WFMap();

    private final Map<DynFieldInfo, WFEdit> m_edits = new HashMap<DynFieldInfo, WFEdit>();

    private WFMap()
    {
    }

    static WFMap getInstance()
    {
        return s_instance;
    }

    void put(DynFieldInfo a_fieldInfo, WFEdit a_wfEdit)
    {
        m_edits.put(a_fieldInfo, a_wfEdit);
    }

    /**
     * @return the first control of the field, or null when none was built for this form
     */
    WFEdit get(DynFieldInfo a_fieldInfo)
    {
        return m_edits.get(a_fieldInfo);
    }

    void clear()
    {
        m_edits.clear();
    }
}
