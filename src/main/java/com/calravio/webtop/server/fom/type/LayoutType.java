package com.calravio.webtop.server.fom.type;

import com.calravio.webtop.util.EnumeratedType;

/**
 * How a control or group takes part in the layout. A command is shown as a button or not; an
 * AREA (a command area) takes no place in the layout; the children of a POSITIONED group carry
 * their own character positions.
 */
public final class LayoutType extends EnumeratedType
{
	public static final LayoutType AREA = new LayoutType("area");
	public static final LayoutType BUTTON = new LayoutType("button");
	public static final LayoutType FORCE_BUTTON = new LayoutType("force_button");
	public static final LayoutType NO_BUTTON = new LayoutType("no_button");
	public static final LayoutType DEFAULT_BUTTON = new LayoutType("default_button");
	public static final LayoutType POSITIONED = new LayoutType("positioned");

	/**
	 * The constructor is private, so the six constants above are the only layout types.
	 */
	private LayoutType(String a_constantName)
	{
		super(a_constantName);
	}
}
