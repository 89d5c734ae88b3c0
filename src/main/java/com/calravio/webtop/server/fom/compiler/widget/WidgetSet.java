package com.calravio.webtop.server.fom.compiler.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat set of widgets, such as all widgets of a page with those nested in its containers.
 */
public class WidgetSet
{
	private final List<Widget> m_widgets = new ArrayList<Widget>();

	public void add(Widget a_widget)
	{
		// Duplicates are dropped by equals, so the first-added instance keeps its place in the
		// order.
		if (!m_widgets.contains(a_widget))
		{
			m_widgets.add(a_widget);
		}
	}

	public List<Widget> getWidgets()
	{
		return m_widgets;
	}
}
