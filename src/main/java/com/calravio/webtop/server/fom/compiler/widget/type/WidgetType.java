package com.calravio.webtop.server.fom.compiler.widget.type;

import com.calravio.webtop.util.EnumeratedType;

/**
 * Whether a data widget only shows its value or lets the user edit it.
 */
public final class WidgetType extends EnumeratedType
{
	public static final WidgetType SHOW = new WidgetType("show");
	public static final WidgetType EDIT = new WidgetType("edit");

	/**
	 * The constructor is private, so SHOW and EDIT are the only instances.
	 */
	private WidgetType(String a_constantName)
	{
		super(a_constantName);
	}
}
