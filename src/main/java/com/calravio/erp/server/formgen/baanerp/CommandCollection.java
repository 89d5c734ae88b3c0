/*
 * Reads the FIELDS elements of a commands element into CommandInfo objects, in document order. The
 * session definition creates each one, so the concrete type follows the session type. Each object
 * is then filled from its node.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The commands of a FORM_COMMANDS or COMMON_FORM_COMMANDS element, one per FIELDS element; empty
 * without the element.
 */
class CommandCollection
{
    private static final String FIELDS_TAG = "FIELDS";

    private final List<CommandInfo> m_commandInfos = new ArrayList<CommandInfo>();

    CommandCollection(SessionDefinition a_sessDef, Element a_commandsElement)
    {
        if (a_commandsElement != null)
        {
            // getElementsByTagName matches FIELDS at any depth below the element, not only direct
            // children.
            NodeList commands = a_commandsElement.getElementsByTagName(FIELDS_TAG);
            for (int i = 0; i < commands.getLength(); i++)
            {
                // A dynamic session returns a DynCommandInfo here.
                CommandInfo commandInfo = a_sessDef.createCommandInfo();
                commandInfo.readOneCommandInfo(commands.item(i));
                m_commandInfos.add(commandInfo);
            }
        }
    }

    final Collection<CommandInfo> getCommandInfo()
    {
        // Returns the internal list itself, not a copy.
        return m_commandInfos;
    }
}
