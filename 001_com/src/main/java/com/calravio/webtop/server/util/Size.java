package com.calravio.webtop.server.util;

public class Size extends Point
{

	private Size(int a_x, int a_y)
	{
		super(a_x, a_y);
	}

	private Size(String a_s)
	{
		// A string without a comma, or with one at position 0, gets "1," put in front, so "5" is
		// read as width 1 and height 5.
		super(a_s.indexOf(",") > 0 ? a_s : "1," + a_s);
	}

	public static Size create(int a_width, int a_height)
	{
		return new Size(a_width, a_height);
	}

	public static Size createRC(String a_s)
	{
		return new Size(a_s);
	}

	public int getWidth()
	{
		return super.getX();
	}

	public int getHeight()
	{
		return super.getY();
	}

	public boolean hasWidth()
	{
		// A negative value marks the dimension as not given; zero counts as present.
		return getWidth() >= 0;
	}

	public boolean hasHeight()
	{
		return getHeight() >= 0;
	}

}
