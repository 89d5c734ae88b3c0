package com.calravio.webtop.server.fom;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * The root of the form object model: the controls common to all modes and one Controls per mode.
 */
public class Form
{
	private final CommonControls m_commonControls = new CommonControls();
	/**
	 * LinkedHashMap writes the modes in the order first added. Replacing a mode keeps its original
	 * place.
	 */
	private final Map<String, Controls> m_controls = new LinkedHashMap<String, Controls>();

	public CommonControls getCommonControls()
	{
		return m_commonControls;
	}

	/**
	 * Adds the controls of one mode; they replace any earlier controls of that mode.
	 */
	public void addControls(Controls a_controls)
	{
		// Keyed by getType; two Controls with the same type keep only the later one.
		m_controls.put(a_controls.getType(), a_controls);
	}

	public boolean hasControlsOfType(String a_mode)
	{
		return m_controls.containsKey(a_mode);
	}

	public Controls getControlsOfType(String a_mode)
	{
		return m_controls.get(a_mode);
	}

	/**
	 * @return the whole tree as XML: the common controls, then the controls of each mode
	 */
	public Element toXML()
	{
		final Element element = new Element(Util.getShortClassname(getClass()));
		// The common controls always come before every mode.
		element.addContent(m_commonControls.toXML());
		for (Controls controls : m_controls.values())
		{
			element.addContent(controls.toXML());
		}
		return element;
	}
}
