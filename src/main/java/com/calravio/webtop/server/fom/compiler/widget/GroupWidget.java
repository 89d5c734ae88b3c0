/*
 * Describes a labelled group of child widgets laid out in rows and columns, optionally boxed, tied
 * to a checkbox field, marked as a dashboard group or given an alignment. Children are held in a
 * WidgetContainer owned by this group. A group may belong to a tab; when it has none of its own,
 * getTab climbs through enclosing groups to find one. The size starts at 1 by 1 and the max-width
 * flag starts true.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.List;

public class GroupWidget extends Widget implements IContainer {

	private String m_label;

	private String m_id;

	private int m_numberOfRows = 1;

	private int m_numberOfColumns = 1;

	private boolean m_showBox;

	private String m_checkboxField;

	private boolean m_dashboardGroup;

	/**
	 * Starts true, so groups take the maximum width unless told otherwise.
	 */
	private boolean m_makeMaxWidth = true;

	private GroupAlignment m_groupAlignment;

	private TabSetWidget.Tab m_tab;

	private WidgetContainer m_widgetContainer = new WidgetContainer(this);

	public GroupWidget() {
	}

	/**
	 * The label, size, box flag and max-width flag are all set through their setters.
	 */
	public GroupWidget(String a_label, int a_rows, int a_columns, boolean a_showBox, boolean a_makeMaxWidth) {
		setLabel(a_label);
		setSize(a_rows, a_columns);
		setShowBox(a_showBox);
		setMakeMaxWidth(a_makeMaxWidth);
	}

	public void addWidget(Widget a_widget) {
		m_widgetContainer.addWidget(a_widget);
	}

	public void removeWidget(Widget a_widget) {
		m_widgetContainer.removeWidget(a_widget);
	}

	public List<Widget> getWidgets() {
		return m_widgetContainer.getWidgets();
	}

	public List<Widget> getSortedWidgets() {
		return m_widgetContainer.getSortedWidgets();
	}

	public void addAllWidgetsTo(WidgetSet a_widgetSet) {
		// Adds this group first and then its children, so containers precede their contents in the
		// set.
		a_widgetSet.add(this);
		m_widgetContainer.addAllWidgetsTo(a_widgetSet);
	}

	public int getNumberOfWidgets() {
		return m_widgetContainer.getNumberOfWidgets();
	}

	public IContainer getParentContainer() {
		return getContainer();
	}

	public void setLabel(String a_label) {
		m_label = a_label;
	}

	public String getLabel() {
		return m_label;
	}

	public boolean hasLabel() {
		// A group is unlabelled only when its label is null; an empty string still counts as a
		// label.
		return m_label != null;
	}

	public void setId(String a_id) {
		m_id = a_id;
	}

	public String getId() {
		return m_id;
	}

	public boolean hasId() {
		return m_id != null;
	}

	public boolean getShowBox() {
		return m_showBox;
	}

	public void setShowBox(boolean a_showBox) {
		m_showBox = a_showBox;
	}

	public void setCheckboxField(String a_sourceId) {
		m_checkboxField = a_sourceId;
	}

	public String getCheckboxField() {
		return m_checkboxField;
	}

	public boolean getMakeMaxWidth() {
		return m_makeMaxWidth;
	}

	public void setGroupAlignment(GroupAlignment groupAlignment) {
		m_groupAlignment = groupAlignment;
	}

	public GroupAlignment getGroupAlignment() {
		return m_groupAlignment;
	}

	public void setMakeMaxWidth(boolean a_makeMaxWidth) {
		m_makeMaxWidth = a_makeMaxWidth;
	}

	public void setSize(int a_rows, int a_columns) {
		m_numberOfRows = a_rows;
		m_numberOfColumns = a_columns;
	}

	public int getNumberOfRows() {
		return m_numberOfRows;
	}

	public int getNumberOfColumns() {
		return m_numberOfColumns;
	}

	public boolean isDashboardGroup() {
		return m_dashboardGroup;
	}

	public void setDashboardGroup(boolean a_dashboardGroup) {
		m_dashboardGroup = a_dashboardGroup;
	}

	public TabSetWidget.Tab getTab() {
		// A tab set directly on this group wins over any inherited one.
		if (m_tab != null) {
			return m_tab;
		}

		IContainer container = getParentContainer();

		// Walks up only while the parent is a GroupWidget, e.g. group B with no tab inside group A
		// with tab T gives T; a parent of any other kind ends the search with null.
		if (container != null && container instanceof GroupWidget)
			return ((GroupWidget) container).getTab();
		else
			return null;
	}

	@Override
	public String toString() {
		// Includes the identity hash code so two groups with the same ID and label can be told
		// apart.
		return "ID: " + m_id + " Label: " + m_label + " HC: " + this.hashCode();
	}

	/**
	 * Package-private, so tabs are assigned only from within this package.
	 */
	final void setTab(TabSetWidget.Tab a_tab) {
		m_tab = a_tab;
	}
}
