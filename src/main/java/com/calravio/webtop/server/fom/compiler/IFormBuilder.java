/*
 * Receives compiled form pieces and turns them into output, one method per widget or structure
 * kind. EditCompiler calls the data-field methods (edit field, text area, date, time, list boxes,
 * combo box, radio button, checkbox, picture) with the top data source storage, the column's data
 * source and the configured widget. The remaining methods cover the whole page, data sources and
 * their columns, position, groups, buttons, grids, tabs and commands; several take an ICommand,
 * and only buildForm declares WidgetException.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSourceStorage;
import com.calravio.webtop.server.fom.PropertyView;
import com.calravio.webtop.server.fom.compiler.widget.ButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.CharacterGroupBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.CharacterGroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.CheckBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.ComboBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.Command;
import com.calravio.webtop.server.fom.compiler.widget.CommandSeparator;
import com.calravio.webtop.server.fom.compiler.widget.CommandSet;
import com.calravio.webtop.server.fom.compiler.widget.DashboardButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.DateWidget;
import com.calravio.webtop.server.fom.compiler.widget.EditWidget;
import com.calravio.webtop.server.fom.compiler.widget.FormPage;
import com.calravio.webtop.server.fom.compiler.widget.GridWidget;
import com.calravio.webtop.server.fom.compiler.widget.GroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.LabelWidget;
import com.calravio.webtop.server.fom.compiler.widget.LineWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxForStringWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.PictureWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.TabSetWidget;
import com.calravio.webtop.server.fom.compiler.widget.TextAreaWidget;
import com.calravio.webtop.server.fom.compiler.widget.TimeWidget;
import com.calravio.webtop.server.fom.compiler.widget.WidgetDataSource;
import com.calravio.webtop.server.fom.compiler.widget.WidgetException;
import com.calravio.webtop.server.util.ICommand;
import com.calravio.webtop.server.util.Rectangle;

import java.io.PrintWriter;

public interface IFormBuilder
{
	/**
	 * The only method here that writes to a PrintWriter passed in by the caller.
	 */
	void buildForm(FormPage a_page, PrintWriter a_writer, ICommand a_command) throws WidgetException;

	void buildDataSource(BackendStorage id, WidgetDataSource a_dataSource, ICommand a_command);

	void buildDataSourceColumn(PropertyView propertyView, String columnName, String value, WidgetDataSource.Column.Case state, boolean hidden, boolean readonly, String flags);

	void setPosition(Rectangle a_position);

	void buildGroup(GroupWidget a_groupWidget, ICommand a_command);

	void buildCharacterGroup(CharacterGroupWidget a_characterGroup, ICommand a_command);

	void buildCharacterGroupBox(CharacterGroupBoxWidget a_characterGroupBox);

	void buildButton(ButtonWidget a_widget);

	void buildDashboardButton(DashboardButtonWidget a_widget, DataSource a_dataSource);

	/**
	 * From EditCompiler the widget already carries the shared settings plus browse button,
	 * password mode, group id, label mode and numeric flag.
	 */
	void buildEditField(DataSourceStorage a_id, DataSource a_dataSource, EditWidget a_editField);

	void buildTextArea(DataSourceStorage a_id, DataSource a_dataSource, TextAreaWidget a_textArea);

    void buildDateField(DataSourceStorage a_id, DataSource a_dataSource, DateWidget a_dateField);

	/**
	 * From EditCompiler the clock format is already set to AMPM or HOUR from the edit's clock
	 * type, along with the long time format flag.
	 */
	void buildTimeField(DataSourceStorage a_id, DataSource a_dataSource, TimeWidget a_timeField);
	
    void buildLabel(LabelWidget a_labelField);

	void buildLine(LineWidget a_lineField);

	/**
	 * From EditCompiler the widget holds the values and multi-select flag of the column's Set
	 * domain.
	 */
	void buildListBox(DataSourceStorage a_id, DataSource a_column, ListBoxWidget a_listBox);

	void buildListBoxForString(DataSourceStorage a_dataSourceID, DataSource a_column, ListBoxForStringWidget a_listBox);

	void buildComboBox(DataSourceStorage a_dataSourceID, DataSource a_column, ComboBoxWidget a_comboBox);

	/**
	 * From EditCompiler the widget's value is null when no value in the set matches the edit's
	 * value.
	 */
	void buildRadioButton(DataSourceStorage a_id, DataSource a_column, RadioButtonWidget a_radioButton);

	/**
	 * From EditCompiler the widget holds the true and false values with their descriptions and the
	 * show-as-label flag.
	 */
	void buildCheckBox(DataSourceStorage a_id, DataSource a_column, CheckBoxWidget a_checkBox);

	void buildPicture(DataSourceStorage a_id, DataSource a_column, PictureWidget a_picture);

	/**
	 * Unlike the data-field methods, the grid's identifier is passed as a plain Object.
	 */
	void buildGrid(Object a_id, GridWidget a_gridWidget, ICommand a_command);

	void buildTabs(TabSetWidget a_tabSet, ICommand a_command);

	void buildTab(TabSetWidget.Tab a_tab, ICommand a_command);

	void buildArea(CommandSet a_buttons, ICommand a_command);

	void buildCommand(Command a_command);

	void buildCommandGroup(CommandSet a_buttons, ICommand a_command);

	void buildCommandSeparator(CommandSeparator a_separator);
}
