/*
 * Describes a grid of child widgets with its own data source, layout type, orientation, step size
 * and command handling. Children go into a WidgetContainer and are marked as grid members when
 * added. Unlike group containers, the grid adds only itself to a WidgetSet and reports no parent
 * container. The orientation string selects the grid type name.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import java.util.List;

public class GridWidget extends BaseWidget implements IContainer, ICommandHandler {

	private WidgetDataSource m_dataSource;

	private String m_layoutType = null;

	private String m_orientation = null;

	private final WidgetContainer m_widgetContainer = new WidgetContainer(this);

	/**
	 * Holds the action ID and labels; no setter for labels exists on this class, so getLabels
	 * shows whatever the handler holds.
	 */
	private final CommandHandler m_handler = new CommandHandler(this);

	private String m_bindObject;

	private int m_alternativeNumber = 0;

	private int m_stepSize = 0;

	public GridWidget() {
	}

	public GridWidget(String a_actionID) {
		setActionID(a_actionID);
	}

	public String[] getLabels() {
		return m_handler.getLabels();
	}

	public void addWidget(Widget a_widget) {
		// Children are marked as in a grid before they are stored; removeWidget leaves this flag
		// as it is.
		a_widget.setInGrid(true);
		m_widgetContainer.addWidget(a_widget);
	}

	public void removeWidget(Widget a_widget) {
		m_widgetContainer.removeWidget(a_widget);
	}

	public List<Widget> getWidgets() {
		return m_widgetContainer.getWidgets();
	}

	public void addAllWidgetsTo(WidgetSet a_widgetSet) {
		// Only the grid is added, not its children, unlike the group widgets that also add their
		// contents.
		a_widgetSet.add(this);
	}

	public int getNumberOfWidgets() {
		return m_widgetContainer.getNumberOfWidgets();
	}

	public Widget getWidget(int a_widgetIndex) {
		return m_widgetContainer.getWidget(a_widgetIndex);
	}

	public IContainer getParentContainer() {
		// A grid reports no parent container, even when it sits inside one.
		return null;
	}

	public String getActionID() {
		return m_handler.getActionID();
	}

	public boolean isStandardCommand() {
		return m_handler.isStandardCommand();
	}

	public void setDataSource(WidgetDataSource a_dataSource) {
		m_dataSource = a_dataSource;
	}

	public WidgetDataSource getDataSource() {
		return m_dataSource;
	}

	public String getLayoutType() {
		return m_layoutType;
	}

	public void setLayoutType(String a_layoutType) {
		m_layoutType = a_layoutType;
	}

	public String getOrientation() {
		return m_orientation;
	}

	public void setOrientation(String a_orientation) {
		m_orientation = a_orientation;
	}

	public void setActionID(String a_actionID) {
		m_handler.setActionID(a_actionID);
	}

	public String getShortcutKey() {
		return null;
	}

	public String getBindObject() {
		return m_bindObject;
	}

	/**
	 * Package-private, so only code in this package can bind the grid to an object.
	 */
	final void setBindObject(String bindObject) {
		m_bindObject = bindObject;
	}

	public boolean hasBindObject() {
		return m_bindObject != null;
	}

	public final String getType() {
		// Orientation is matched case-insensitively: "vertical" gives YGrid, "multiline" gives
		// MGrid, and any other value, null included, gives XGrid.
		if ("vertical".equalsIgnoreCase(getOrientation())) {
			return "YGrid";
		}
		if ("multiline".equalsIgnoreCase(getOrientation())) {
			return "MGrid";
		} else
			return "XGrid";
	}

	public void setAlternativeNumber(int a_alternativeNumber) {
		m_alternativeNumber = a_alternativeNumber;
	}

	public int getAlternativeNumber() {
		return m_alternativeNumber;
	}

	public int getStepSize() {
		return m_stepSize;
	}

	public void setStepSize(int a_stepSize) {
		this.m_stepSize = a_stepSize;
	}

	public boolean showButtonInDetails() {
		// Grids are never shown as a button in details.
		return false;
	}

}
