package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out a list of tables in a grid of a fixed number of tables per row, filling row by row, and
 * overlays them into one table.
 */
class RectangleBuilder {
	private final Table[] m_tables; // these will be modified during the algorithm:
	private int m_numberOfTables;
	private int m_numberOfRectangleColumns;
	private int m_numberOfRectangleRows;
	private int m_rectangleColumnOfLastTable;
	private int[] m_numberOfRows;
	private int[] m_numberOfColumns;
	private GroupAlignment m_alignment;

	public RectangleBuilder(final Table[] a_tables, final int a_tablesPerRow, final GroupAlignment a_alignment) {
		// The contract only fails when there are tables and the per-row count is zero or negative;
		// with no tables the count is never used.
		Contract.require(!Contract.isOff() && a_tables.length != 0 && a_tablesPerRow <= 0
			? "if there are tables, then at least one table per row" : null);
		m_tables = a_tables;
		m_numberOfRectangleColumns = a_tablesPerRow;
		m_alignment = a_alignment;
	}

	public Table build() {
		if (noTables()) return new Table(); // empty table
		initialize();
		// The steps below must run in this order: sizes are computed from the concatenatable
		// tables, written back, then spans fixed before shifting and overlaying.
		makeAllTablesConcatenatable();
		computeTableSizes();
		setTableSizes();
		fixInfiniteSpans();
		return constructRectangle();
	}

	private void initialize() {
		m_numberOfTables = m_tables.length;
		// round up the quotient of tables/columns:
		m_numberOfRectangleRows = (m_numberOfTables - 1) / m_numberOfRectangleColumns + 1;
		// Grid column of the last table, e.g. 7 tables at 3 per row gives 6%3 = 0, so the last
		// table sits alone in the first column.
		m_rectangleColumnOfLastTable = (m_numberOfTables - 1) % m_numberOfRectangleColumns;
	}

	private void makeAllTablesConcatenatable() {
		for (int i = 0; i < m_numberOfTables; i++) {
			m_tables[i] = m_tables[i].makeConcatenatable();
			// With more than one grid row the tables are stacked, so they also need to be
			// vertically concatenatable.
			if (!horizontal()) m_tables[i] = m_tables[i].makeVerticallyConcatenatable();
		}
		// A special case for copying tables without actually nesting
		// them (nesting them does not harm, but makes a subsequent merge impossible):
		if (m_numberOfRectangleColumns == 1) {
			// only deal with the last table:
			Table table = m_tables[m_tables.length-1];
			// Only the last table is copied, and only when it stems from a physical group and
			// holds no nested table cells.
			ControlOrGroup group = table.getDerivedFrom();
			if (group != null && group.isPhysicalGroup()) {
				boolean nestIt = true;
				// Go through all cells and see if there are
				// any nested tables. If yes, then don't copy:
				List cells = table.getCells();
				Iterator iter = cells.iterator();
				while (iter.hasNext()) {
					TableCell tableCell = (TableCell) iter.next();
					if (tableCell.isNestedTableCell()) {
						nestIt = false;
						break;
					}
				}
				// physical groups should be independent:
				if (nestIt) m_tables[m_tables.length-1] = new Table(table);
			}
		}
	}

	private void computeTableSizes() {
		m_numberOfRows = new int[m_numberOfRectangleRows];
		m_numberOfColumns = new int[m_numberOfRectangleColumns];
		for (int i = 0; i < m_numberOfTables; i++) {
			Table table = m_tables[i];
			int rectangleRow = i / m_numberOfRectangleColumns;
			int rectangleColumn = i % m_numberOfRectangleColumns;
			// the maximum of all rows in that (rectangle) row:
			m_numberOfRows[rectangleRow] = Math.max(m_numberOfRows[rectangleRow], table.getNumberOfRows());
			// the maximum of all columns in that (rectangle) column,
			// but not counting the last table:
			if (i != m_numberOfTables-1) {
				// The last table is left out here because it may span the remaining grid columns
				// of its row; its width is handled after the loop.
				m_numberOfColumns[rectangleColumn] = Math.max(m_numberOfColumns[rectangleColumn],
					table.getNumberOfAlignedColumns());
			}
		}
		//
		// The width of the last column may be strange, if
		// there were no labels in it. In that case, the width
		// should be as it would be in theory (not in practice):
		//
		int columnsNeededInLastRectangleColumn = m_tables[m_numberOfTables-1].getNumberOfAlignedColumns();
		// E.g. with 3 columns and the last table in column 0, the widths of columns 0 and 1 are
		// subtracted, leaving what the last table needs from column 2.
		for (int i = m_rectangleColumnOfLastTable; i < m_numberOfRectangleColumns-1; i++) {
			// in theory, wasting as many columns as needed by the other columns in that rectangle row
			columnsNeededInLastRectangleColumn -= m_numberOfColumns[i];
		}
		// Only widens the last grid column, never narrows it, so a negative remainder has no
		// effect.
		m_numberOfColumns[m_numberOfRectangleColumns-1] = Math.max(
			m_numberOfColumns[m_numberOfRectangleColumns-1], columnsNeededInLastRectangleColumn);
	}

