package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.ControlOrGroup;

/**
 * Base of all widgets: the container that holds it, its alignment, the form object it was
 * compiled from and whether it sits in a grid.
 */
public abstract class Widget
{
	/**
	 * A value for setAligment. The alignment field starts at 0.
	 */
	public static final int RIGHT_ALIGNED = 1;

	/**
	 * Null until a container adds this widget, and null again after that container removes it.
	 */
	private IContainer m_container;
	private int m_alignment;
	private ControlOrGroup m_derivedFrom;
	/**
	 * False until setInGrid(true) is called.
	 */
	private boolean m_inGrid;

	public Widget()
	{
	}

	/**
	 * Adds this widget, and the widgets it holds, to the set.
	 */
	public abstract void addAllWidgetsTo(WidgetSet a_widgetSet);

	public IContainer getContainer()
	{
		return m_container;
	}

	/**
	 * Set by the container the widget is added to.
	 */
	void setContainer(IContainer a_container)
	{
		// Only containers in this package can set this.
		m_container = a_container;
	}

	public int getAligment()
	{
		return m_alignment;
	}

	public void setAligment(int a_alignment)
	{
		m_alignment = a_alignment;
	}

	public ControlOrGroup getDerivedFrom()
	{
		return m_derivedFrom;
	}

	public void setDerivedFrom(ControlOrGroup a_derivedFrom)
	{
		m_derivedFrom = a_derivedFrom;
	}

	public boolean isInGrid()
	{
		return m_inGrid;
	}

	public void setInGrid(boolean a_inGrid)
	{
		m_inGrid = a_inGrid;
	}
}
