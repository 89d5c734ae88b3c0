/*
 * Abstract widget base that keeps a serial number, a group id, an integer parent-dependency value
 * and an initial-hidden flag as plain fields with accessors, and contributes only itself when
 * widgets are gathered into a WidgetSet.
 */
package com.calravio.webtop.server.fom.compiler.widget;

public abstract class BaseWidget  extends Widget
{
	public BaseWidget()
	{
		super();
	}

	public void addAllWidgetsTo(WidgetSet a_widgetSet)
	{
		// Adds this widget alone; no nested widgets are visited here.
		a_widgetSet.add(this);
	}

	public int getParentDependency()
	{
		return m_parentDependency;
	}
	public void setParentDependency(int a_dependentOnParent)
	{
		m_parentDependency = a_dependentOnParent;
	}

	public String getGroupId()
	{
		return m_groupId;
	}

	public final void setGroupId(String a_groupId)
	{
		m_groupId = a_groupId;
	}

	public int getSerialNumber()
	{
		return m_serialNumber;
  }

	public void setSerialNumber(int a_serialNumber)
	{
		m_serialNumber = a_serialNumber;
	}

	private int m_serialNumber;
	private String m_groupId;
	private int m_parentDependency;

	public void setInitialHidden(boolean a_initialHidden)
	{
		m_initialHidden = a_initialHidden;
	}

	public boolean isInitialHidden()
	{
		return m_initialHidden;
	}

	private boolean m_initialHidden;
}
