package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Util;
import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.util.VectorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.jdom.Element;

/**
 * A grid of table cells, the result of laying out a form or a part of it. Rows and columns count
 * from zero; a cell may span several of them, or with a span of -1 reach the bottom or the right
 * edge of its table. Column widths are unitless and computed on the finished root table.
 */
public class Table
{
	private final List<TableCell> m_cells = new ArrayList<TableCell>();
	/**
	 * Kept sorted, so toXML lists hidden separators in ascending order.
	 */
	private final TreeSet<Integer> m_hiddenSeparators = new TreeSet<Integer>();
	private int m_numberOfRows;
	private int m_numberOfColumns;
	/**
	 * Null until computeWidthsBottumUp has run; expandWidths needs it set, and toXML then leaves
	 * out the widths.
	 */
	private ColumnWidths m_widths;
	private ControlOrGroup m_derivedFrom;
	private boolean m_dashboardGroup;
	private boolean m_boxed;
	private String m_checkboxField;
	private String m_label;
	private String m_id;
	private GroupAlignment m_groupAlignment;

	/**
	 * An empty table: no rows, no columns, no cells.
	 */
	public Table()
	{
	}

	/**
	 * A copy of the given table, with copies of its cells.
	 */
	public Table(Table a_table)
	{
		m_numberOfRows = a_table.m_numberOfRows;
		m_numberOfColumns = a_table.m_numberOfColumns;
		m_hiddenSeparators.addAll(a_table.m_hiddenSeparators);
		// The copy shares this ColumnWidths object with the original.
		m_widths = a_table.m_widths;
		m_derivedFrom = a_table.m_derivedFrom;
		m_dashboardGroup = a_table.m_dashboardGroup;
		m_boxed = a_table.m_boxed;
		m_checkboxField = a_table.m_checkboxField;
		m_label = a_table.m_label;
		m_id = a_table.m_id;
		m_groupAlignment = a_table.m_groupAlignment;
		for (TableCell cell : a_table.m_cells)
		{
			// addCell points each cloned cell at the copy. The sizes copied above stay unless a
			// cell reaches past them.
			addCell((TableCell) cell.clone());
		}
	}

	/**
	 * Places the tables in a grid, a_tablesPerRow of them in a row, and joins them into one table.
	 */
	public static Table rectangle(List<Table> a_tables, int a_tablesPerRow, GroupAlignment a_alignment)
	{
		// A group's default of 0 children per row means a single column.
		return new RectangleBuilder(a_tables.toArray(new Table[a_tables.size()]), Math.max(1, a_tablesPerRow), a_alignment).build();
	}

	/**
	 * Adds a cell to this table, which grows to hold it.
	 */
	public void addCell(TableCell a_cell)
	{
		a_cell.setTable(this);
		m_cells.add(a_cell);
		// A cell spanning to the edge counts as one row or column here: at row 2 it makes at least
		// 3 rows, while a span of 3 would make 5.
		m_numberOfRows = Math.max(m_numberOfRows, a_cell.getRow() + (a_cell.spansToBottom() ? 1 : a_cell.getRowSpan()));
		m_numberOfColumns = Math.max(m_numberOfColumns, a_cell.getColumn() + (a_cell.spansToRHS() ? 1 : a_cell.getColSpan()));
	}

	public List<TableCell> getCells()
	{
		// The live list: cells added through it are not given this table and do not grow its size.
		return m_cells;
	}

	public int getNumberOfRows()
	{
		return m_numberOfRows;
	}

	public void setNumberOfRows(int a_numberOfRows)
	{
		m_numberOfRows = a_numberOfRows;
	}

	public int getNumberOfColumns()
	{
		return m_numberOfColumns;
	}

	/**
	 * The columns that line up with those of the tables above and below; all of them.
	 */
	public int getNumberOfAlignedColumns()
	{
		return m_numberOfColumns;
	}

	/**
	 * Widens this table to the given number of aligned columns; cells that span to the right
	 * edge follow it.
	 */
	public void setNumberOfAlignedColumns(int a_numberOfColumns)
	{
		m_numberOfColumns = a_numberOfColumns;
	}

	public void hideColumnSeparator(int a_separator)
	{
		m_hiddenSeparators.add(a_separator);
	}

	/**
	 * @param a_separator the separator left of column a_separator (the last one is the right edge)
	 */
	public boolean isColumnSeparatorAligned(int a_separator)
	{
		return !m_hiddenSeparators.contains(a_separator);
	}

