package com.calravio.webtop.server.fom.compiler.tables;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.compiler.layout.LayoutEngine;
import com.calravio.webtop.server.fom.compiler.layout.LeafLayouter;
import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.webtopform.WFByte;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFForm;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFSize;

class TableTest
{
	/**
	 * Every edit is 8 wide, so widths do not affect cell positions.
	 */
	private static void edit(WFGroup a_group, String a_label)
	{
		a_group.creaddWFEdit(WFEdit.Type.EDITBOX, new WFSize(8), 8, new WFDataSource(a_label, new WFByte())).setLabel(a_label, "before");
	}

	/**
	 * A boxed group laid out without its box, placed below a wider table, is copied there as a
	 * physical group: the copy's field still reaches the right edge.
	 */
	@Test
	void copiedTableKeepsItsOpenSpans()
	{
		WFForm form = WFForm.createInstance(false);
		WFCanvas canvas = form.creaddWFCanvas("Item", "edit");
		// Two edits next to each other give four columns (label, field, label, field). The boxed
		// group below has only two.
		WFGroup wide = canvas.creaddWFGroup(null, 2, WFGroup.Layout.NEXT_TO_OTHER);
		edit(wide, "Unit");
		edit(wide, "Price");
		WFGroup box = canvas.creaddWFGroup();
		edit(box, "Stock");
		List<ControlOrGroup> groups = form.getForm().getControlsOfType("edit").getControlOrGroups();
		((Group) groups.get(1)).setBoxed(true);
		LayoutEngine engine = new LayoutEngine(new LeafLayouter());

		Table table = Table.rectangle(Arrays.asList(engine.layoutIgnoringBoxAndLabel(groups.get(0)),
			engine.layoutIgnoringBoxAndLabel(groups.get(1))), 1, GroupAlignment.NONE);

		// Cell 5 is the Stock field in row 1. Its open span "(1,*)" must still reach column 3 of
		// the wider table above it.
		assertEquals("(1,1)-(1,*)=field <8>", table.getCells().get(5).toString(), table.toString());

		// so does a copy of a boxed group's table nested in a table of its own
		Table nesting = engine.layoutIgnoringBoxAndLabel(groups.get(0)).makeConcatenatable();
		nesting.setBoxed(true);
		nesting = nesting.makeConcatenatable();
		// The clone must keep the open span, not a fixed column count. Otherwise widening it to 6
		// aligned columns would leave the first cell's span unchanged.
		Table copy = (Table) nesting.clone();
		copy.setNumberOfAlignedColumns(6);
		assertEquals(6, copy.getCells().get(0).getColSpan());
	}
}
