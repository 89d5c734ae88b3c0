/*
 * Provides the single zero width: adding it or taking the max with it returns the other operand,
 * and subtracting from it, dividing it or reading its value always gives zero. It equals any width
 * whose isZero() is true.
 */
package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

/**
 * Represents a non-existing screen width. This is implemented as a singleton.
 */
public class ZeroWidth implements IWidth
{
	private static final ZeroWidth s_instance = new ZeroWidth();

	private ZeroWidth()
	{
	}

	public static ZeroWidth instance()
	{
		return s_instance;
	}

	public boolean equals(Object a_object)
	{
		if (a_object == null || a_object instanceof IWidth == false)
			return false;
		IWidth other = (IWidth) a_object;
		// Matches on isZero() rather than on class, so an ApproximateWidth of 0 also equals this
		// instance.
		return other.isZero();
	}

	public int hashCode()
	{
		return 0;
	}

	public String toString()
	{
		return "<zero>"; //$NON-NLS-1$
	}

	public IWidth add(IWidth a_width)
	{
		return a_width;
	}

	public IWidth max(IWidth a_width)
	{
		return a_width;
	}

	public IWidth subtract(IWidth a_width)
	{
		// A message is built only when the subtracted width is not zero, because a non-zero result
		// would be negative.
		Contract.require(!Contract.isOff() && !a_width.isZero()
				? "only zero width may be subtracted from zero width" : null); //$NON-NLS-1$
		return this;
	}

	public IWidth subtractOrZero(IWidth a_width)
	{
		// Any amount taken from zero clamps to zero, so this instance is returned unchanged.
		return this;
	}

	public double divide(IWidth a_width)
	{
		return 0;
	}

	public boolean isZero()
	{
		return true;
	}

	public int getValue()
	{
		return 0;
	}
}
