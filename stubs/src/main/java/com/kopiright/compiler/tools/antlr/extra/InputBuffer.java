package com.kopiright.compiler.tools.antlr.extra;

import java.io.IOException;
import java.io.Reader;

/**
 * STAND-IN for the Kopi parser's input buffer (not available): the text of a named source read
 * from a reader, which is closed with the buffer when a_closeReader is set.
 */
public class InputBuffer
{
    private final String m_name;
    private final Reader m_reader;
    private final boolean m_closeReader;

    public InputBuffer(String a_name, Reader a_reader, boolean a_closeReader)
    {
        m_name = a_name;
        m_reader = a_reader;
        m_closeReader = a_closeReader;
    }

    public String getName()
    {
        return m_name;
    }

    public String getText() throws IOException
    {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int read = m_reader.read(buffer); read != -1; read = m_reader.read(buffer))
        {
            text.append(buffer, 0, read);
        }
        return text.toString();
    }

    public void close() throws IOException
    {
        if (m_closeReader)
        {
            m_reader.close();
        }
    }
}
