package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

/**
 * A horizontal or vertical line, which may carry a label.
 */
public class Line extends Control
{
	private boolean m_vertical;

	public Line()
	{
	}

	public Line(Position a_position)
	{
		super(a_position);
	}

	public void setVertical(boolean a_vertical)
	{
		m_vertical = a_vertical;
	}

	Element toXML()
	{
		// VERTICAL is always written, "false" when unset, so a line is horizontal by default.
		return super.toXML().setAttribute("VERTICAL", String.valueOf(m_vertical));
	}
}
