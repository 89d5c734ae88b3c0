/*
 * Builds a form through the WF builder classes (form, canvas, tab, group, edits, command area,
 * backend) and checks the resulting FOM tree and its XML. Two further tests check where positioned
 * group boxes are accepted: in a positioned group of an absolute form, but neither on that form's
 * canvas nor in a group of a relative form. The first test wires a group structure, nests edits
 * under a tab group, registers data sources and then sets the backend. Its assertions walk the
 * "edit" controls by index, so the order in which controls are created decides where each is
 * expected.
 */
package com.calravio.webtop.server.webtopform;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.ClockType;
import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.ISetType;
import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.type.GroupAlignment;

class WFFormBuilderTest
{
	/** A relative form built as the form generator builds one gives the FOM tree and its XML. */
	@Test
	void builderGivesTheFormObjectModel()
	{
		// false makes a relative form; the absolute-form test below passes true instead.
		WFForm form = WFForm.createInstance(false);
		// The title is expected as TITLE on the Controls element and the second argument as its
		// TYPE, which is why the controls are fetched with getControlsOfType("edit").
		WFCanvas canvas = form.creaddWFCanvas("Sales Order", "edit");
		// The structure maps group "1" to its one child "2"; the XML check expects it as a
		// GROUPSTRUCTURE element with ID 1 and CHILDREN 2, and "2" is the id of the group made
		// under the tab.
		canvas.setGroupStructure(new IWFGroupStructure()
		{
			public Map<String, List<String>> getStructure()
			{
				return Collections.singletonMap("1", Arrays.asList("2"));
			}

			public String[] getIds()
			{
				return new String[] {"1", "2"};
			}
		});
		// Tab 1 with BOX yields the first top-level Group, asserted below to be shown as tabs,
		// boxed and layouted.
		WFTab tab = canvas.creaddWFTab(1, WFTab.Box.BOX);
		// The id "2" matches the child in the group structure; this group is expected to get
		// GroupAlignment.FIRST.
		WFGroup general = tab.creaddWFGroup("2");
		general.setLabel("General");

		// A byte-backed enumeration with two values; the listbox's data type is later cast to
		// ISetType and must hold exactly these 2.
		WFEnumerate status = new WFEnumerate(new WFByte());
		status.creaddWFEnumValue("1", "Open");
		status.creaddWFEnumValue("2", "Closed");
		// Size 10 and length 10; the maximum length read back from the Edit is 10.
		WFEdit statusEdit = general.creaddWFEdit(WFEdit.Type.LISTBOX, new WFSize(10), 10, new WFDataSource("tdsls400.hdst", status, "Status"));
		statusEdit.setLabel("Status", "before");
		// The child field standing behind its parent is what hides the time edit's label column
		// and first separator, while the status edit's column 0 stays visible.
		statusEdit.setChildFieldBehind(true);
		// Made on the status edit, not on the group, yet expected flattened into the group's list
		// right after it, at index 1; the group ends with status, time, label, button.
		WFEdit timeEdit = statusEdit.creaddWFEdit(WFEdit.Type.TIMEBOX, new WFSize(8), 8, new WFDataSource("tdsls400.odat.time", new WFDate(WFDate.Type.UTC)));
		// The clock is looked up by name in the enumeration info: "AFTER" becomes ClockType.AFTER
		// and is written as <clock>after</clock>.
		timeEdit.setClock((WFEdit.WFClockType) WFEdit.WFClockType.info.value("AFTER"));
		timeEdit.setFieldAlignment(WFFieldAlignment.RIGHT);
		timeEdit.creaddWFLabel("hh:mm");
		// The button is given no data source; its bind object id is expected to be the status
		// edit's field, tdsls400.hdst.
		statusEdit.creaddWFButton(new String[] {"Release"}, "release");
		// A standard command area becomes the single, non-layouted area of the controls and is
		// written as a Group with LABEL "std" and LAYOUT "area".
		WFCommandGroup print = canvas.creaddWFCommandArea(WFCommandArea.AreaType.STANDARD).creaddWFCommandGroup("Print", "print", true);
		// FORCE_BUTTON and true appear as LAYOUT force_button and ALWAYS_BUTTON true, with SEQNO
		// -1 expected when no sequence number is passed.
		print.creaddWFCommand(new String[] {"Print Order"}, "print.order", WFCommand.ButtonMode.FORCE_BUTTON, true);
		// the backend comes last: the data sources registered so far now depend on its storage
		form.setWFBackend(new WFBackend("tdsls4100m000", true));

		Controls controls = form.getForm().getControlsOfType("edit");
		// Only an "edit" canvas was made, so there are no controls of type "add".
		assertFalse(form.getForm().hasControlsOfType("add"));
		List<ControlOrGroup> top = controls.getControlOrGroups();
		Group tabGroup = (Group) top.get(0);
		assertTrue(tabGroup.getShowAsTabs() && tabGroup.isBoxed() && tabGroup.isLayouted());
		assertEquals(1, controls.getAreas().size());
		assertFalse(controls.getAreas().get(0).isLayouted());

		Group generalGroup = (Group) tabGroup.getControlOrGroups().get(0);
		assertEquals("2", generalGroup.getId());
		assertEquals("General", generalGroup.getLabel());
		assertSame(GroupAlignment.FIRST, generalGroup.getGroupAlignment());
		List<ControlOrGroup> fields = generalGroup.getControlOrGroups();
		assertEquals(4, fields.size());

		Edit statusField = (Edit) fields.get(0);
		assertEquals("Status", statusField.getLabel());
		assertSame(Control.LabelPosition.BEFORE, statusField.getLabelPosition());
		assertSame(ControlType.LISTBOX, statusField.getControlType());
		assertSame(ClockType.NO, statusField.getClock());
		assertEquals(10, statusField.getMaxLength());
		assertEquals(2, ((ISetType) statusField.getDataSource().getDataType()).getValues().size());
		// The top of the status field's data-source chain is cast to BackendStorage; its id must
		// be the backend's id.
		BackendStorage storage = (BackendStorage) statusField.getDataSource().getTopDataSource();
		assertEquals("tdsls4100m000", storage.getId());

		Edit timeField = (Edit) fields.get(1);
		assertSame(ClockType.AFTER, timeField.getClock());
		assertSame(FieldAlignment.RIGHT, timeField.getFieldAlignment());
		// the time edit stands behind the status edit: its label column and first separator are hidden
		assertTrue(timeField.isColumnHidden(0) && timeField.isColumnSeparatorHidden(0));
		assertFalse(statusField.isColumnHidden(0));
		// Checked by identity: both fields reach the one storage object.
		assertSame(storage, timeField.getDataSource().getTopDataSource());

		assertEquals("hh:mm", ((Label) fields.get(2)).getLabel());
		Button button = (Button) fields.get(3);
		assertEquals("Release", button.getLabel());
		assertEquals("tdsls400.hdst", button.getBindObjectId());

		// The checks below match exact substrings, so attribute order and the self-closing form as
		// XMLOutputter writes them matter; each passes the whole XML as the failure message.
		String xml = new XMLOutputter().outputString(form.getForm().toXML());
		assertTrue(xml.contains("<Controls TYPE=\"edit\" TITLE=\"Sales Order\">"), xml);
		assertTrue(xml.contains("<GROUPSTRUCTURE ID=\"1\" CHILDREN=\"2\" />"), xml);
		assertTrue(xml.contains("<Group LABEL=\"General\" ID=\"2\"><Edit LABEL=\"Status\">"), xml);
		assertTrue(xml.contains("<controltype>timebox</controltype><maxlength>8</maxlength><clock>after</clock><alignment>right</alignment>"), xml);
		assertTrue(xml.contains("<Group LABEL=\"std\" LAYOUT=\"area\"><CommandGroup LABEL=\"Print\" ACTION_ID=\"print\">"), xml);
		assertTrue(xml.contains("<MenuCommand LAYOUT=\"force_button\" SEQNO=\"-1\" ALWAYS_BUTTON=\"true\">"), xml);
		assertTrue(xml.contains("<ACTION_ID>print.order</ACTION_ID><LABEL>Print Order</LABEL>"), xml);
	}

