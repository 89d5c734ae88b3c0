/*
 * A fixed set of clock settings, no, before and after, held as shared EnumeratedType constants.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

public class ClockType extends EnumeratedType
{
	public ClockType(String constantName)
	{
		super(constantName);
	}

	public static final ClockType NO = new ClockType("no");

	public static final ClockType BEFORE = new ClockType("before");

	public static final ClockType AFTER = new ClockType("after");

	/**
	 * Declared after the three constants, so static initialization has already created them when
	 * this Info is built.
	 */
	public static final EnumeratedType.Info info = new EnumeratedType.Info(ClockType.class);
}
