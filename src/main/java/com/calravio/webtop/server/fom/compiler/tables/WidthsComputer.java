/*
 * Merges the column widths that several cells request into one ColumnWidths for the whole row of
 * columns. Callers add one item per cell (start column, span, widths), then call compute, and only
 * afterwards read getResult, which is null before that. Every item contributes its leading widths
 * at its own column, with results combined by maximum. An item whose span exceeds its number of
 * widths then also adds the share of its last width that the columns up to the end of its span do
 * not already cover.
 */
package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.List;

public class WidthsComputer {
	private static class Item {
		private final int m_column;
		private final int m_colSpan;
		private final ColumnWidths m_widths;

		public Item(final int a_column, final int a_colSpan, final ColumnWidths a_widths) {
			Contract.require(!Contract.isOff() && a_widths.getLength() > a_colSpan
			? "expected at most " + a_colSpan + " columns, but was: " + a_widths : null);
			m_column = a_column;
			m_colSpan = a_colSpan;
			m_widths = a_widths;
		}

		public int getColumn() {
			return m_column;
		}

		public int getColSpan() {
			return m_colSpan;
		}

		public ColumnWidths getWidths() {
			return m_widths;
		}

		public boolean isSpecial() {
			// An item is special when it spans more columns than it has widths, e.g. span 4 with 2
			// widths leaves 2 missing columns.
			return getNumberOfMissingColumns() > 0;
		}

		public int getNumberOfMissingColumns() {
			int result = getColSpan() - getWidths().getLength();
			Contract.ensure(!Contract.isOff() && result < 0
			? "number of missing columns may not be negative, but is " + result : null);
			return result;
		}
	}

	private final List<Item> m_items = new ArrayList<Item>();
	private ColumnWidths m_result;

	public void add(final int a_column, final int a_colSpan, final ColumnWidths a_widths) {
		Contract.require(!Contract.isOff() && a_colSpan < 0 ? "expected a valid colspan, instead of " + a_colSpan : null);
		Contract.require(!Contract.isOff() && a_widths.getLength() > a_colSpan
						 ? "expected at most " + a_colSpan + " columns, but was: " + a_widths : null);
		m_items.add(new Item(a_column, a_colSpan, a_widths));
	}

	public void compute() {
		ColumnWidths intermediateResult = new ColumnWidths();
		for (Item item : m_items) {
			ColumnWidths widths = item.getWidths();
			// The width of an inhabited LHS is irrelevant, in
			// so far as it may as well be counted for the RHS:
			if (item.isSpecial()) widths = widths.select(0, widths.getLength()-1);
			widths = widths.shiftRight(item.getColumn());
			intermediateResult = intermediateResult.max(widths);
		}
		m_result = intermediateResult;
		// Special columns:
		for (Item item : m_items) {
			if (item.isSpecial()) {
				ColumnWidths widths = item.getWidths();
				// total of the widths without intermediate maximization:
				final int from = item.getColumn() + widths.getLength() - 1;
				final int length = item.getNumberOfMissingColumns();
				IWidth total = intermediateResult.total(from, length);
				// the RHS may as well not need space for what was
				// maximized away before the LHS computation:
				final IWidth rest = widths.at(widths.getLength()-1).subtractOrZero(total);
				widths = new ColumnWidths(new IWidth[] { rest }, rest);
				// The rest lands on the last spanned column, e.g. column 2, span 4 and 2 widths:
				// the columns 3 and 4 are totalled and the rest goes to column 5.
				widths = widths.shiftRight(item.getColSpan() + item.getColumn() - 1);
				m_result = m_result.max(widths);
			}
		}
	}

	public ColumnWidths getResult() {
		return m_result;
	}
}
