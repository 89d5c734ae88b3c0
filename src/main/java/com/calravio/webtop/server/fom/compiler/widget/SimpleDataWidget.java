/*
 * Base for single-field data widgets bound to a column of a WidgetDataSource. It keeps display
 * settings such as label, size, maximum length, control type, field alignment, hidden and
 * read-only flags, and whether the field is part of a grid header. Subclasses supply
 * acceptEditCompiler for a data-widget visitor, and instances are built from an Edit through
 * DataWidgetFactory. The read-only flag decides the widget type.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;
import com.calravio.webtop.server.util.Size;

public abstract class SimpleDataWidget extends BaseWidget implements IDataSourceRef {

	private WidgetDataSource m_dataSource;

	private String m_columnName;

	private boolean m_hidden;

	private boolean m_readOnly;

	/**
	 * -1 means no maximum length; hasMaxLength tests for it.
	 */
	private int m_maxLength = -1;

	private Size m_size;

	private String m_label;

	private ControlType m_controlType;

	/**
	 * Starts as NONE rather than null, so callers always receive an alignment value.
	 */
	private FieldAlignment m_fieldAlignment = FieldAlignment.NONE;

	private boolean m_partOfGridHeader = false;

	/**
	 * Each subclass calls the visitor method that fits its own kind.
	 */
	public abstract void acceptEditCompiler(IDataWidgetVisitor a_visitor);

	public void setDataSource(WidgetDataSource a_dataSource) {
		m_dataSource = a_dataSource;
	}

	public WidgetDataSource getDataSource() {
		return m_dataSource;
	}

	public void setPartOfGridHeader(boolean a_partOfGridHeader) {
		m_partOfGridHeader = a_partOfGridHeader;
	}

	public boolean getPartOfGridHeader() {
		return m_partOfGridHeader;
	}

	public void setDataSourceColumnName(String a_columnName) {
		m_columnName = a_columnName;
	}

	public String getDataSourceColumnName() {
		return m_columnName;
	}

	public void setHidden(boolean a_hidden) {
		m_hidden = a_hidden;
	}

	public boolean isHidden() {
		return m_hidden;
	}

	public final void setMaxLength(int a_maxLength) {
		m_maxLength = a_maxLength;
	}

	public final int getMaxLength() {
		return m_maxLength;
	}

	public final boolean hasMaxLength() {
		// Only -1 means unlimited; 0 or any other value counts as a set maximum.
		return m_maxLength != -1;
	}

	public final void setSize(Size a_size) {
		m_size = a_size;
	}

	public final Size getSize() {
		return m_size;
	}

	/**
	 * Null means no size was given.
	 */
	public final boolean hasSize() {
		return m_size != null;
	}

	public static SimpleDataWidget createDataWidget(Edit a_edit) {
		// The concrete subclass is chosen by DataWidgetFactory from the given Edit.
		return DataWidgetFactory.create(a_edit);
	}

	public String getLabel() {
		return m_label;
	}

	public void setLabel(String a_label) {
		m_label = a_label;
	}

	public boolean hasLabel() {
		return m_label != null;
	}

	public void setReadOnly(boolean a_readOnly) {
		m_readOnly = a_readOnly;
	}

	public boolean getReadOnly() {
		return m_readOnly;
	}

	public void setControlType(ControlType a_controlType) {
		m_controlType = a_controlType;
	}

	public ControlType getControlType() {
		return m_controlType;
	}

	public WidgetType getType() {
		// Read-only widgets are SHOW widgets and all others are EDIT widgets, so setReadOnly
		// changes the type this returns.
		if (getReadOnly())
			return WidgetType.SHOW;
		else
			return WidgetType.EDIT;
	}

	public FieldAlignment getFieldAlignment() {
		return m_fieldAlignment;
	}

	public void setFieldAlignment(FieldAlignment alignment) {
		m_fieldAlignment = alignment;
	}
}
