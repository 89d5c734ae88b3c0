/*
 * Turns one form edit definition into a configured widget and hands that widget to a form builder.
 * compile stores the edit, the label flag and the builder in fields, creates a widget for the edit
 * and passes itself to that widget's acceptEditCompiler, which leads to one of the visit methods.
 * Most visit methods copy the shared settings through visitSimpleDataWidget, add settings for
 * their widget kind, and then call the matching IFormBuilder method with the top data source
 * storage and the edit's own data source. The visit methods read only the fields that compile
 * sets, so compile must run first.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.ClockType;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSourceStorage;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.ISetType;
import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.fom.compiler.widget.CheckBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.ComboBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.DateWidget;
import com.calravio.webtop.server.fom.compiler.widget.EditWidget;
import com.calravio.webtop.server.fom.compiler.widget.IDataWidgetVisitor;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxForStringWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.PictureWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioGroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.SimpleDataWidget;
import com.calravio.webtop.server.fom.compiler.widget.TextAreaWidget;
import com.calravio.webtop.server.fom.compiler.widget.TimeWidget;
import com.calravio.webtop.server.fom.compiler.widget.Widget;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Size;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class EditCompiler implements IDataWidgetVisitor
{
	/**
	 * Set by compile and read by every visit method and helper; each compile call replaces these
	 * values, so one instance works on one edit at a time.
	 */
	private Edit m_edit;
	private boolean m_showLabel;
	private IFormBuilder m_builder;
	/**
	 * Widget created by the latest compile call; only compile reads it.
	 */
	private SimpleDataWidget m_dataWidget;
	private static Logger LOG = Logger.getLogger(EditCompiler.class);

	/**
	 * The shared settings are applied first, then the edit-field flags, and the builder is called
	 * last so it receives a fully configured widget.
	 */
	public void visitEditField(EditWidget a_editField)
	{
		visitSimpleDataWidget(a_editField);
		a_editField.setShowBrowseButton(getShowBrowseButton());
		a_editField.setShowAsPassword(m_edit.getShowAsPassword());
		a_editField.setGroupId(getGroupId());
		a_editField.setShowAsLabel(m_edit.showAsLabel());
		a_editField.setNumeric(m_edit.isNumeric());
		m_builder.buildEditField(getDataSourceID(), getColumnID(), a_editField);
	}

	public void visitTextArea(TextAreaWidget a_textArea)
	{
		visitSimpleDataWidget(a_textArea);
		a_textArea.setGroupId(getGroupId());
		m_builder.buildTextArea(getDataSourceID(), getColumnID(), a_textArea);
	}

	public void visitDateField(DateWidget a_dateField)
	{
		visitSimpleDataWidget(a_dateField);
		a_dateField.setGroupId(getGroupId());
		a_dateField.setShowBrowseButton(getShowBrowseButton());
		m_builder.buildDateField(getDataSourceID(), getColumnID(), a_dateField);
	}

	public void visitTimeField(TimeWidget a_timeField)
	{
		visitSimpleDataWidget(a_timeField);
		a_timeField.setGroupId(getGroupId());
		ClockType timeFormat = m_edit.getClock();
		// AFTER or BEFORE select a 12-hour AM/PM display and any other clock type selects HOUR;
		// for example ClockType.AFTER gives ClockFormat.AMPM. getClock must not return null here.
		if (timeFormat.equals(ClockType.AFTER) || timeFormat.equals(ClockType.BEFORE))
			a_timeField.setClockFormat(TimeWidget.ClockFormat.AMPM);
		else
			a_timeField.setClockFormat(TimeWidget.ClockFormat.HOUR);
		a_timeField.setLongTimeFormat(m_edit.hasLongTimeFormat());
		m_builder.buildTimeField(getDataSourceID(), getColumnID(), a_timeField);

	}

	public void visitListBox(ListBoxWidget a_listBox)
	{
		visitSimpleDataWidget(a_listBox);
		DataType dataType = m_edit.getDataSource().getDataType();
		// The message is built only when contracts are on and the domain is not a Set; otherwise
		// null is passed to Contract.check.
		Contract.check(!Contract.isOff() && !dataType.isSet() ? "Listbox requires a domain that represents a Set" : null);
		a_listBox.setValues(((ISetType) dataType).getValues());
		a_listBox.setMultiSelect(((ISetType) dataType).isMultiSelect());
		a_listBox.setGroupId(getGroupId());
		m_builder.buildListBox(getDataSourceID(), getColumnID(), a_listBox);
	}

	public void visitListBoxForString(ListBoxForStringWidget a_listBox)
	{
		visitSimpleDataWidget(a_listBox);
		a_listBox.setGroupId(getGroupId());
		m_builder.buildListBoxForString(getDataSourceID(), getColumnID(), a_listBox);
	}

	/**
	 * Unlike most visit methods, this one skips visitSimpleDataWidget, sets only label, parent
	 * dependency and group id, and makes no builder call.
	 */
	public void visitRadioGroup(RadioGroupWidget a_radioGroup)
	{
		a_radioGroup.setLabel(getLabel());
		a_radioGroup.setParentDependency(getParentDependency());
		a_radioGroup.setGroupId(getGroupId());
	}

	public void visitRadioButton(RadioButtonWidget a_radioButton)
	{
		a_radioButton.setLabel(getLabel());
		a_radioButton.setReadOnly(getReadOnly());
		a_radioButton.setHidden(isHidden());
		a_radioButton.setGroupId(getGroupId());
		String radioButtonValue = m_edit.getValue();

		Value value = null;
		DataType dataType = m_edit.getDataSource().getDataType();

		// If no value matches the edit's value, the radio button gets none.
		for (Iterator<Value> iter = ((ISetType) dataType).getValues().iterator(); iter.hasNext() && value == null;)
		{
			Value candidate = iter.next();

			if (candidate.getValue().equals(radioButtonValue))
			{
				value = candidate;
			}
		}

		Contract.check(!Contract.isOff() && !dataType.isSet() ? "RadioButton requires a domain that represents a Set" : null);

		a_radioButton.setValue(value);
		// The guard avoids building the message string unless debug logging is on.
		if (LOG.isDebugEnabled()) {
            LOG.debug("RadioButton Label: " + m_edit.getLabel() + " \tValue: " + (value == null ? null : value.getValue() + " \tDescription: " + value.getDescription()));
        }
		m_builder.buildRadioButton(getDataSourceID(), getColumnID(), a_radioButton);
	}

	public void visitCheckBox(CheckBoxWidget a_checkBox)
	{
		DataType dataType = m_edit.getDataSource().getDataType();
		Contract.check(!Contract.isOff() && !dataType.isSet() ? "Checkbox requires a domain that represents a Set" : null);
		// The checkbox takes its checked and unchecked values and their descriptions from the set
		// entries typed truevalue and falsevalue.
		String trueValue = ((ISetType) dataType).getValueOfType("truevalue").getValue();
		String falseValue = ((ISetType) dataType).getValueOfType("falsevalue").getValue();
		String trueValueDesc = ((ISetType) dataType).getValueOfType("truevalue").getDescription();
		String falseValueDesc = ((ISetType) dataType).getValueOfType("falsevalue").getDescription();
		Contract.check(!Contract.isOff() && trueValue == null ? "expected a value with type truevalue in  enumerated set " + dataType : null);
		Contract.check(!Contract.isOff() && falseValue == null ? "expected a  value with type falsevalue in enumerated set " + dataType : null);
		Contract.check(!Contract.isOff() && trueValueDesc == null ? "expected a description with type truevalue in  enumerated set " + dataType : null);
		Contract.check(!Contract.isOff() && falseValueDesc == null ? "expected a  description with type falsevalue in enumerated set " + dataType : null);

		visitSimpleDataWidget(a_checkBox);
		a_checkBox.setValues(trueValue, trueValueDesc, falseValue, falseValueDesc);
		a_checkBox.setGroupId(getGroupId());
		a_checkBox.setAsLabel(m_edit.showAsLabel());
		m_builder.buildCheckBox(getDataSourceID(), getColumnID(), a_checkBox);
	}

	/**
	 * Like visitRadioGroup, this sets only label, parent dependency and group id, but it does pass
	 * the widget on to the builder.
	 */
	public void visitPicture(PictureWidget a_picture)
	{
		a_picture.setLabel(getLabel());
		a_picture.setParentDependency(getParentDependency());
		a_picture.setGroupId(getGroupId());
		m_builder.buildPicture(getDataSourceID(), getColumnID(), a_picture);
	}

	public void compile(Edit a_edit, boolean a_showLabel, IFormBuilder a_builder)
	{
		// The edit must have a data source, because every builder call below passes it and its top
		// data source.
		Contract.require(!Contract.isOff() && a_edit.getDataSource() == null ? "edit\tcontrol\t" + a_edit + " should have a data source" : null);
		m_edit = a_edit;
		m_showLabel = a_showLabel;
		m_builder = a_builder;
		m_dataWidget = SimpleDataWidget.createDataWidget(a_edit);
		m_dataWidget.setDerivedFrom(a_edit);
		// The widget calls back the visit method for its own kind, which configures it and hands
		// it to the builder.
		m_dataWidget.acceptEditCompiler(this);
	}

	private void visitSimpleDataWidget(SimpleDataWidget a_simpleWidget)
	{
		a_simpleWidget.setSerialNumber(getSerialNumber());
		// Same rule as getLabel: with labels turned off the widget gets a null label.
		a_simpleWidget.setLabel(m_showLabel ? m_edit.getLabel() : null);
		a_simpleWidget.setControlType(m_edit.getControlType());
		a_simpleWidget.setReadOnly(getReadOnly());
		a_simpleWidget.setHidden(isHidden());
		a_simpleWidget.setMaxLength(getMaxLength());
		a_simpleWidget.setSize(getSize());
		a_simpleWidget.setPartOfGridHeader(m_edit.getPartOfGridHeader());
		a_simpleWidget.setParentDependency(getParentDependency());
		a_simpleWidget.setFieldAlignment(m_edit.getFieldAlignment());
		a_simpleWidget.setInitialHidden(m_edit.isInitialHidden());
		// Alignment is only set when the edit is right-aligned; otherwise the widget keeps
		// whatever alignment it already has.
		if (m_edit.isRightAligned()) a_simpleWidget.setAligment(Widget.RIGHT_ALIGNED);
	}

	/**
	 * Returns the top data source storage of the edit's data source, not an identifier; builders
	 * receive it as their first argument.
	 */
	private DataSourceStorage getDataSourceID()
	{
		return m_edit.getDataSource().getTopDataSource();
	}

	private DataSource getColumnID()
	{
		return m_edit.getDataSource();
	}

	private String getLabel()
	{
		return (m_showLabel ? m_edit.getLabel() : null);
	}

	private boolean getReadOnly()
	{
		// The widget is read-only when either the edit or its data source is read-only.
		return m_edit.getReadOnly() || ((m_edit.getDataSource() != null && m_edit.getDataSource().getReadOnly()));
	}

	private boolean isHidden()
	{
		return m_edit.isHidden();
	}

	private int getMaxLength()
	{
		return m_edit.getMaxLength();
	}

	private Size getSize()
	{
		// Example: with max length 20 and no size the result is width 20, height 1; with a size
		// that has only height 3 it becomes width 20, height 3.
		int height = 1;
		int width = getMaxLength();

		if (m_edit.hasSize())
		{
			// explicit sizes override the defaults (height 1, width from MaxLength)
			if (m_edit.getSize().hasHeight())
			{
				height = m_edit.getSize().getHeight();
			}
			if (m_edit.getSize().hasWidth())
			{
				width = m_edit.getSize().getWidth();
			}
		}
		return Size.create(width, height);
	}

	private boolean getShowBrowseButton()
	{
		return m_edit.getShowBrowseButton();
	}

	private int getParentDependency()
	{
		return m_edit.getParentDependency();
	}

	private int getSerialNumber()
	{
		return m_edit.getSerialNumber();
	}

	private String getGroupId()
	{
		return m_edit.getGroupId();
	}

	public void visitComboBox(ComboBoxWidget a_comboBox)
	{
		visitSimpleDataWidget(a_comboBox);
		a_comboBox.setGroupId(getGroupId());
		m_builder.buildComboBox(getDataSourceID(), getColumnID(), a_comboBox);
	}
}
