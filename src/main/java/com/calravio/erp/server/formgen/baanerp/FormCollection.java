/*
 * Holds the FormInfo objects of a session in document order, and subclasses decide through
 * newFormInfo how each FORM element becomes a FormInfo. initialize must be called with the FORMS
 * element before getFormInfo has any entries.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The forms of a session, one per FORM element of ROOT/FORMS, created by the session's flavour.
 */
abstract class FormCollection extends InfoObject
{
    private static final String FORM_TAG = "FORM";

    private final List<FormInfo> m_formInfos = new ArrayList<FormInfo>();

    FormCollection(SessionDefinition a_sessDef)
    {
        setSessDefReference(a_sessDef);
    }

    abstract FormInfo newFormInfo(Node a_node) throws FormParseException;

    final void initialize(Element a_formsElement) throws FormParseException
    {
        NodeList forms = a_formsElement.getElementsByTagName(FORM_TAG);
        // Calling initialize a second time appends a second set of forms rather than replacing the
        // list.
        for (int i = 0; i < forms.getLength(); i++)
        {
            m_formInfos.add(newFormInfo(forms.item(i)));
        }
    }

    final List<FormInfo> getFormInfo()
    {
        return m_formInfos;
    }
}
