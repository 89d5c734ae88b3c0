package com.calravio.webtop.server.util;

import com.calravio.webtop.server.lang.Contract;

/**
 * This class represents a rectangular space within a (tiled) presentation,
 * typically used for the display of some information. A rectangle can be
 * thought of as a space occupied by a block of text, another graphic display
 * image, et cetera.
 * <p>
 * The only reason for the existence of this class really is to ensure some
 * code readability: by having this class, several positioning and sizing
 * questions can be centralized very neatly. This concerns only the <i>logical</i>
 * positioning --- the actual placement of an element is too close to the
 * actual physical representation to have it centralized this way.
 * </p>
 * <p>
 * Most of the methods of this class assume that you do a lot of dirty work
 * (such as passing the right parameters) on your own, and actually provide
 * little in terms of error handling.
 * </p>
 */
public class Rectangle {
 
	/**
	 * The position of this rectangle.
	 */
	private final Position m_position;
	
	/**
	 * The size of this rectangle.
	 */
	private final Size m_size;

	/**
	 * Constructs a 1x1 rectangle.
	 */
	public Rectangle (Position a_position)
	{
		this (a_position, Size.create (1, 1));
	}

	/**
	 * Constructs a rectangle with given size and position.
	 */
	public Rectangle (Position a_position, Size a_size)
	{
		Contract.require (! Contract.isOff() && a_position == null ?
		                  "a position should be present" : null);
		Contract.require (! Contract.isOff() && a_size == null ?
		                  "a size should be present" : null);
		m_position = a_position;
		m_size = a_size;
	}
	
	/**
	 * Convenience method for creating a Rectangle.
	 */
	private static Rectangle createRC (int a_row, int a_column,
	                                   int a_rowSpan, int a_colSpan)
	{
		// Position and Size take (x, y) order, so column and colSpan go first; callers pass
		// row-first values.
		return new Rectangle (Position.createXY (a_column, a_row),
		                      Size.create (a_colSpan, a_rowSpan));
	}

	/**
	 * String description of this.
	 */
	public String toString ()
	{
		String result;

		result = "(" + getRow() + "," + getColumn() + ")";
		// A 1x1 rectangle prints as "(r,c)"; larger ones add the inclusive far corner, e.g. row 2,
		// column 3 with spans 2x2 gives "(2,3)-(3,4)".
		if (getRowSpan() != 1 || getColSpan() != 1)
			result += "-(" + (getRow() + getRowSpan() - 1) + "," +
			                 (getColumn() + getColSpan() - 1) + ")";

		return result;
	}
	
	/**
	 * Equality operator for this class.
	 */
	public boolean equals (Object a_object)
	{
		if (a_object == null || ! (a_object instanceof Rectangle))
			return false;
		else {
			Rectangle that = (Rectangle) a_object;
			return
				getRow() == that.getRow() &&
				getColumn() == that.getColumn() &&
				getRowSpan() == that.getRowSpan() &&
				getColSpan() == that.getColSpan();
		}
	}

	/**
	 * Hash code value.
	 */
	public int hashCode ()
	{
		// XOR gives equal rectangles equal hashes, but symmetric ones collide, e.g. (1,2) and
		// (2,1) with the same spans.
		return getRow() ^ getColumn() ^ getRowSpan() ^ getColSpan();
	}
	
	/**
	 * Returns the row where this element was layed out.
	 */
	public int getRow ()
	{
		return m_position.getY();
	}

	/**
	 * Returns the column where this element was layed out.
	 */
	public int getColumn ()
	{
		return m_position.getX();
	}
	
	/**
	 * Returns the number of rows this element spans.
	 */
	public int getRowSpan ()
	{
		return m_size.getY();
	}

	/**
	 * Returns the number of columns this element spans.
	 */
	public int getColSpan ()
	{
		return m_size.getX();
	}

	/**
	 * Returns the position of this element.
	 */
	public Position getPosition ()
	{
		return m_position;
	}
	
	/**
	 * Returns the size of this element.
	 */
	public Size getSize ()
	{
		return m_size;
	}
	
	/**
	 * Returns a new rectangle, with new coordinates, thay have moved <i>in the
	 * other direction</i> for the given number of cells.
	 */
	public Rectangle moveBack (Point a_point)
	{
		int startRow = getRow() - a_point.getY();
		int rowSpan = getRowSpan();
		int startColumn = getColumn() - a_point.getX();
		int colSpan = getColSpan();

		return createRC (startRow, startColumn, rowSpan, colSpan);
	}
	
	/**
	 * Returns a new rectangle, moved forward by the offsets of the given
	 * point. So, a point (2,2) will move this new rectangle two to the right
	 * and two down.
	 */
	public Rectangle moveForward (Point a_point)
	{
		// The point's Y moves rows and its X moves columns; a point (2,3) moves three rows down
		// and two columns right.
		int startRow = getRow() + a_point.getY();
		int rowSpan = getRowSpan();
		int startColumn = getColumn() + a_point.getX();
		int colSpan = getColSpan();

		return createRC (startRow, startColumn, rowSpan, colSpan);
	}
  
	/**
	 * See which parts of two rectangles overlap. This returns the rectangle
	 * which is the intersection of two given rectangles, or <tt>null</tt> if
	 * there is not intersection.
	 */
	public Rectangle intersectionWith (Rectangle that)
	{
		// Ends are exclusive: position plus size. X=1 size 3 and X=2 size 5 give start 2, ends 4
		// and 7, width 2.
		int startX = Math.max (getPosition().getX(), that.getPosition().getX());
		int thisEndX = getPosition().getX() + getSize().getX();
		int thatEndX = that.getPosition().getX() + that.getSize().getX();
		int sizeX = Math.min (thisEndX, thatEndX) - startX;
		
		int startY = Math.max (getPosition().getY(), that.getPosition().getY());
		int thisEndY = getPosition().getY() + getSize().getY();
		int thatEndY = that.getPosition().getY() + that.getSize().getY();
		int sizeY = Math.min (thisEndY, thatEndY) - startY;

		// A zero width means the rectangles only touch edges, so that counts as no intersection as
		// well.
		if (sizeX <= 0  || sizeY <= 0)
			return null;
		else
			return Rectangle.createRC (startY, startX, sizeY, sizeX);
	}
}
