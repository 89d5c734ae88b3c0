package com.calravio.erp.server.tree;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A menu of the ERP menu tree: &lt;MENU CODE DESCRIPTION&gt;its children&lt;/MENU&gt;.
 */
public class Menu extends MenuElement
{
	private final Vector<MenuElement> m_children = new Vector<MenuElement>();

	public Menu(String a_code, String a_label)
	{
		super(a_code, a_label);
	}

	public void addChild(MenuElement a_child)
	{
		m_children.add(a_child);
	}

	/**
	 * @param a_withMenus false to leave the sub-menus out
	 * @return the children in the order they were added
	 */
	public Enumeration getChildren(boolean a_withMenus)
	{
		// Built fresh on each call, so a later addChild does not change an enumeration already
		// handed out.
		Vector<MenuElement> children = new Vector<MenuElement>();
		for (MenuElement child : m_children)
		{
			// Only direct children are filtered. Leaving out sub-menus also leaves out everything
			// below them.
			if (a_withMenus || !(child instanceof Menu))
			{
				children.add(child);
			}
		}
		return children.elements();
	}

	public String toString()
	{
		// Children write themselves through their own toString, so sub-menus nest as inner MENU
		// elements.
		StringBuilder xml = new StringBuilder("<MENU ").append(codeAndDescription()).append(">");
		for (MenuElement child : m_children)
		{
			xml.append(child);
		}
		return xml.append("</MENU>").toString();
	}
}