	/**
	 * @return this table if its cells can join those of other tables, else a table that holds it
	 *         as one nested cell, so that its box, label and id stay with it
	 */
	public Table makeConcatenatable()
	{
		// A box, label, id, checkbox field or dashboard flag each force wrapping, since these
		// belong to the table itself.
		if (!m_boxed && m_label == null && m_id == null && m_checkboxField == null && !m_dashboardGroup)
		{
			return this;
		}
		Table result = new Table();
		// The wrapping cell spans -1 both ways, so it follows the wrapper when that is widened or
		// lengthened.
		result.addCell(new NestedTableCell(0, 0, -1, -1, this));
		// addCell counts -1 spans as one, which would leave the wrapper 1x1; so its size is copied
		// from the wrapped table.
		result.m_numberOfRows = m_numberOfRows;
		result.m_numberOfColumns = m_numberOfColumns;
		return result;
	}

	/**
	 * Lets the cells at the right edge span to the right, so that they fill the columns this
	 * table gets when it is aligned with wider tables above or below it.
	 */
	public Table makeVerticallyConcatenatable()
	{
		for (TableCell cell : m_cells)
		{
			// Only cells whose right side touches the present right edge; the others keep their
			// span.
			if (cell.getColumn() + cell.getColSpan() == m_numberOfColumns)
			{
				cell.setInternalColSpan(-1);
			}
		}
		return this;
	}

	/**
	 * Fixes the cells spanning to the bottom at the present number of rows, before another table
	 * is placed below this one.
	 */
	public void spanBelow()
	{
		for (TableCell cell : m_cells)
		{
			// Replaces a -1 span with the present resolved one, so that the cell no longer grows
			// when rows are added below.
			cell.setInternalRowSpan(cell.getRowSpan());
		}
	}

	/**
	 * Fixes the cells spanning to the right at the present number of columns, before another table
	 * is placed right of this one.
	 */
	public void spanRight()
	{
		for (TableCell cell : m_cells)
		{
			cell.setInternalColSpan(cell.getColSpan());
		}
	}

	/**
	 * Moves all cells down and right; the table grows by the same amounts.
	 */
	public void shift(int a_rows, int a_columns)
	{
		for (TableCell cell : m_cells)
		{
			cell.setRow(cell.getRow() + a_rows);
			cell.setColumn(cell.getColumn() + a_columns);
		}
		// A 3-row table shifted by 2 rows becomes 5 rows, with rows 0 and 1 left empty.
		m_numberOfRows += a_rows;
		m_numberOfColumns += a_columns;
	}

	/**
	 * Moves the cells of the given table into this one, which grows to cover it.
	 */
	public void overlay(Table a_table)
	{
		for (TableCell cell : a_table.m_cells)
		{
			// The cells are moved, not copied: a_table still lists them, but they now point to
			// this table. Overlaps are not checked.
			cell.setTable(this);
			m_cells.add(cell);
		}
		m_numberOfRows = Math.max(m_numberOfRows, a_table.m_numberOfRows);
		m_numberOfColumns = Math.max(m_numberOfColumns, a_table.m_numberOfColumns);
	}

	/**
	 * @return true when the cell lies inside this table
	 */
	boolean fits(TableCell a_cell)
	{
		return a_cell.getRow() >= 0 && a_cell.getColumn() >= 0
			&& a_cell.getRow() + a_cell.getRowSpan() <= m_numberOfRows
			&& a_cell.getColumn() + a_cell.getColSpan() <= m_numberOfColumns;
	}

	/**
	 * Computes the widths of the columns of this table and of all nested tables: first from the
	 * contents up, then the widths of each column down into the nested tables it holds.
	 */
	public void computeWidths()
	{
		// Bottom-up must come first; top-down reads m_widths of this table and of every nested
		// table.
		computeWidthsBottumUp();
		computeWidthsTopDown();
	}

	void computeWidthsBottumUp()
	{
		WidthsComputer computer = new WidthsComputer();
		for (TableCell cell : m_cells)
		{
			// A nested cell computes its table's widths here, before getMergedWidths reads them.
			cell.computeWidthsBottumUp();
			computer.add(cell.getColumn(), cell.getColSpan(), cell.getMergedWidths());
		}
		computer.compute();
		// columns that no cell fills are of zero width
		m_widths = computer.getResult().max(new ColumnWidths(new int[m_numberOfColumns]));
	}

