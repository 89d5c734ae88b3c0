/*
 * Extends the button widget with a data-source binding: a WidgetDataSource, a column name within
 * it, a parent-dependency number and a type number. Labels and action ID still go through
 * ButtonWidget's handler, and its only constructor requires them.
 */
package com.calravio.webtop.server.fom.compiler.widget;

public class DashboardButtonWidget extends ButtonWidget implements IDataSourceRef {
	private WidgetDataSource m_dataSource;

	private String m_columnName;

	private int m_parentDependency;

	private int m_type;

	public DashboardButtonWidget(String[] a_labelSet, String a_actionID) {
		// Passes labels and action ID on to ButtonWidget, which stores them in its CommandHandler.
		super (a_labelSet, a_actionID);
	}

	public void setDataSource(WidgetDataSource a_dataSource) {
		m_dataSource = a_dataSource;
	}

	public WidgetDataSource getDataSource() {
		return m_dataSource;
	}

	public boolean hasDataSource() {
		// Null means no data source is bound yet.
		return m_dataSource != null;
	}

	public void setDataSourceColumnName(String a_columnName) {
		m_columnName = a_columnName;
	}

	public String getDataSourceColumnName() {
		return m_columnName;
	}
	
	public int getParentDependency() {
		return m_parentDependency;
	}

	public void setParentDependency(int a_dependentOnParent) {
		m_parentDependency = a_dependentOnParent;
	}

	public int getType()
	{
		return m_type;
	}

	public void setType(int a_type)
	{
		m_type = a_type;
	}

}
