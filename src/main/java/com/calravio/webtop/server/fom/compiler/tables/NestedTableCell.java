package com.calravio.webtop.server.fom.compiler.tables;

import org.jdom.Element;

/**
 * Table tree structure node for tables. This table node corresponds to a nested
 * table inside another table.
 */
public class NestedTableCell extends TableCell {
    private final Table m_nestedTable;

    /**
     * @param a_table
     *            nested table instance belonging to this cell.
     */
    public NestedTableCell(int a_row, int a_col, Table a_table) {
        super (a_row, a_col);
        m_nestedTable = a_table;
    }

    public NestedTableCell(int a_row, int a_col, int a_rowSpan, int a_colSpan,
                           Table a_table) {
        super (a_row, a_col, a_rowSpan, a_colSpan);
        m_nestedTable = a_table;
    }

    
    public boolean equals(Object a_object) {
    	if (a_object == null || !(a_object instanceof NestedTableCell))
    		return false;
    	NestedTableCell other = (NestedTableCell)a_object;
    	return super.equals(other)
    			&& getTable().equals(other.getTable());
    	
    }
    
    public int hashCode() {
    	return super.hashCode();
    }
    
    public Object clone() {
        return new NestedTableCell(getRow(), getColumn(), getInternalRowSpan(), getInternalColSpan(),
                 (Table) getTable().clone());
    }

    
    public final boolean isNestedTableCell() {
        return true;
    }

    final String contentsToString() {
        return getTable().toString();
    }

    final void computeWidthsBottumUp() {
        getTable().computeWidthsBottumUp();
    }

    final ColumnWidths getMergedWidths() {
        return getTable().getMergedWidths();
    }

    /**
     * @return table instance assigned to this node.
     */
    public Table getTable() {
        return m_nestedTable;
    }

    /**
     * @param a_parentWidths parent widths
     */
    final void computeWidthsTopDown(ColumnWidths a_parentWidths) {

        ColumnWidths cellWidths = a_parentWidths.select(getColumn(),
            getColSpan());

        int numberOfTableColumns = getMergedWidths().getLength();
        // For example, if the cell spans 4 parent columns but the nested table has 2, parent
        // columns 1 to 3 merge into one, so the nested table's last column takes the spare width.
        if (numberOfTableColumns < getColSpan()) {
            // We need also to shrink the cell to the nested table's size,
            // so that possible blanks are at the end of the row.
            cellWidths = cellWidths.merge(numberOfTableColumns - 1,
                getColSpan() - numberOfTableColumns + 1);
        }
        // Parent widths must be pushed in before the nested table recurses into its own cells.
        getTable().expandWidths(cellWidths);
        getTable().computeWidthsTopDown();
    }

    public Element toXML() {
        Element parentElement = super.toXML();
    	parentElement.addContent(m_nestedTable.toXML());
    	return parentElement;
    }
}
