package com.calravio.webtop.server.util;

import com.calravio.webtop.server.fom.Util;

import org.jdom.Element;

/**
 * This class represents a size in a (tiled) presentation.
 * It extends the {@link Point} class to do that.
 */
public class Size extends Point {

	private Size (int a_x, int a_y)
	{
		super (a_x, a_y);
	}

	private Size (String a_s)
	{
		// A string with no comma, or a leading comma, becomes "1,<text>": width 1 and the text
		// taken as height.
		super (a_s.indexOf(",") > 0 ? a_s : "1," + a_s);
	}
	
	public static Size create (int a_width, int a_height)
	{
		return new Size (a_width, a_height);
	}

	public static Size createRC (String a_s)
	{
		return new Size (a_s);
	}

	public int getWidth ()
	{
		return super.getX();
	}

	public int getHeight ()
	{
		return super.getY();
	}

	/**
	 * Zero counts as a width; only a negative value means none.
	 */
	public boolean hasWidth ()
	{
		return getWidth() >= 0;
	}

	public boolean hasHeight ()
	{
		return getHeight() >= 0;
	}

	/**
	 * This creates an XML representation of this size position.
	 */
	public Element toXML (Element a_target)
	{
		Element element = new Element(Util.getShortClassname (getClass()));
		element.setAttribute("Width", (new Integer(getX())).toString());
		// The attribute is spelled "Heigth"; readers of this XML must use that exact name.
		element.setAttribute("Heigth", (new Integer(getY())).toString());
		return element;
	}

}
