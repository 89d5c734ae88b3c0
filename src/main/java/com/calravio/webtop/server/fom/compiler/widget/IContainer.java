package com.calravio.webtop.server.fom.compiler.widget;

import java.util.List;

/**
 * A widget that holds other widgets.
 */
public interface IContainer
{
	void addWidget(Widget a_widget);

	void removeWidget(Widget a_widget);

	List<Widget> getWidgets();

	int getNumberOfWidgets();

	/**
	 * @return the container holding this one, or null
	 */
	IContainer getParentContainer();

	/**
	 * Implementations add the container's own widgets and, through them, the widgets those widgets
	 * hold.
	 */
	void addAllWidgetsTo(WidgetSet a_widgetSet);
}
