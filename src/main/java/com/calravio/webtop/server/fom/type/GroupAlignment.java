package com.calravio.webtop.server.fom.type;

import com.calravio.webtop.util.EnumeratedType;

/**
 * How the children of a group are aligned: not at all, or on the first child.
 */
public final class GroupAlignment extends EnumeratedType
{
	public static final GroupAlignment NONE = new GroupAlignment("none");
	public static final GroupAlignment FIRST = new GroupAlignment("first");

	/**
	 * This is declared after NONE and FIRST, so both constants already exist when the info is
	 * built from this class.
	 */
	public static final EnumeratedType.Info info = new EnumeratedType.Info(GroupAlignment.class);

	private GroupAlignment(String a_constantName)
	{
		super(a_constantName);
	}
}
