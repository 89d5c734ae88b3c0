/*
 * Groups child widgets on a character grid whose size is given as rows and columns. Children are
 * held by a WidgetContainer that takes this group as its owner, and the container methods delegate
 * to it. The two grid flags are independent booleans that start false.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import java.util.List;

public class CharacterGroupWidget extends Widget implements IContainer
{
	private int m_numberOfRows;
	private int m_numberOfColumns;

	private boolean m_gridContent;
	private boolean m_gridLabel;
	
	/**
	 * Holds the child widgets; every child operation below delegates here.
	 */
	private WidgetContainer m_container = new WidgetContainer(this);

	public CharacterGroupWidget()
	{
	}

	/**
	 * Without this constructor both dimensions stay 0 until setSize is called.
	 */
	public CharacterGroupWidget(int a_rows, int a_columns)
	{
		setSize(a_rows, a_columns);
	}

	public void addWidget(Widget a_widget)
	{
		m_container.addWidget(a_widget);
	}

	public void removeWidget(Widget a_widget)
	{
		m_container.removeWidget(a_widget);
	}

	public List<Widget> getWidgets()
	{
		return m_container.getWidgets();
	}

	public List<Widget> getSortedWidgets()
	{
		return m_container.getSortedWidgets();
	}

	public void addAllWidgetsTo(WidgetSet a_widgetSet)
	{
		// Adds this group before its children, so the set receives the container ahead of what it
		// contains.
		a_widgetSet.add(this);
		m_container.addAllWidgetsTo(a_widgetSet);
	}

	public int getNumberOfWidgets()
	{
		return m_container.getNumberOfWidgets();
	}

	public IContainer getParentContainer()
	{
		// Answers with the container that holds this group, as inherited from Widget.
		return getContainer();
	}

	public void setSize(int a_rows, int a_columns)
	{
		m_numberOfRows = a_rows;
		m_numberOfColumns = a_columns;
	}

	public int getNumberOfRows()
	{
		return m_numberOfRows;
	}

	public int getNumberOfColumns()
	{
		return m_numberOfColumns;
	}

	public String[] getLabels()
	{
		// A character group has no labels, so this is always null.
		return null;
	}

	public boolean isGridContent() {
		return m_gridContent;
	}

	public void setGridContent(boolean gridContent) {
		m_gridContent = gridContent;
	}

	public boolean isGridLabel() {
		return m_gridLabel;
	}

	public void setGridLabel(boolean gridLabel) {
		m_gridLabel = gridLabel;
	}
}
