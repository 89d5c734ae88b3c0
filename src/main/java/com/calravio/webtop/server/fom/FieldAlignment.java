/*
 * Defines four alignment constants, each named by the string passed to EnumeratedType, plus one
 * shared Info built from this class.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

/**
 * How a field's text is aligned; NONE leaves it to the widget.
 */
public class FieldAlignment extends EnumeratedType
{
	public static final FieldAlignment NONE = new FieldAlignment("none");
	public static final FieldAlignment LEFT = new FieldAlignment("left");
	public static final FieldAlignment RIGHT = new FieldAlignment("right");
	public static final FieldAlignment CENTRE = new FieldAlignment("centre");

	/**
	 * Static fields initialise in textual order, so all four constants already exist when Info is
	 * built.
	 */
	public static final EnumeratedType.Info info = new EnumeratedType.Info(FieldAlignment.class);

	/**
	 * Private, so the constants above are the only instances.
	 */
	private FieldAlignment(String a_constantName)
	{
		super(a_constantName);
	}
}
