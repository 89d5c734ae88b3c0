package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

/**
 * To very easy comparison merging operations for tables. The table consists
 * of multiple same height rows and multiple differently sized columns.
 * Having very easy table comparing operations make a lot of table merging
 * operations a lot easier to express.
 * <br><br>This class assumes that there are unmerged correctly sized cells at
 * each cell position.<br><br>fixed position from 0 ... getLength() - 1.
 */
public class ColumnWidths  {
    private final IWidth[] m_widths;
    private final IWidth m_totalWidth;

    /**
     * Create an empty column widths class.
     */
    public ColumnWidths() {
        this(new IWidth[0], IWidth.ZERO);
    }

    /**
     * Create a ColumnWidth object.
     * 
     * @param a_widths
     *            list of ColumnWidth object from left to right.
     * @param a_totalWidth
     *            total table width.
     */
    public ColumnWidths(IWidth[] a_widths, IWidth a_totalWidth) {
        m_widths = a_widths.clone();
        m_totalWidth = a_totalWidth;
    }

    /**
     * Create a ColumnWidths from the given widths and a_rightWidth. The total
     * width of this column widths object would be the total inner maximum
     * columns widths plus the right column margin.
     * 
     * @param a_widths
     *            set of column widths from left to right, measured in 'average'
     *            character width units.
     * @param a_rightWidth
     *            the amount of empty space between the last character
     *            column and the end/right border of the table.
     */
    public ColumnWidths(int[] a_widths, int a_rightWidth) {
        // For example, widths {3, 4} with right width 2 give a total of 9.
        this(toWidths(a_widths), new ApproximateWidth(total(a_widths) + a_rightWidth));
    }

    /**
     * Create a ColumnWidths from the given widths. The total width of this
     * column widths object would be the total inner maximum columns widths only,
     * without any empty right border place.
     * 
     * @param a_widths
     *            set of column width measured from left to right in 'average'
     *            character width units.
     */
    public ColumnWidths(int[] a_widths) {
        this(a_widths, 0);
    }

    private static IWidth[] toWidths(int[] a_widths) {
        ApproximateWidth[] widths = new ApproximateWidth[a_widths.length];
        for (int i = 0; i < a_widths.length; i++) {
            widths[i] = new ApproximateWidth(a_widths[i]);
        }
        return widths;
    }

    private static int total(int[] a_intArray) {
        int result = 0;
        for (int i = 0; i < a_intArray.length; i++) {
            result += a_intArray[i];
        }
        return result;
    }

    private static boolean equal(IWidth a_first, IWidth a_second) {
        return (a_first == null && a_second == null) 
            || (a_first != null && a_first.equals(a_second));
    }
    
    /**
     * Determine if two column width objects represent the same widths.
     * 
     * @param a_object
     *            column to compare to.
     * @return true iff both have the same order and each corresponding
     *         columns have the same sized.
     */
    @Override
    public boolean equals(Object a_object) {
        if (a_object == null || !(a_object instanceof ColumnWidths)) {
            return false;
        }
        ColumnWidths that = (ColumnWidths) a_object;
        // Arrays of different lengths or different totals are never equal, even if the shared
        // columns match.
        if (this.getLength() != that.getLength() || !equal(this.m_totalWidth, that.m_totalWidth)) {
            return false;
        }

        for (int i = 0, length = this.getLength(); i < length; i++) {
            IWidth thisWidth = this.m_widths[i];
            IWidth thatWidth = that.m_widths[i];
            if (!thisWidth.equals(thatWidth)) {
                return false;
            }
        }
        return true;
    }

    /**
     * See Object#hashCode().
     */
    @Override
    public int hashCode() {
        // The constant hash code keeps hashing consistent with equals, but every instance falls in
        // the same hash bucket.
        return 0;
    }

