/*
 * Lays out a form canvas with LayoutEngine and checks both the table it returns and the XML that
 * LayoutPrinter writes for that table. The canvas holds a plain group of two fields, a group of
 * two children side by side, and a labelled group that is boxed in the form model after it is
 * built. The test expects one shared table in which the label column has the same width in every
 * row, including inside the nested boxed table.
 */
package com.calravio.webtop.server.fom.compiler.layout;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.compiler.tables.Table;
import com.calravio.webtop.server.webtopform.WFBackend;
import com.calravio.webtop.server.webtopform.WFByte;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFForm;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFSize;

class LayoutEngineTest
{
	/**
	 * Adds an edit box whose size and length both equal a_length, with a_label placed before it. A
	 * label cell's width is the label's length, so "Description" gives <11>.
	 */
	private static void edit(WFGroup a_group, String a_label, int a_length)
	{
		a_group.creaddWFEdit(WFEdit.Type.EDITBOX, new WFSize(a_length), a_length, new WFDataSource(a_label, new WFByte())).setLabel(a_label, "before");
	}

	/**
	 * Groups below each other (as many as a group's default of children per row gives) and side by
	 * side, and a boxed group, laid out in one table whose label column lines up throughout.
	 */
	@Test
	void layoutOfAFormIsPrinted(@TempDir Path a_folder) throws Exception
	{
		WFForm form = WFForm.createInstance(false);
		WFCanvas canvas = form.creaddWFCanvas("Item", "edit");
		WFGroup general = canvas.creaddWFGroup();
		edit(general, "Item", 16);
		edit(general, "Description", 30);
		// Two children are placed side by side. The first goes into columns 0 and 1 of row 2, and
		// the second, which holds two fields, goes into columns 2 and 3 of rows 2 and 3.
		WFGroup pair = canvas.creaddWFGroup(null, 2, WFGroup.Layout.NEXT_TO_OTHER);
		edit(pair.creaddWFGroup(), "Unit", 6);
		WFGroup price = pair.creaddWFGroup();
		edit(price, "Price", 10);
		edit(price, "Cur", 3);
		WFGroup stock = canvas.creaddWFGroup();
		stock.setLabel("Stock");
		edit(stock, "On hand", 8);
		((Group) form.getForm().getControlsOfType("edit").getControlOrGroups().get(2)).setBoxed(true);
		// The backend is set after the form content and before the layout runs.
		form.setWFBackend(new WFBackend("tcibd0101m000", true));

		Table table = new LayoutEngine(new LeafLayouter()).layout(form.getForm(), "edit");

		// A cell written (r,c)-(r,*) spans from column c to the right edge. The boxed Stock group
		// becomes a nested 1x2 table that takes the whole last row.
		assertEquals("Table5x4[(0,0)=label Item <4>, (0,1)-(0,*)=field <16>, (1,0)=label Description <11>, (1,1)-(1,*)=field <30>, "
			+ "(2,0)=label Unit <4>, (2,1)=field <6>, (2,2)=label Price <5>, (2,3)-(2,*)=field <10>, (3,2)=label Cur <3>, (3,3)-(3,*)=field <3>, "
			+ "(4,0)-(*,*)=Table1x2[(0,0)=label On hand <7>, (0,1)=field <8>]]", table.toString());

		File file = a_folder.resolve("layout.xml").toFile();
		// The '-' character is used for the 80-character separator lines the printer writes before
		// and after the table.
		LayoutPrinter.print(table, file.getPath(), '-');
		// Line ends are normalised, so the expected text holds on any platform.
		String printed = Files.readString(file.toPath()).replace("\r\n", "\n");
		// The widths are derived as follows. Column 0 is 11, the longest label (Description).
		// Column 1 is 6, the Unit field. Column 2 is 5, the Price label. The Description field is
		// 30 wide and spans columns 1 to 3, so column 3 gets 30-6-5=19, and the total is
		// 11+6+5+19=41.
		assertTrue(printed.startsWith("-".repeat(80) + "\n<table rows=\"5\" columns=\"4\" alignment=\"none\" widths=\"11 6 5 19\" width=\"41\">"), printed);
		// the boxed group gets the label column's width from the table it is nested in
		assertTrue(printed.contains("<nestedtablecell row=\"4\" column=\"0\" rowspan=\"1\" colspan=\"4\">\n    <table rows=\"1\" columns=\"2\" "
			+ "from=\"Group\" label=\"Stock\" boxed=\"true\" alignment=\"none\" widths=\"11 30\" width=\"41\">"), printed);
		// The output ends with the closing table tag, then the dash line and an empty line.
		assertTrue(printed.endsWith("</table>\n" + "-".repeat(80) + "\n\n"), printed);
	}
}
