package com.calravio.webtop.server.util;

/**
 * An immutable pair of integers (x, y), the base of the grid geometry ({@link Position},
 * {@link Size}).
 */
public class Point
{
	private final int m_x;
	private final int m_y;

	protected Point(int a_x, int a_y)
	{
		m_x = a_x;
		m_y = a_y;
	}

	/**
	 * Parses "x,y".
	 */
	protected Point(String a_xy)
	{
		// Without a comma, indexOf gives -1 and substring throws. A part that is not a number
		// throws NumberFormatException, while spaces around a part are allowed.
		int comma = a_xy.indexOf(',');
		m_x = Integer.parseInt(a_xy.substring(0, comma).trim());
		m_y = Integer.parseInt(a_xy.substring(comma + 1).trim());
	}

	public int getX()
	{
		return m_x;
	}

	public int getY()
	{
		return m_y;
	}
}