	ColumnWidths getMergedWidths()
	{
		return m_widths;
	}

	/**
	 * Widens the columns of this table to at least the given widths.
	 */
	void expandWidths(ColumnWidths a_widths)
	{
		// Columns can only grow. Needs computeWidthsBottumUp first, since m_widths is null before
		// it.
		m_widths = m_widths.max(a_widths);
	}

	void computeWidthsTopDown()
	{
		for (TableCell cell : m_cells)
		{
			// Every cell gets the whole table's widths and picks its own columns from them.
			cell.computeWidthsTopDown(m_widths);
		}
	}

	public ControlOrGroup getDerivedFrom()
	{
		return m_derivedFrom;
	}

	public void setDerivedFrom(ControlOrGroup a_controlOrGroup)
	{
		m_derivedFrom = a_controlOrGroup;
	}

	public void setDashboardGroup(boolean a_dashboardGroup)
	{
		m_dashboardGroup = a_dashboardGroup;
	}

	public void setGroupAlignment(GroupAlignment a_groupAlignment)
	{
		m_groupAlignment = a_groupAlignment;
	}

	public void setBoxed(boolean a_boxed)
	{
		m_boxed = a_boxed;
	}

	public void setCheckboxField(String a_checkboxField)
	{
		m_checkboxField = a_checkboxField;
	}

	public void setLabel(String a_label)
	{
		m_label = a_label;
	}

	public void setId(String a_id)
	{
		m_id = a_id;
	}

	@Override
	public Object clone()
	{
		return new Table(this);
	}

	@Override
	public boolean equals(Object a_object)
	{
		if (!(a_object instanceof Table))
		{
			return false;
		}
		Table that = (Table) a_object;
		// Widths, label, id and other attributes are ignored. Cells are compared as a bag, so
		// their order does not matter.
		return m_numberOfRows == that.m_numberOfRows && m_numberOfColumns == that.m_numberOfColumns
			&& VectorUtil.equalBags(m_cells, that.m_cells);
	}

	@Override
	public int hashCode()
	{
		// Built from the sizes alone, which equal tables share; a 3x5 table gives 3 ^ 5 = 6.
		return m_numberOfRows ^ m_numberOfColumns;
	}

	// for debugging:
	@Override
	public String toString()
	{
		return "Table" + m_numberOfRows + "x" + m_numberOfColumns + m_cells;
	}

	/**
	 * @return the table as an element "table" with its size, attributes, column widths and cells
	 */
	public Element toXML()
	{
		Element element = new Element("table");
		element.setAttribute("rows", String.valueOf(m_numberOfRows));
		element.setAttribute("columns", String.valueOf(m_numberOfColumns));
		if (m_derivedFrom != null)
		{
			element.setAttribute("from", Util.getShortClassname(m_derivedFrom.getClass()));
		}
		setOptional(element, "id", m_id);
		setOptional(element, "label", m_label);
		// A false flag leaves the attribute out instead of writing "false".
		setOptional(element, "boxed", m_boxed ? "true" : null);
		setOptional(element, "checkbox", m_checkboxField);
		setOptional(element, "dashboard", m_dashboardGroup ? "true" : null);
		setOptional(element, "alignment", m_groupAlignment == null ? null : m_groupAlignment.toString());
		if (!m_hiddenSeparators.isEmpty())
		{
			element.setAttribute("hiddenseparators", m_hiddenSeparators.toString());
		}
		if (m_widths != null)
		{
			StringBuilder widths = new StringBuilder();
			for (int i = 0; i < m_widths.getLength(); i++)
			{
				// Widths are separated by spaces, for example "10 0 25", and "width" holds their
				// total.
				widths.append(i == 0 ? "" : " ").append(m_widths.at(i).getValue());
			}
			element.setAttribute("widths", widths.toString());
			element.setAttribute("width", String.valueOf(m_widths.getTotalWidth().getValue()));
		}
		for (TableCell cell : m_cells)
		{
			element.addContent(cell.toXML());
		}
		return element;
	}

	/**
	 * A null value leaves the attribute out.
	 */
	private static void setOptional(Element a_element, String a_name, String a_value)
	{
		if (a_value != null)
		{
			a_element.setAttribute(a_name, a_value);
		}
	}
}
