/*
 * Builds forms from XFE dumps under stubs/erp-data/xfe and checks them three ways: through the
 * typed control tree, through the XML that JDOM's XMLOutputter writes, and through the text
 * LayoutPrinter writes for one laid-out mode. Each test first turns a dump into a
 * SessionDefinition with the session helper, then calls build once per Representation on that same
 * definition. The last test parses a single FIELDS element with the JDK DOM parser and checks the
 * lengths DisplayInfo derives from it.
 */
package com.calravio.erp.server.formgen.baanerp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.ClockType;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.ISetType;
import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.Line;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.compiler.layout.LayoutEngine;
import com.calravio.webtop.server.fom.compiler.layout.LayoutPrinter;
import com.calravio.webtop.server.fom.compiler.layout.LeafLayouter;

class SessionDefinitionTest
{
	/**
	 * The path is relative, so the test has to run with the project root as its working directory;
	 * the null second argument is passed to XFEDocument unchanged.
	 */
	private static SessionDefinition session(String a_dump) throws Exception
	{
		return SessionDefinition.create(new XFEDocument(new File("stubs/erp-data/xfe/" + a_dump), null));
	}

	/**
	 * Casts to Group without a check, so a caller that passes a plain control fails with
	 * ClassCastException, which marks a wrong tree shape apart from a wrong value.
	 */
	private static List<ControlOrGroup> children(Object a_group)
	{
		return ((Group) a_group).getControlOrGroups();
	}

	/**
	 * The assertions match exact substrings of this one string, so attribute order, empty elements
	 * written as "<groupid />" and the lack of line breaks all come from XMLOutputter's default
	 * output.
	 */
	private static String xml(Form a_form)
	{
		return new XMLOutputter().outputString(a_form.toXML());
	}

	/**
	 * Lays out the form for one mode with a LeafLayouter-based LayoutEngine, prints it with the
	 * '-' argument to <mode>.xml in the temporary folder and reads that file back; a second call
	 * with the same mode overwrites the first file.
	 */
	private static String printedLayout(Form a_form, String a_mode, Path a_folder) throws Exception
	{
		File file = a_folder.resolve(a_mode + ".xml").toFile();
		LayoutPrinter.print(new LayoutEngine(new LeafLayouter()).layout(a_form, a_mode), file.getPath(), '-');
		return Files.readString(file.toPath());
	}