	/** On an absolute form the groups place their controls by position, reported as "x,y". */
	@Test
	void absoluteFormPlacesControlsByPosition()
	{
		// true makes an absolute form, whose groups place controls by position.
		WFCanvas canvas = WFForm.createInstance(true).creaddWFCanvas("Item", "details");
		WFGroup fields = canvas.creaddWFGroup();
		// A group on an absolute canvas reports a positioned type, which lets it take group boxes
		// and positioned edits.
		assertTrue(fields.getControlOrGroup().hasTypePositioned());
		// Position (2, 5) with size 30 by 4; the width 30 is read back from the Group's size.
		WFGroup box = fields.creaddWFGroupBox(new WFPosition(2, 5), new WFSize(30, 4));
		WFEdit item = fields.creaddWFEdit(WFEdit.Type.EDITBOX, new WFPosition(3, 12), new WFSize(16), 16, new WFDataSource("tcibd001.item", new WFByte()));
		// WFPosition(3, 12) is reported as "12,3": the second constructor argument comes first in
		// the string.
		assertEquals("12,3", item.getPosition());
		assertTrue(((Group) box.getControlOrGroup()).isBoxed());
		assertEquals(30, box.getControlOrGroup().getSize().getWidth());

		// the canvas itself is not positioned: a positioned control may not go there
		assertThrows(IllegalArgumentException.class, () -> canvas.creaddWFGroupBox(new WFPosition(1, 1), new WFSize(5, 5)));
	}

	@Test
	void groupBoxesNeedAnAbsoluteForm()
	{
		WFGroup group = WFForm.createInstance(false).creaddWFCanvas("Item", "add").creaddWFGroup();
		assertFalse(group.getControlOrGroup().hasTypePositioned());
		// On a relative form the group is not positioned, so a group box with a position is
		// refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> group.creaddWFGroupBox(new WFPosition(1, 1), new WFSize(5, 5)));
	}
}
