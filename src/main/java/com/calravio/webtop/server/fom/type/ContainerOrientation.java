package com.calravio.webtop.server.fom.type;

import com.calravio.webtop.util.EnumeratedType;

/**
 * How a container arranges its children. A container starts as a single column.
 */
public final class ContainerOrientation extends EnumeratedType
{
	public static final ContainerOrientation SINGLE_COLUMN = new ContainerOrientation("single_column");
	public static final ContainerOrientation SINGLE_ROW = new ContainerOrientation("single_row");
	public static final ContainerOrientation MULTI_ROW_AND_COLUMN = new ContainerOrientation("multi_row_and_column");

	/**
	 * The constructor is private, so these three constants are the only orientations.
	 */
	private ContainerOrientation(String a_constantName)
	{
		super(a_constantName);
	}
}