	/**
	 * The dynamic dump: the details show the root group's fields (a view field, a field with its
	 * field command and a dependent child) and its sub-groups on tabs (a date and time, a
	 * segmented item, radio buttons and a list box); the overview shows the view and index view
	 * fields above a grid of columns; commands, the default button and the menu follow the
	 * representation.
	 */
	@Test
	void dynamicSessionGivesAFormPerRepresentation(@TempDir Path a_folder) throws Exception
	{
		// tdsls4100m000 is the dynamic dump; this one definition is built three times below, so
		// the test relies on build being callable repeatedly on it.
		SessionDefinition session = session("tdsls4100m000.xml");

		Form detail = session.build(Representation.DETAIL);
		// The first group inside the "detail" controls holds the root group's children in dump
		// order: view field, partner field, the partner's command button, the dependent name
		// field, then the tab group.
		List<ControlOrGroup> root = children(detail.getControlsOfType("detail").getControlOrGroups().get(0));
		Edit order = (Edit) root.get(0);
		Edit partner = (Edit) root.get(1);
		assertEquals("Order", order.getLabel());
		assertEquals("Sold-to BP", partner.getLabel());
		assertEquals("form:tccom4500m000", ((Button) root.get(2)).getActionID());
		Edit name = (Edit) root.get(3);
		// assertSame checks identity, so the name field must point at the very partner control in
		// the tree, not a copy of it.
		assertTrue(name.getReadOnly() && partner.getChildFieldBehind());
		assertSame(partner, name.getDependsOnControl());
		Group tabs = (Group) root.get(4);
		assertTrue(tabs.getShowAsTabs());
		List<ControlOrGroup> general = children(tabs.getControlOrGroups().get(0));
		assertEquals("General", tabs.getControlOrGroups().get(0).getLabel());
		assertSame(ControlType.DATEBOX, ((Edit) general.get(0)).getControlType());
		Edit time = (Edit) general.get(1);
		assertSame(ControlType.TIMEBOX, time.getControlType());
		assertSame(ClockType.AFTER, time.getClock());
		// The time half of a date-and-time field gets its own data source, the table field's id
		// with a ".time" suffix.
		assertEquals("tdsls400.odat.time", time.getDataSource().getId());
		// Index 3 is the second segment of a segmented item: its data source id ends in
		// ".segment.2" and its maximum length is that segment's own length, 6.
		assertEquals("tdsls400.item.segment.2", ((Edit) general.get(3)).getDataSource().getId());
		assertEquals(6, ((Edit) general.get(3)).getMaxLength());
		List<ControlOrGroup> delivery = children(tabs.getControlOrGroups().get(1));
		// The second tab holds three controls; index 1 is a radio button with value "2", index 2 a
		// list box whose ISetType data type has two values.
		assertEquals(3, delivery.size());
		assertSame(ControlType.RADIOBUTTON, ((Edit) delivery.get(1)).getControlType());
		assertEquals("2", ((Edit) delivery.get(1)).getValue());
		assertSame(ControlType.LISTBOX, ((Edit) delivery.get(2)).getControlType());
		assertEquals(2, ((ISetType) ((Edit) delivery.get(2)).getDataSource().getDataType()).getValues().size());
		String detailXml = xml(detail);
		// The group structure line lists group 1 with children 2 and 3; the form command is
		// rendered with LAYOUT "button" in the detail, not as the default button.
		assertTrue(detailXml.contains("<GROUPSTRUCTURE ID=\"1\" CHILDREN=\"2,3\" />"), detailXml);
		assertTrue(detailXml.contains("<MenuCommand LAYOUT=\"button\" SEQNO=\"-1\"><childfieldbehind>false</childfieldbehind><parent_dependency>0</parent_dependency>"
			+ "<groupid /><labelposition>before</labelposition><right_aligned>false</right_aligned><ACTION_ID>form:release.order</ACTION_ID>"), detailXml);
		assertTrue(detailXml.contains("<CommandGroup LABEL=\"Views\" ACTION_ID=\"views\">"), detailXml);
		assertTrue(detailXml.contains("<LABEL>Order Lines</LABEL>") && detailXml.contains("<LABEL>tdsls4102m000</LABEL>"), detailXml);
		// In the printed detail layout the partner field's label is 10 wide and its command button
		// 7 wide, both one line high.
		String detailLayout = printedLayout(detail, "detail", a_folder);
		assertTrue(detailLayout.contains("<label control=\"Edit\" text=\"Sold-to BP\" width=\"10\" height=\"1\" />"), detailLayout);
		assertTrue(detailLayout.contains("<field control=\"Button\" text=\"Partner\" width=\"7\" height=\"1\" />"), detailLayout);

		Form overview = session.build(Representation.OVERVIEW);
		// The overview has two parts: a group of view fields and, second, a MultiGroup whose
		// children are the grid's columns.
		List<ControlOrGroup> parts = overview.getControlsOfType("overview").getControlOrGroups();
		// the view: the view field, the first field of the first sorted index and its dependant
		assertEquals("Sold-to BP", children(parts.get(0)).get(1).getLabel());
		assertEquals(4, children(parts.get(0)).size());
		List<ControlOrGroup> columns = children(parts.get(1));
		assertTrue(parts.get(1) instanceof MultiGroup);
		// The first grid column is hidden and the third, labelled Date, is visible; column 6 is a
		// list box.
		assertTrue(((Edit) columns.get(0)).isHidden() && !((Edit) columns.get(2)).isHidden());
		assertEquals("Date", columns.get(2).getLabel());
		assertSame(ControlType.LISTBOX, ((Edit) columns.get(6)).getControlType());
		// a form command (DEFAULT_BUTTON -2) is the default button although the dump has no common form commands
		assertTrue(xml(overview).contains("<MenuCommand LAYOUT=\"default_button\" SEQNO=\"-1\"><childfieldbehind>false</childfieldbehind><parent_dependency>0</parent_dependency>"
			+ "<groupid /><labelposition>before</labelposition><right_aligned>false</right_aligned><ACTION_ID>form:release.order</ACTION_ID>"), xml(overview));
		// A MultiGroup's label is printed with width 0 and height 1.
		assertTrue(printedLayout(overview, "overview", a_folder).contains("<label control=\"MultiGroup\" width=\"0\" height=\"1\" />"));

		Form zoom = session.build(Representation.ZOOM);
		// The zoom form's second part has a read-only third control, and its default button is
		// save-and-close rather than the form command the overview uses.
		assertTrue(((Edit) children(zoom.getControlsOfType("zoom").getControlOrGroups().get(1)).get(2)).getReadOnly());
		assertTrue(xml(zoom).contains("<MenuCommand LAYOUT=\"default_button\" SEQNO=\"-1\"><childfieldbehind>false</childfieldbehind><parent_dependency>0</parent_dependency>"
			+ "<groupid /><labelposition>before</labelposition><right_aligned>false</right_aligned><ACTION_ID>file.save_and_close</ACTION_ID>"), xml(zoom));
	}

