package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;

/**
 * Creates the data widget for the control type of an edit.
 */
public class DataWidgetFactory
{
	/**
	 * Only the static create method is used, so no instances are made.
	 */
	private DataWidgetFactory()
	{
	}

	/**
	 * An edit box, a label-only edit and an edit without a control type become edit fields.
	 */
	public static SimpleDataWidget create(Edit a_edit)
	{
		// The checks compare by reference, so a null control type matches none of them and falls
		// through.
		ControlType type = a_edit.getControlType();
		if (type == ControlType.TEXTAREA)
			return new TextAreaWidget();
		if (type == ControlType.DATEBOX)
			return new DateWidget();
		if (type == ControlType.TIMEBOX)
			return new TimeWidget();
		if (type == ControlType.LISTBOX)
			return new ListBoxWidget();
		if (type == ControlType.LISTBOX_STRING)
			return new ListBoxForStringWidget();
		if (type == ControlType.CHECKBOX)
			return new CheckBoxWidget();
		// A radio button type yields one RadioButtonWidget. This factory never returns a
		// RadioGroupWidget.
		if (type == ControlType.RADIOBUTTON)
			return new RadioButtonWidget();
		if (type == ControlType.COMBOBOX)
			return new ComboBoxWidget();
		if (type == ControlType.PICTURE)
			return new PictureWidget();
		return new EditWidget();
	}
}
