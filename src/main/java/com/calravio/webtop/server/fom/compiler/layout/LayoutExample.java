/*
 * Builds a form with an edit canvas that holds a two-column group and a labelled stock group, then
 * boxes the stock group. It attaches a backend, lays out the edit mode with the leaf layouter and
 * prints the resulting table.
 */
package com.calravio.webtop.server.fom.compiler.layout;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.webtopform.WFBackend;
import com.calravio.webtop.server.webtopform.WFByte;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFForm;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFSize;

/**
 * Example: builds a small form through the webtopform builder, lays it out and prints the table.
 */
public class LayoutExample {
    /**
     * Adds an edit box whose size and maximum length are both a_length, bound to a data source
     * named after the label.
     */
    private static void edit(WFGroup a_group, String a_label, int a_length) {
        a_group.creaddWFEdit(WFEdit.Type.EDITBOX, new WFSize(a_length), a_length, new WFDataSource(a_label, new WFByte())).setLabel(a_label, "before");
    }

    public static void main(String[] a_args) {
        WFForm form = WFForm.createInstance(false);
        WFCanvas canvas = form.creaddWFCanvas("Item", "edit");
        WFGroup pair = canvas.creaddWFGroup(null, 2, WFGroup.Layout.NEXT_TO_OTHER);
        WFGroup item = pair.creaddWFGroup();
        edit(item, "Item", 16);
        edit(item, "Description", 30);
        edit(pair.creaddWFGroup(), "Price", 10);
        WFGroup stock = canvas.creaddWFGroup();
        stock.setLabel("Stock");
        edit(stock, "On hand", 8);
        ((Group) form.getForm().getControlsOfType("edit").getControlOrGroups().get(1)).setBoxed(true);
        form.setWFBackend(new WFBackend("tcibd0101m000", true));
        LayoutPrinter.print(new LayoutEngine(new LeafLayouter()).layout(form.getForm(), "edit"));
    }
}
