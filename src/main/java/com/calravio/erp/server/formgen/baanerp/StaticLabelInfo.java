/*
 * Holds one static text with its screen row and column, and adds it as a label to a control
 * factory, sized to the text's length in characters.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;

/**
 * A static text of a static form, at its screen position.
 */
class StaticLabelInfo extends InfoObject
{
    private final int m_row;
    private final int m_column;
    private final String m_text;

    StaticLabelInfo(SessionDefinition a_sessDef, int a_row, int a_column, String a_text)
    {
        setSessDefReference(a_sessDef);
        m_row = a_row;
        m_column = a_column;
        m_text = a_text;
    }

    final void buildOneStaticLabel(IWFControlFactory a_wfControlFactory, int a_formOffset)
    {
        // Only the row is shifted by the form offset. For example, a text at row 12 on a form with
        // offset 10 lands at row 2 and keeps its column, with a width of the text length.
        a_wfControlFactory.creaddWFLabel(m_text, new WFSize(m_text.length()), new WFPosition(m_row - a_formOffset, m_column));
    }
}
