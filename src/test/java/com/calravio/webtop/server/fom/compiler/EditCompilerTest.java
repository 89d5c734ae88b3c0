/*
 * Checks that EditCompiler turns each kind of edit control on a form into exactly one call on a
 * form builder, and that the widget passed with that call is set up from the edit's settings. Each
 * test builds a form through the WF classes, attaches a backend, reads the edit controls back from
 * the form model and compiles them against a proxy builder. The proxy records every call in order
 * in a shared list, so the assertions find the method name, the backend storage and the widget by
 * position. JUnit creates a new instance for each test, so the list starts empty every time.
 */
package com.calravio.webtop.server.fom.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.compiler.widget.CheckBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.EditWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.TimeWidget;
import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;
import com.calravio.webtop.server.webtopform.WFBackend;
import com.calravio.webtop.server.webtopform.WFByte;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFDate;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFEnumerate;
import com.calravio.webtop.server.webtopform.WFForm;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFSize;

class EditCompilerTest
{
	/** The builder calls EditCompiler made, each as the method name and its arguments. */
	private final List<Object[]> m_calls = new ArrayList<Object[]>();

	/**
	 * Answers every builder call by recording the method name and the first three arguments, so
	 * entry [1] is the first argument and entry [3] is the third. Any builder method the compiler
	 * calls must therefore take at least three arguments.
	 */
	private final IFormBuilder m_builder = (IFormBuilder) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class<?>[] {IFormBuilder.class}, (proxy, method, args) -> m_calls.add(new Object[] {method.getName(), args[0], args[1], args[2]}));

	/**
	 * Adds an 8-wide edit of the given type with its label placed before it. The label is the
	 * type's string form, which the first test expects back on the widget as "editbox".
	 */
	private WFEdit edit(WFGroup a_group, WFEdit.Type a_type, WFDataSource a_dataSource)
	{
		WFEdit edit = a_group.creaddWFEdit(a_type, new WFSize(8), 8, a_dataSource);
		edit.setLabel(a_type.toString(), "before");
		return edit;
	}

	/**
	 * Builds a byte-valued set of two values, 1 described as Yes and 2 as No. The checkbox reads
	 * the first as its checked value and the second as its unchecked value, and the list box holds
	 * both.
	 */
	private static WFEnumerate yesNo()
	{
		WFEnumerate set = new WFEnumerate(new WFByte());
		set.creaddWFEnumValue("1", "Yes", "truevalue");
		set.creaddWFEnumValue("2", "No", "falsevalue");
		return set;
	}

	/** Each control type of an edit reaches its own build method, with its widget set up. */
	@Test
	void compileCallsTheBuildMethodOfEachControlType()
	{
		WFForm form = WFForm.createInstance(false);
		WFGroup group = form.creaddWFCanvas("Item", "edit").creaddWFGroup();
		// Read-only input mode is what the test expects to turn this edit box's widget into the
		// SHOW type.
		edit(group, WFEdit.Type.EDITBOX, new WFDataSource("item", new WFByte())).setInputMode(WFEdit.InputMode.READ_ONLY);
		edit(group, WFEdit.Type.TEXTAREA, new WFDataSource("text", new WFByte()));
		edit(group, WFEdit.Type.DATEBOX, new WFDataSource("date", new WFDate(WFDate.Type.UTC)));
		// Adds two time boxes that differ only in their clock setting. The names are looked up
		// through the clock type's info table, and the test expects "AFTER" to give AMPM and "NO"
		// to give HOUR, as calls 3 and 4.
		for (String clock : new String[] {"AFTER", "NO"})
		{
			WFDate time = new WFDate(WFDate.Type.NO_UTC);
			time.setAsTime();
			edit(group, WFEdit.Type.TIMEBOX, new WFDataSource("time", time)).setClock((WFEdit.WFClockType) WFEdit.WFClockType.info.value(clock));
		}
		edit(group, WFEdit.Type.LISTBOX, new WFDataSource("list", yesNo()));
		edit(group, WFEdit.Type.CHECKBOX, new WFDataSource("check", yesNo()));
		// Selects value 2, so the radio button widget must carry the description No.
		edit(group, WFEdit.Type.RADIOBUTTON, new WFDataSource("radio", yesNo())).setValue("2");
		edit(group, WFEdit.Type.PICTURE, new WFDataSource("picture", new WFByte()));
		edit(group, WFEdit.Type.COMBOBOX, new WFDataSource("combo", new WFByte()));
		// Each build call's first argument must report this backend id.
		form.setWFBackend(new WFBackend("tcibd0101m000", true));

		// The test relies on the edits coming back in the order they were added, so call i lines
		// up with methods[i].
		for (ControlOrGroup edit : form.getForm().getControlsOfType("edit").getGroups().iterator().next().getControlOrGroups())
		{
			new EditCompiler().compile((Edit) edit, true, m_builder);
		}

		// The list has two buildTimeField entries, one for each time box added in the loop.
		String[] methods = {"buildEditField", "buildTextArea", "buildDateField", "buildTimeField", "buildTimeField", "buildListBox",
			"buildCheckBox", "buildRadioButton", "buildPicture", "buildComboBox"};
		assertEquals(methods.length, m_calls.size());
		for (int i = 0; i < methods.length; i++)
		{
			assertEquals(methods[i], m_calls.get(i)[0]);
			assertEquals("tcibd0101m000", ((BackendStorage) m_calls.get(i)[1]).getId());
		}
		// Entry [3] of a recorded call is the builder's third argument, the widget. Entry [2] is
		// not checked.
		EditWidget item = (EditWidget) m_calls.get(0)[3];
		assertEquals("editbox", item.getLabel());
		assertSame(WidgetType.SHOW, item.getType());
		assertEquals(8, item.getSize().getWidth());
		assertSame(TimeWidget.ClockFormat.AMPM, ((TimeWidget) m_calls.get(3)[3]).getClockFormat());
		assertSame(TimeWidget.ClockFormat.HOUR, ((TimeWidget) m_calls.get(4)[3]).getClockFormat());
		assertEquals(2, ((ListBoxWidget) m_calls.get(5)[3]).getValues().size());
		CheckBoxWidget check = (CheckBoxWidget) m_calls.get(6)[3];
		// Joining the four values into one string checks them with a single assertion: checked is
		// 1/Yes and unchecked is 2/No.
		assertEquals("1 Yes 2 No", check.getCheckedValue() + " " + check.getCheckedValueDescription() + " "
			+ check.getUncheckedValue() + " " + check.getUncheckedValueDescription());
		assertEquals("No", ((RadioButtonWidget) m_calls.get(7)[3]).getValue().getDescription());
	}

	/** A radio button whose value is not in the set stands for no value, not for the set's last one. */
	@Test
	void radioButtonOfAnUnknownValueHasNoValue()
	{
		WFForm form = WFForm.createInstance(false);
		WFGroup group = form.creaddWFCanvas("Item", "edit").creaddWFGroup();
		// The value 3 is not in the set, which holds only 1 and 2.
		edit(group, WFEdit.Type.RADIOBUTTON, new WFDataSource("radio", yesNo())).setValue("3");
		form.setWFBackend(new WFBackend("tcibd0101m000", true));

		new EditCompiler().compile((Edit) form.getForm().getControlsOfType("edit").getGroups().iterator().next().getControlOrGroups().get(0), true, m_builder);

		assertNull(((RadioButtonWidget) m_calls.get(0)[3]).getValue());
	}
}
