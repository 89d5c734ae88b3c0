package com.calravio.eboks.server.tree;

import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.LogUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The help navigation of a backend's version in one language: the menu of its ohmenu.xml (MENU
 * with nested NODE TITLE [HREF] entries).
 */
public class NavigationDataSource
{
	private final String m_backend;
	private final String m_version;
	private final String m_lc;
	private final String m_xmlFile;
	private Element m_menu;

	public NavigationDataSource(String a_backend, String a_version, String a_lc, String a_xmlFile)
	{
		m_backend = a_backend;
		m_version = a_version;
		m_lc = a_lc;
		m_xmlFile = a_xmlFile;
	}

	/**
	 * Reads the menu from the xml file.
	 */
	public synchronized void refresh()
	{
		try
		{
			// The whole file is parsed with a new builder each time; on failure the previous menu
			// is kept.
			m_menu = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(m_xmlFile)).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new EBoksException("eboks.error.fatal", "Cannot read " + m_xmlFile, e);
		}
		// Counts NODE elements at every depth, not only the top-level ones.
		LogUtil.println("Help navigation of " + m_backend + " " + m_version + " " + m_lc + ": "
			+ m_menu.getElementsByTagName("NODE").getLength() + " entries");
	}

	/**
	 * Lets the menu go.
	 */
	public synchronized void stop()
	{
		// After stop, refresh can load the menu again.
		m_menu = null;
	}
}
