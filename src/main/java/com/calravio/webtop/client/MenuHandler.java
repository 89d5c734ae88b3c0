package com.calravio.webtop.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The menus of a form, by context: each context has its own list of entries.
 */
public class MenuHandler
{
  private final Map<String, List<FormCommand>> m_menus = new HashMap<String, List<FormCommand>>();

  public void addMenuItem(String a_context, FormCommand a_item)
  {
    // A context's list is created on its first entry. Entries keep their order, and duplicates are
    // allowed.
    m_menus.computeIfAbsent(a_context, k -> new ArrayList<FormCommand>()).add(a_item);
  }

  /**
   * Adds the entries of the given context to a popup menu.
   */
  public void addMenuToContextMenu(JPopupMenu a_menu, String a_context)
  {
    List<FormCommand> items = m_menus.get(a_context);
    // A context with no entries leaves the menu untouched.
    if (items == null)
    {
      return;
    }
    for (FormCommand item : items)
    {
      if (item.isSeparator())
      {
        a_menu.addSeparator();
      }
      else
      {
        JMenuItem menuItem = new JMenuItem(item.getText(), item.getImage());
        menuItem.addActionListener(item.getCommand());
        // The enabled state is copied when the menu is built. Command checks it again when the
        // item is triggered.
        menuItem.setEnabled(item.getCommand().isEnabled());
        a_menu.add(menuItem);
      }
    }
  }
}
