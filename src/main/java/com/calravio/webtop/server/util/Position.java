package com.calravio.webtop.server.util;

/**
 * A position in a (tiled) presentation: x is the column, y the row.
 */
public class Position extends Point
{
	private Position(int a_x, int a_y)
	{
		super(a_x, a_y);
	}

	public static Position createXY(int a_x, int a_y)
	{
		// This is the only way to build a Position, and it takes x (column) before y (row).
		return new Position(a_x, a_y);
	}
}
