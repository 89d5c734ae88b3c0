package com.calravio.erp.server.formgen.baanerp;

/**
 * A form shown as a tab of its session, with the form's commands.
 */
class TabInfo
{
    private final FormInfo m_formInfo;

    TabInfo(FormInfo a_formInfo)
    {
        m_formInfo = a_formInfo;
    }

    final CommandCollection getTabCommandCollection()
    {
        // Reads the form's collection on every call rather than keeping a copy.
        return m_formInfo.getFormCommandCollection();
    }
}
