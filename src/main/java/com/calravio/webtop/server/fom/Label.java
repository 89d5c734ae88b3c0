package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

/**
 * A static text: the control's label.
 */
public class Label extends Control
{
	/**
	 * Adds nothing to Control; its text is whatever setLabel stores.
	 */
	public Label()
	{
	}

	public Label(Position a_position)
	{
		super(a_position);
	}
}