	/**
	 * The static dump: fields, a group box, a line and static texts at their positions (the group
	 * box overlapping the first is dropped), in a session without form groups; the standard
	 * default button (as such in the overview, as save-and-close in the zoom list) and the common
	 * form command.
	 */
	@Test
	void staticSessionGivesAPositionedForm(@TempDir Path a_folder) throws Exception
	{
		// tcibd0501m000 is the static dump; the same checks run for OVERVIEW and ZOOM, and the
		// lower-cased enum name, "overview" or "zoom", is both the getControlsOfType key and the
		// layout file name.
		SessionDefinition session = session("tcibd0501m000.xml");
		for (Representation representation : new Representation[] {Representation.OVERVIEW, Representation.ZOOM})
		{
			String mode = representation.name().toLowerCase();
			Form form = session.build(representation);
			Group items = (Group) form.getControlsOfType(mode).getControlOrGroups().get(0);
			// The single positioned group keeps the dump's order: three fields, a boxed group, a
			// line, a control labelled Remarks and a static text; positions are the dump's, e.g.
			// the Item field at x 18, y 2.
			assertTrue(items.hasTypePositioned());
			List<ControlOrGroup> controls = items.getControlOrGroups();
			assertEquals(7, controls.size());
			assertEquals("Item", controls.get(0).getLabel());
			assertEquals("18,2", controls.get(0).getPositionX() + "," + controls.get(0).getPositionY());
			assertSame(ControlType.DATEBOX, ((Edit) controls.get(1)).getControlType());
			assertSame(ControlType.LISTBOX, ((Edit) controls.get(2)).getControlType());
			assertTrue(((Group) controls.get(3)).isBoxed());
			assertEquals("Item Data", controls.get(3).getLabel());
			assertTrue(controls.get(4) instanceof Line);
			assertEquals("Remarks", controls.get(5).getLabel());
			assertEquals("See item text", ((Label) controls.get(6)).getLabel());
			String formXml = xml(form);
			// Both modes get file.save_and_close as the default button and list the common form
			// command with its action and label.
			assertTrue(formXml.contains("<MenuCommand LAYOUT=\"default_button\" SEQNO=\"-1\"><childfieldbehind>false</childfieldbehind><parent_dependency>0</parent_dependency>"
				+ "<groupid /><labelposition>before</labelposition><right_aligned>false</right_aligned><ACTION_ID>file.save_and_close</ACTION_ID>"), formXml);
			assertTrue(formXml.contains("<ACTION_ID>form:tcibd0102m000</ACTION_ID><LABEL>Item Data</LABEL>"), formXml);
			assertTrue(printedLayout(form, mode, a_folder).contains("<label control=\"Group\" text=\"Items\" width=\"5\" height=\"1\" />"));
		}
	}

	/**
	 * A double field whose display length is linked to the domain, with its own format unlinked
	 * but empty, keeps the domain's display length (and takes it as its input length).
	 */
	@Test
	void doubleFieldKeepsItsLinkedDisplayLength() throws Exception
	{
		// The field's own DISPLAY_LENGTH_DIGITS is 5, but LINK_DISPLAY_LENGTH_DIGITS is true, so
		// the domain's 12 wins; the unlinked but empty DISPLAY_FORMAT must not override that
		// length.
		String field = "<FIELDS><FIELD_NAME ID=\"tdsls401.pric\"><DOMAIN ID=\"tcpric\"><DOMAIN_TYPE>ttadv.type.double</DOMAIN_TYPE>"
			+ "<DISPLAY_LENGTH_DIGITS>12</DISPLAY_LENGTH_DIGITS></DOMAIN></FIELD_NAME><LINK_DISPLAY_LENGTH_DIGITS>true</LINK_DISPLAY_LENGTH_DIGITS>"
			+ "<DISPLAY_FORMAT_LINKED>false</DISPLAY_FORMAT_LINKED><DISPLAY_FORMAT /><DISPLAY_LENGTH_DIGITS>5</DISPLAY_LENGTH_DIGITS></FIELDS>";
		// DisplayInfo is built straight from the DOM root, the FIELDS element, with no XFEDocument
		// involved.
		DisplayInfo info = new DisplayInfo(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(field))).getDocumentElement());
		assertEquals(12, info.getDisplayLength());
		assertEquals(12, info.getMaxInputLength());
	}
}
