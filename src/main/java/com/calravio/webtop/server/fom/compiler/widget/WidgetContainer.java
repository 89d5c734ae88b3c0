package com.calravio.webtop.server.fom.compiler.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The child widgets of a container, in the order they were added; each child knows its owner.
 */
public class WidgetContainer
{
	private final IContainer m_owner;
	private final List<Widget> m_widgets = new ArrayList<Widget>();

	public WidgetContainer(IContainer a_owner)
	{
		m_owner = a_owner;
	}

	public void addWidget(Widget a_widget)
	{
		// The owner is set before the add. A widget still held by another container is not taken
		// out of it.
		a_widget.setContainer(m_owner);
		// Duplicates are kept, so a widget added twice appears twice.
		m_widgets.add(a_widget);
	}

	public void removeWidget(Widget a_widget)
	{
		// Only the first occurrence is removed. The owner link is cleared only when something was
		// removed.
		if (m_widgets.remove(a_widget))
		{
			a_widget.setContainer(null);
		}
	}

	public List<Widget> getWidgets()
	{
		// A read-only view, so later adds and removes show through it.
		return Collections.unmodifiableList(m_widgets);
	}

	/**
	 * @return the widgets by serial number; widgets without one (containers) keep their place
	 *         ahead of them, in the order they were added
	 */
	public List<Widget> getSortedWidgets()
	{
		List<Widget> result = new ArrayList<Widget>(m_widgets);
		// List.sort is stable, and widgets that are not BaseWidgets sort as 0. For example, keys
		// 3, group, 1 give group, 1, 3.
		result.sort(Comparator.comparingInt(a_widget -> a_widget instanceof BaseWidget ? ((BaseWidget) a_widget).getSerialNumber() : 0));
		return result;
	}

	public void addAllWidgetsTo(WidgetSet a_widgetSet)
	{
		for (Widget widget : m_widgets)
		{
			widget.addAllWidgetsTo(a_widgetSet);
		}
	}

	public int getNumberOfWidgets()
	{
		return m_widgets.size();
	}

	public Widget getWidget(int a_index)
	{
		// Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
		return m_widgets.get(a_index);
	}
}
