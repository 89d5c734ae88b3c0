package com.calravio.webtop.server.usercontext;

import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.Document;

/**
 * Merges include documents (.winc files, e.g. home pages handed out by the administrator) into a
 * WUC. An element of the include is added to the WUC unless the WUC already has an element with the
 * same name and NAME attribute at that place; then their children are merged the same way. What
 * the WUC already holds is kept.
 */
public class UserContextIncludeMerger
{
	private final org.jdom.Document m_wuc;

	public UserContextIncludeMerger(Document a_wucDocument)
	{
		// The merge works on a JDOM copy and leaves the DOM passed in unchanged. The merged result
		// comes only from getWucDocument.
		m_wuc = new DOMBuilder().build(a_wucDocument);
	}

	public void mergeDocument(Document a_includeDocument)
	{
		// Every call merges into the same accumulated WUC, so a later include sees the elements
		// added by earlier ones.
		merge(new DOMBuilder().build(a_includeDocument).getRootElement(), m_wuc.getRootElement());
	}

	private static void merge(Element a_from, Element a_into)
	{
		for (Object child : a_from.getChildren())
		{
			Element from = (Element)child;
			Element into = find(a_into, from);
			if (into == null)
			{
				// A JDOM element has only one parent, so the include's element is cloned before it
				// is added.
				a_into.addContent((Element)from.clone());
			}
			else
			{
				// Only child elements are walked. The attributes and text of a matched WUC element
				// stay as they were.
				merge(from, into);
			}
		}
	}

	private static Element find(Element a_parent, Element a_like)
	{
		String name = a_like.getAttributeValue("NAME");
		// A match needs the same name and namespace, among direct children only.
		for (Object child : (List<?>)a_parent.getChildren(a_like.getName(), a_like.getNamespace()))
		{
			Element element = (Element)child;
			// An include element without NAME matches only a WUC element that also has no NAME.
			if (name == null ? element.getAttribute("NAME") == null : name.equals(element.getAttributeValue("NAME")))
			{
				return element;
			}
		}
		return null;
	}

	/**
	 * @return the WUC with everything merged so far
	 */
	public Document getWucDocument() throws JDOMException
	{
		return new DOMOutputter().output(m_wuc);
	}
}
