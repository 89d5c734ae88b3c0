/*
 * Turns one control into a one-row, two-column table for the layout engine. Each cell holds a
 * Contents object that reports an approximate width and height and writes itself to XML.
 * layoutLeaf picks the field width from the first source that is available and records which
 * control the table came from. getColumnsPerLeaf gives callers the column count of those tables.
 */
package com.calravio.webtop.server.fom.compiler.layout;

import com.calravio.webtop.server.fom.BaseCommand;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.Util;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.ILeafCellContents;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;
import com.calravio.webtop.server.fom.compiler.tables.LeafCell;
import com.calravio.webtop.server.fom.compiler.tables.Table;

import org.jdom.Element;

/**
 * Lays a leaf out as one row of two cells, its label and its field, with widths counted in
 * characters: the label's length, and the field's size, else an edit's maximum length, else the
 * length of a command's or a static text's label (these have no label cell of their own).
 */
public class LeafLayouter implements ILeafLayouter {
    /**
     * The label or the field of a leaf.
     */
    private static class Contents implements ILeafCellContents {
        /**
         * The XML element name, which layoutLeaf sets to "label" or "field".
         */
        private final String m_kind;
        private final ControlOrGroup m_controlOrGroup;
        private final String m_text;
        private final int m_width;
        private final int m_height;

        Contents(String a_kind, ControlOrGroup a_controlOrGroup, String a_text, int a_width, int a_height) {
            m_kind = a_kind;
            m_controlOrGroup = a_controlOrGroup;
            m_text = a_text;
            m_width = a_width;
            m_height = a_height;
        }

        public IWidth getContentsWidth() {
            return new ApproximateWidth(m_width);
        }

        public IWidth getContentsHeight() {
            // Height is wrapped in the same approximate measure as widths.
            return new ApproximateWidth(m_height);
        }

        public Element toXML() {
            Element element = new Element(m_kind);
            element.setAttribute("control", Util.getShortClassname(m_controlOrGroup.getClass()));
            if (m_text != null) {
                element.setAttribute("text", m_text);
            }
            element.setAttribute("width", String.valueOf(m_width));
            element.setAttribute("height", String.valueOf(m_height));
            return element;
        }

        // for debugging:
        public String toString() {
            return m_kind + (m_text == null ? "" : " " + m_text) + " <" + m_width + ">";
        }
    }

    public Table layoutLeaf(ControlOrGroup a_controlOrGroup) {
        // Commands and static texts show their text inside the field, so their label cell stays
        // empty with a width of 0.
        boolean textInField = a_controlOrGroup instanceof BaseCommand || a_controlOrGroup instanceof Label;
        String text = a_controlOrGroup.getLabel();
        String label = textInField ? null : text;
        int width = 0;
        int height = 1;
        // For example, an edit with a size width of 12 and a maximum length of 30 gets 12, and
        // without a size width it gets 30. A button labelled "Save" with no size gets 4, and
        // anything else stays 0.
        if (a_controlOrGroup.hasSize() && a_controlOrGroup.getSize().hasWidth()) {
            width = a_controlOrGroup.getSize().getWidth();
        } else if (a_controlOrGroup instanceof Edit) {
            width = ((Edit) a_controlOrGroup).getMaxLength();
        } else if (textInField && text != null) {
            width = text.length();
        }
        // Height is 1 unless the size gives one.
        if (a_controlOrGroup.hasSize() && a_controlOrGroup.getSize().hasHeight()) {
            height = a_controlOrGroup.getSize().getHeight();
        }
        Table table = new Table();
        // Row 0 holds the label in column 0 and the field in column 1, matching getColumnsPerLeaf.
        table.addCell(new LeafCell(0, 0, new Contents("label", a_controlOrGroup, label, label == null ? 0 : label.length(), 1)));
        table.addCell(new LeafCell(0, 1, new Contents("field", a_controlOrGroup, textInField ? text : null, width, height)));
        // Table.toXML writes this control's short class name as the "from" attribute.
        table.setDerivedFrom(a_controlOrGroup);
        return table;
    }

    /**
     * @return 2: the label and the field
     */
    public int getColumnsPerLeaf() {
        return 2;
    }
}
