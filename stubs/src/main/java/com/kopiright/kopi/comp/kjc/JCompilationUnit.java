package com.kopiright.kopi.comp.kjc;

/**
 * STAND-IN for a Kopi compilation unit (not available): the name of a source and its text.
 */
public class JCompilationUnit
{
    private final String m_name;
    private final String m_source;

    public JCompilationUnit(String a_name, String a_source)
    {
        m_name = a_name;
        m_source = a_source;
    }

    public String getName()
    {
        return m_name;
    }

    public String getSource()
    {
        return m_source;
    }
}
