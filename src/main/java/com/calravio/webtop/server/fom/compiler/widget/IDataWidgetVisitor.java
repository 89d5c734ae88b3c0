/*
 * Double dispatch for data widgets: each widget's acceptEditCompiler calls the one method here
 * that matches its own class, so an implementation can handle every kind of data widget without
 * instanceof checks or casts.
 */
package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Visits the data-bound widgets, one method for each kind.
 */
public interface IDataWidgetVisitor
{
	void visitEditField(EditWidget a_editField);

	void visitTextArea(TextAreaWidget a_textArea);

	void visitDateField(DateWidget a_dateField);

	void visitTimeField(TimeWidget a_timeField);

	void visitListBox(ListBoxWidget a_listBox);

	void visitListBoxForString(ListBoxForStringWidget a_listBox);

	void visitRadioGroup(RadioGroupWidget a_radioGroup);

	void visitRadioButton(RadioButtonWidget a_radioButton);

	void visitCheckBox(CheckBoxWidget a_checkBox);

	void visitPicture(PictureWidget a_picture);

	void visitComboBox(ComboBoxWidget a_comboBox);
}