    /**
     * See Object#toString().
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(100);
        result.append( "ColumnWidths[");
        String separator = "";
        for (int i = 0, length = getLength(); i < length; i++) {
            IWidth aWidth = m_widths[i];
            result.append(separator);
            result.append(aWidth.toString());
            separator = ", ";

        }
        result.append( "; ");
        result.append(m_totalWidth);
        result.append( "]");
        return result.toString();
    }

    /**
     * Reduce this and a_that ColumnWidths to the maximum set of widths using
     * the maximum width of each column, but having as many columns as the
     * longer of this and a_that.
     * 
     * @param a_that object used to compare all cell widths with.
     * @return the new maximum widths column widths object.
     */
    public ColumnWidths max(ColumnWidths a_that) {
        IWidth[] widths = new IWidth[Math.max(getLength(), a_that.getLength())];
        int prefixLength = Math.min(getLength(), a_that.getLength());

        IWidth thisTotalWidth = m_totalWidth;
        IWidth thatTotalWidth = a_that.m_totalWidth;
        for (int column = 0; column < prefixLength; column++) {
            IWidth thisWidth = m_widths[column];
            IWidth thatWidth = a_that.m_widths[column];
            IWidth width = thisWidth.max(thatWidth);
            widths[column] = width;
            // The total is adjusted by the growth of each column, so extra margin beyond the
            // column sum is kept. For example, a total of 10 with column 3 widened to 5 becomes
            // 12.
            thisTotalWidth = thisTotalWidth.subtract(thisWidth).add(width);
            thatTotalWidth = thatTotalWidth.subtract(thatWidth).add(width);
        }

        // Trailing columns are copied from the longer side only; their totals are not adjusted,
        // since only shared columns changed.
        IWidth[] longest = (getLength() > prefixLength ? this : a_that).m_widths;
        for (int column = prefixLength; column < longest.length; column++) {
            widths[column] = longest[column];
        }
        IWidth totalWidth = thisTotalWidth.max(thatTotalWidth);
        return new ColumnWidths(widths, totalWidth);
    }

    /**
     * Reduce this and a_that ColumnWidths to the maximum set of prefix widths,
     * i.e. it takes the minimum number of columns that each of this and
     * a_that has and compute the maximum widths for each of these columns.
     * 
     * @param a_that object used to compare all corresponding cell widths of .
     * @return the new maximum widths prefix ("left columns") column widths
     *         object.
     */
    public ColumnWidths maxPrefix(ColumnWidths a_that) {
        int prefixLength = Math.min(getLength(), a_that.getLength());
        IWidth[] widths = new IWidth[prefixLength];
        IWidth thisTotalWidth = m_totalWidth;
        IWidth thatTotalWidth = a_that.m_totalWidth;
        for (int column = 0; column < prefixLength; column++) {
            IWidth thisWidth = m_widths[column];
            IWidth thatWidth = a_that.m_widths[column];
            IWidth width = thisWidth.max(thatWidth);
            widths[column] = width;
            thisTotalWidth = thisTotalWidth.subtract(thisWidth).add(width);
            thatTotalWidth = thatTotalWidth.subtract(thatWidth).add(width);
        }
        IWidth totalWidth = thisTotalWidth.max(thatTotalWidth);
        return new ColumnWidths(widths, totalWidth);
    }

    /**
     * Add some number of 0 width columns to the left of this column width
     * object.
     * 
     * @param a_colShift the number of columns to be added on the left side. 
     *        Must be nonnegative.
     * @return column width where some number of leading (shift of them)
     *         columns are with a 0 width.
     */
    public ColumnWidths shiftRight(int a_colShift) {
        Contract.require(!Contract.isOff() && a_colShift < 0
                ? "Negative column shift not allowed" : null);
        // The total width is kept unchanged, because zero-width columns add nothing.
        IWidth[] widths = new IWidth[a_colShift + getLength()];
        for (int column = 0; column < a_colShift; ++column) {
            widths[column] = IWidth.ZERO;
        }

        for (int column = 0, length = getLength(); column < length; ++column) {
            widths[a_colShift + column] = at(column);
        }
        return new ColumnWidths(widths, m_totalWidth);
    }

    /**
     * Compute the total table width of this column using only the cluster of
     * columns, starting from  a_startColumn to (a_startColumn + a_colSpan -1).
     * 
     * @param a_startColumn
     *            start column of consecutive cells.
     * @param a_colSpan
     *            number of columns to use.
     * @return compute and return the total width from
     *         a_startColumn + a_colSpan columns.
     */
    public IWidth total(int a_startColumn, int a_colSpan) {
        Contract.require(!Contract.isOff() && a_startColumn + a_colSpan > getLength()
                ? "column/span " + a_startColumn + '/' + a_colSpan
                        + " must not exceed " + getLength() + " columns" : null);

        IWidth result = IWidth.ZERO;
        for (int i = 0; i < a_colSpan; i++) {
            IWidth width = m_widths[a_startColumn + i];
            result = result.add(width);
        }
        return result;
    }

