/*
 * Collects, in document order, the CMD attribute of each OPTION element below the given element as
 * the form's standard commands. hasStandardCommand is a linear contains check on that list.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The standard commands a form enables: the CMD of each OPTION element of its HEADER/OPTION_ACTIVE,
 * e.g. "file.save_and_close".
 */
class StandardCommandCollection
{
    private static final String OPTION_TAG = "OPTION";
    private static final String CMD_ATTR = "CMD";

    /**
     * Duplicates are kept, so a command listed twice appears twice in getStandardCommands.
     */
    private final List<String> m_commands = new ArrayList<String>();
    private String m_defaultButton;

    StandardCommandCollection(Element an_optionActiveElement)
    {
        NodeList options = an_optionActiveElement.getElementsByTagName(OPTION_TAG);
        for (int i = 0; i < options.getLength(); i++)
        {
            m_commands.add(((Element) options.item(i)).getAttribute(CMD_ATTR));
        }
    }

    final void setDefaultButton(String a_command)
    {
        m_defaultButton = a_command;
    }

    final boolean hasStandardCommand(String a_command)
    {
        return m_commands.contains(a_command);
    }

    final List<String> getStandardCommands()
    {
        return m_commands;
    }
}
