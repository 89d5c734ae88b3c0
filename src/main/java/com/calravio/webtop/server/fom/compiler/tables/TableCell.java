/*
 * An abstract table cell: an anchor row and column plus a row span and column span, attached to an
 * owning Table through setTable. Spans are stored raw, where -1 means "to the bottom" or "to the
 * right edge", and the public span getters resolve -1 against the owning table's current size each
 * time they are read. Subclasses supply cloning, the contents text and the width computation,
 * while equality, debugging text and XML output are built here from the resolved spans.
 */
package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

import org.jdom.Element;

/** Row and column indices start from zero. */
public abstract class TableCell {
	private Table m_owningTable;
	private int m_row;
	private int m_column;
	/**
	 * Default span of 1 means the cell covers only its own row and column.
	 */
	private int m_rowSpan = 1;
	private int m_colSpan = 1;

	public TableCell(final int a_row, final int a_column) {
		setRow(a_row);
		setColumn(a_column);
	}

	public TableCell(final int a_row, final int a_column, final int a_rowSpan, final int a_colSpan) {
		this(a_row, a_column);
		m_rowSpan = a_rowSpan;
		m_colSpan = a_colSpan;
	}

	@Override
	public boolean equals(final Object a_object) {
		// Compares the resolved spans, so a -1 span counts as its extent in the owning table at
		// the moment of comparison.
		if (a_object == null || !(a_object instanceof TableCell)) return false;
		final TableCell other = (TableCell) a_object;
		return getRow() == other.getRow() && getColumn() == other.getColumn()
			   && getRowSpan() == other.getRowSpan() && getColSpan() == other.getColSpan();
	}

	@Override
	public int hashCode() {
		return getRow() ^ getColumn() ^ getRowSpan() ^ getColSpan();
	}

	@Override
	public abstract Object clone(); // denotes subclass responsibility

	// for debugging:
	@Override
	public String toString() {
		final StringBuffer result = new StringBuffer(100);
		result.append("(" + getRow() + "," + getColumn() + ")");
		// Only non-unit spans print a range; -1 prints "*", otherwise the last covered index is
		// shown, e.g. row 1 with row span 2 and column 2 with span -1 gives "(1,2)-(2,*)=...".
		if (getInternalRowSpan() != 1 || getInternalColSpan() != 1) {
			final String rowSpanAsString = (getInternalRowSpan() == -1 ? "*" : String.valueOf(getRow() + getRowSpan() - 1));
			final String colSpanAsString = (getInternalColSpan() == -1 ? "*" : String.valueOf(getColumn() + getColSpan() - 1));
			result.append("-(" + rowSpanAsString + "," + colSpanAsString + ")");
		}
		result.append("=" + contentsToString());
		return result.toString();
	}

	public Element toXML() {
		final Element cellElement = new Element(getShortClassName());
		cellElement.setAttribute("row", String.valueOf(getRow()));
		cellElement.setAttribute("column", String.valueOf(getColumn()));
		cellElement.setAttribute("rowspan", String.valueOf(getRowSpan()));
		cellElement.setAttribute("colspan", String.valueOf(getColSpan()));
		return cellElement;
	}

	final String getShortClassName() {
		final String className = getClass().getName();
		// Keeps the text after the last dot, lowercased, so a class named LeafCell gives
		// "leafcell"; with no dot, lastIndexOf yields -1 and the whole name is kept.
		return className.substring(className.lastIndexOf('.') + 1).toLowerCase();
	}

	public boolean isLeaf() {
		return this instanceof LeafCell;
	}

	/**
	 * The cast throws ClassCastException for other subclasses, so check isLeaf first.
	 */
	public LeafCell asLeaf() {
		return (LeafCell) this;
	}

	public NestedTableCell asNested() {
		return (NestedTableCell) this;
	}

	public void setRow(final int a_row) {
		m_row = a_row;
	}

	public int getRow() {
		return m_row;
	}

	public void setColumn(final int a_column) {
		m_column = a_column;
	}

	public int getColumn() {
		return m_column;
	}

	public void setRowSpan(final int a_rowSpan) {
		// Only spans of at least 1, or -1 for "to the bottom", are accepted.
		Contract.require(!Contract.isOff() && a_rowSpan < 1 && a_rowSpan != -1
			? "expected a valid rowspan instead of " + a_rowSpan : null);
		setInternalRowSpan(a_rowSpan);
		// This post-check reads the owning table, so the cell needs setTable before this setter
		// while contracts are on.
		Contract.ensure(!Contract.isOff() && !m_owningTable.fits(this) ? "expected cell to fit table" : null);
	}

	public int getRowSpan() { // -1 denotes until the bottom:
		// Example: in a 5-row table, a cell at row 2 with stored span -1 reports 5 - 2 = 3.
		return (getInternalRowSpan() == -1 ? m_owningTable.getNumberOfRows() - getRow() : getInternalRowSpan());
	}

	public void setColSpan(final int a_colSpan) {
		Contract.require(!Contract.isOff() && a_colSpan < 1 && a_colSpan != -1
			? "expected a valid colspan instead of " + a_colSpan : null);
		setInternalColSpan(a_colSpan);
		Contract.ensure(!Contract.isOff() && !m_owningTable.fits(this) ? "expected cell to fit table" : null);
	}

	public int getColSpan() { // -1 denotes until the right
		return (getInternalColSpan() == -1 ? m_owningTable.getNumberOfColumns() - getColumn() : getInternalColSpan());
	}

	public boolean spansToRHS() {
		return getInternalColSpan() == -1;
	}

	public boolean spansToBottom() {
		return getInternalRowSpan() == -1;
	}

	public boolean isNestedTableCell() {
		return false;
	}

	abstract String contentsToString();
	/**
	 * Used by the width passes together with getMergedWidths and computeWidthsTopDown.
	 */
	abstract void computeWidthsBottumUp();

	/**
	 * Computes the total widths of all columns spanned by this cell.
	 */
	abstract ColumnWidths getMergedWidths();
	abstract void computeWidthsTopDown(final ColumnWidths a_widths);

	void setTable(final Table a_table) {
		m_owningTable = a_table;
	}

	Table getTable() {
		return m_owningTable; // allowed to be null initially
	}

	int getInternalColSpan() {
		return m_colSpan;
	}

	/**
	 * Unlike setColSpan, the internal setters skip both the range check and the fit check.
	 */
	void setInternalColSpan(final int a_colSpan) {
		m_colSpan = a_colSpan;
	}

	int getInternalRowSpan() {
		return m_rowSpan;
	}

	void setInternalRowSpan(final int a_rowSpan) {
		m_rowSpan = a_rowSpan;
	}
}