    /**
     * Merge the set of continuous columns from a_startColumn to a_colSpan
     * columns into a single one keeping at a_startColumn the same column
     * value. E.g. merging any column of the columnWidth [1, 5, 6, 3] by a
     * a_colSpan of 2 would return either of [6, 6, 3] ( a_startColumn == 0),
     * [1, 11, 3] ( a_startColumn == 1), [1, 5, 9]
     * ( a_startColumn == 2)
     * 
     * @param a_startColumn
     *            new position where the new column should be placed.
     * @param a_colSpan
     *            number of columns that should be merged starting from
     *            a_startColumn.
     * @return the new ColumnWidth with the column at a_startColumn containing
     *         the merged column width.
     */
    public ColumnWidths merge(int a_startColumn, int a_colSpan) {
        Contract.require(!Contract.isOff() && a_colSpan < 1
                ? "expected a valid colspan, instead of " + a_colSpan : null);
        Contract.require(!Contract.isOff() && (0 > a_startColumn || a_startColumn >= getLength())
                ? "expected a valid start column, instead of " + a_startColumn : null);

        // A span that reaches past the end is clipped to the last column instead of failing.
        a_colSpan = Math.min(a_colSpan, getLength() - a_startColumn);

        IWidth[] widths = new IWidth[getLength() - a_colSpan + 1];

        for (int column = 0, length = getLength(); column < length; column++) {
            IWidth width = at(column);
            // Columns before the span keep their index, columns inside the span fold into
            // a_startColumn, and columns after it move left by colSpan-1.
            int newColumn = column >= a_startColumn + a_colSpan ? column
                    - a_colSpan + 1
                    : column >= a_startColumn ? a_startColumn : column;
            widths[newColumn] = widths[newColumn] == null ? width
                                                         : (widths[newColumn])
                                                                 .add(width);
        }
        return new ColumnWidths(widths, m_totalWidth);
    }

    /**
     * Zooms into a subset of columns. The subset of columns starts at
     * a_startColumn (zero based offset) and consists of a_colSpan columns.
     * 
     * @param a_startColumn
     *            The offset of the subset of columns to select. Must be 0 <=
     *            a_startColumn <= getLength()
     * @param a_colSpan
     *            The number of columns. Must be nonnegative.
     * @return A new ColumnWidths instances which contains the selected columns.
     * Warning: The selected subset might be shorter than a_colSpan!
     */
    public ColumnWidths select(int a_startColumn, int a_colSpan) {
        Contract.require(!Contract.isOff() && a_colSpan < 0
                ? "expected a valid colspan, instead of " + a_colSpan : null);
        Contract.require(!Contract.isOff() && (0 > a_startColumn || a_startColumn > getLength())
                ? "expected a valid start column, instead of " + a_startColumn : null);

        // The result can be shorter than a_colSpan near the end, and its total is the plain sum
        // with no margin.
        int length = Math.min(a_colSpan, getLength() - a_startColumn);
        IWidth[] widths = new IWidth[length];
        IWidth totalWidth = IWidth.ZERO;

        for (int i = 0; i < length; ++i) {
            int column = a_startColumn + i;
            IWidth width = at(column);
            widths[i] = width;
            totalWidth = totalWidth.add(width);
        }
        return new ColumnWidths(widths, totalWidth);
    }

    /**
     * Return the ColumnWidth at a certain position.
     * 
     * @param a_pos
     *            position to compute the ColumnWidth from.
     * @return the ColumnWidth at a_pos pos.
     */
    public IWidth at(int a_pos) {
        Contract.require(!Contract.isOff() && a_pos < 0
                ? "expected a non-negative position, instead of " + a_pos : null);
        Contract.require(!Contract.isOff() && a_pos >= getLength()
                ? "expected a legal position, instead of " + a_pos : null);
        return m_widths[a_pos];
    }

    /**
     * @return the length of all column widths. Will always have the same length
     *         as the originally used array in a constructor usage.
     */
    public int getLength() {
        return m_widths.length;
    }

    /**
     * Return the total width for all columns of the table. This total width
     * does not need to be equal to the sum of all widths, but it must be at
     * least as large and maybe also a bit larger, since we want to have some
     * leading or trailing spaces.
     * 
     * @return the total width for a table.
     */
    public IWidth getTotalWidth() {
        return m_totalWidth;
    }

}
