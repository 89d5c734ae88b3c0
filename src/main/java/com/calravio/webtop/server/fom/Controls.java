package com.calravio.webtop.server.fom;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The controls of one mode of a form ("add", "edit", "details"), with the form's title.
 */
public class Controls extends Group
{
	/**
	 * The mode name. Form uses it as the key, so two Controls with the same type replace each
	 * other.
	 */
	private final String m_type;
	private final String m_title;
	/**
	 * While null, no GROUPSTRUCTURE elements are written.
	 */
	private Map<String, List<String>> m_groupStructure;

	public Controls(String a_type, String a_title)
	{
		m_type = a_type;
		m_title = a_title;
	}

	public String getType()
	{
		return m_type;
	}

	/**
	 * @param a_groupStructure for each group id, the ids of the groups below it
	 */
	public void setGroupStructure(Map<String, List<String>> a_groupStructure)
	{
		m_groupStructure = a_groupStructure;
	}

	Element toXML()
	{
		final Element element = super.toXML();
		element.setAttribute("TYPE", m_type);
		if (m_title != null)
		{
			element.setAttribute("TITLE", m_title);
		}
		if (m_groupStructure != null)
		{
			for (Map.Entry<String, List<String>> entry : m_groupStructure.entrySet())
			{
				// One element per map entry. For example, id "g1" with children ["g2","g3"] gives
				// CHILDREN="g2,g3", and an empty list gives CHILDREN="".
				element.addContent(new Element("GROUPSTRUCTURE").setAttribute("ID", entry.getKey())
						.setAttribute("CHILDREN", String.join(",", entry.getValue())));
			}
		}
		return element;
	}
}