	private void setTableSizes() {
		// Column widths matter only when tables are stacked vertically; with a single grid row
		// they are left as they are.
		if (!horizontal()) {
			for (int i = 0; i < m_numberOfTables; i++) {
				Table table = m_tables[i];
				int rectangleColumn = i % m_numberOfRectangleColumns;
				int columns = m_numberOfColumns[rectangleColumn];
				// set the last widthOfLeft only to the accumulated value
				if (i == m_numberOfTables-1) {
					// The last table is given the sum of all grid columns from its own to the
					// right edge, matching the span its width was computed against.
					columns = 0;
					for (int j = m_rectangleColumnOfLastTable; j < m_numberOfRectangleColumns; j++) {
						columns += m_numberOfColumns[j];
					}
				}
				table.setNumberOfAlignedColumns(columns);
			}
		}
		// Row counts matter only when tables sit side by side; with a single grid column they are
		// left as they are.
		if (!vertical()) {
			for (int i = 0; i < m_numberOfTables; i++) {
				Table table = m_tables[i];
				int rectangleRow = i / m_numberOfRectangleColumns;
				table.setNumberOfRows(m_numberOfRows[rectangleRow]);
				// We need this in order to treat overlapping nested tables,
				// which carry their own height over:
				Iterator iter = table.getCells().iterator();
				while (iter.hasNext()) {
					TableCell cell = (TableCell) iter.next();
					if (cell instanceof NestedTableCell) {
						NestedTableCell nestedTableCell = (NestedTableCell) cell;
						Table nestedTable = nestedTableCell.getTable();
						// Nested tables get the same row count as the grid row so their own height
						// matches the enclosing table.
						nestedTable.setNumberOfRows(m_numberOfRows[rectangleRow]);
					}
				}
			}
		}
	}

	private void fixInfiniteSpans() {
		for (int i = 0; i < m_numberOfTables; i++) {
			Table table = m_tables[i];
			int rectangleRow = i / m_numberOfRectangleColumns;
			int rectangleColumn = i % m_numberOfRectangleColumns;
			// Tables not in the last grid row or column are stretched so that infinite spans reach
			// their neighbours instead of the outer edge.
			if (rectangleRow != m_numberOfRectangleRows-1) table.spanBelow();
			if (rectangleColumn != m_numberOfRectangleColumns-1) table.spanRight();
		}
	}

	private Table constructRectangle() {
		// Separators are gathered before shifting, while column indices are still local to each
		// table.
		Collection<Integer> hiddenSeparatorsInResult = getHiddenSeparators();
		Table result = new Table();
		result.setGroupAlignment(m_alignment);
		int rowShift = 0;
		int columnShift = 0;
		for (int i = 0; i < m_numberOfTables; i++) {
			Table table = m_tables[i];
			int numberOfRows = table.getNumberOfRows();
			int numberOfColumns = table.getNumberOfColumns();
			// Sizes are read before the shift so the offsets for the next table use the unshifted
			// counts.
			table.shift(rowShift, columnShift);
			result.overlay(table);
			//
			// for next table:
			//
			int rectangleColumn = i % m_numberOfRectangleColumns;
			// The row advances by the last table's row count; all tables in a grid row were given
			// the same count when rows are set.
			if (rectangleColumn == m_numberOfRectangleColumns - 1) {
				// next row
				columnShift = 0;
				rowShift += numberOfRows;
			} else {
				columnShift += numberOfColumns;
			}
		}
		if (hiddenSeparatorsInResult != null) {
			for (Integer hiddenSeparator : hiddenSeparatorsInResult) {
				result.hideColumnSeparator(hiddenSeparator);
			}
		}
		return result;
	}

	private Collection<Integer> getHiddenSeparators() {
		List<Integer> hiddenSeparators = null;
		// Returns null when nothing is hidden or when there is more than one grid row.
		if (horizontal()) { // if not horizontal, then nobody cares
			int currentColumnSeparator = 0;
			for (int i = 0; i < m_numberOfTables; i++) {
				Table table = m_tables[i];
				int numberOfColumns = table.getNumberOfColumns();
				// Separators run from 0 to the column count inclusive, so both outer edges of each
				// table are checked.
				for (int separator = 0; separator <= numberOfColumns; separator++) {
					if (! table.isColumnSeparatorAligned(separator)) {
						if (hiddenSeparators == null) hiddenSeparators = new ArrayList<Integer>();
						hiddenSeparators.add(currentColumnSeparator + separator);
					}
				}
				// Adjacent tables share an index: the right edge of one equals the left edge of
				// the next.
				currentColumnSeparator += numberOfColumns;
			}
		}
		return hiddenSeparators;
	}

	private boolean noTables() {
		return m_tables.length == 0;
	}

	private boolean horizontal() {
		return m_numberOfRectangleRows == 1;
	}

	private boolean vertical() {
		return m_numberOfRectangleColumns == 1;
	}
}
