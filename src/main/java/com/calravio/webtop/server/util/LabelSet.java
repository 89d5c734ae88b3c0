package com.calravio.webtop.server.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels of one element, in the order they were added.
 */
public class LabelSet
{
	private final List<String> m_labels = new ArrayList<String>();

	public boolean hasLabels()
	{
		return !m_labels.isEmpty();
	}

	/**
	 * Adds a label text; its context (such as "description"), length and number of lines describe
	 * it but are not kept.
	 */
	public void add(String a_context, String a_text, int a_length, int a_lines)
	{
		// Null and duplicate texts are kept as given, and getLabels returns a fresh array on each
		// call.
		m_labels.add(a_text);
	}

	public String[] getLabels()
	{
		return m_labels.toArray(new String[m_labels.size()]);
	}
}
