/*
 * Models a table width as a non-negative whole number that can be added, compared, subtracted and
 * divided with other widths. Each operation expects either another ApproximateWidth or any width
 * whose isZero() is true; a zero argument leaves this value unchanged. Results are new objects, so
 * an instance never changes after construction. A zero ApproximateWidth counts as equal to any
 * other zero width, and hashCode agrees with that so the two can share hash-based collections.
 */
package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

public class ApproximateWidth implements IWidth
{
	private final int m_width;

	public ApproximateWidth(int a_width)
	{
		// Contract.require gets a message only when contract checks are on and the width is
		// negative; otherwise it gets null.
		Contract.require(!Contract.isOff() && a_width < 0 ? "width cannot be negative, but was: " + a_width : null); //$NON-NLS-1$
		m_width = a_width;
	}

	public boolean equals(Object a_object)
	{
		if (a_object == null)
			return false;
		// A zero value matches any zero IWidth, not only another ApproximateWidth, so that <0>
		// equals a zero width of a different class.
		if (isZero() && a_object instanceof IWidth && ((IWidth) a_object).isZero())
			return true;
		if (a_object instanceof ApproximateWidth == false)
			return false;
		ApproximateWidth other = (ApproximateWidth) a_object;
		return getValue() == other.getValue();
	}

	public int hashCode()
	{
		// Zero values must hash like IWidth.ZERO because equals treats every zero width as equal.
		if (isZero())
			return IWidth.ZERO.hashCode();
		return getValue();
	}

	public String toString()
	{
		return "<" + getValue() + ">"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IWidth add(IWidth a_width)
	{
		// The message is built only for a non-zero argument that is not an ApproximateWidth, so a
		// zero width of any class is accepted here.
		Contract.require(!Contract.isOff() && !a_width.isZero() && !(a_width instanceof ApproximateWidth)
				? "can only add ApproximateWidth to each other" : null); //$NON-NLS-1$
		if (a_width.isZero())
			return this;

		// Sums the two values, e.g. <3> add <5> gives <8>.
		return new ApproximateWidth(getValue() + ((ApproximateWidth) a_width).getValue());
	}

	public IWidth max(IWidth a_width)
	{
		Contract.require(!Contract.isOff() && !a_width.isZero() && !(a_width instanceof ApproximateWidth)
				? "can only compare ApproximateWidth with each other" : null); //$NON-NLS-1$
		if (a_width.isZero())
			return this;
		return new ApproximateWidth(Math.max(getValue(), ((ApproximateWidth) a_width).getValue()));
	}

	public IWidth subtract(IWidth a_width)
	{
		Contract.require(!Contract.isOff() && !a_width.isZero() && !(a_width instanceof ApproximateWidth)
				? "can only compare ApproximateWidth with each other" : null); //$NON-NLS-1$
		if (a_width.isZero())
			return this;
		int op1 = getValue();
		int op2 = ((ApproximateWidth) a_width).getValue();
		// A message is raised when the result would be negative, e.g. <3> subtract <5>;
		// subtractOrZero is the variant that allows this case.
		Contract.require(!Contract.isOff() && op1 < op2
				? "first operand of width subtraction cannot be smaller than the second one" : null); //$NON-NLS-1$
		return new ApproximateWidth(op1 - op2);
	}

	public IWidth subtractOrZero(IWidth a_width)
	{
		Contract.require(!Contract.isOff() && !a_width.isZero() && !(a_width instanceof ApproximateWidth)
				? "can only compare ApproximateWidth with each other" : null); //$NON-NLS-1$
		if (a_width.isZero())
			return this;
		// Clamps the difference at zero, e.g. <3> minus <5> gives <0>, while <7> minus <5> gives
		// <2>.
		return new ApproximateWidth(Math.max(0, getValue() - ((ApproximateWidth) a_width).getValue()));
	}

	public double divide(IWidth a_width)
	{
		Contract.require(!Contract.isOff() && !(a_width instanceof ApproximateWidth)
				? "can only compare ApproximateWidth with each other" : null); //$NON-NLS-1$
		double result = getValue();
		// A zero divisor is skipped and the value comes back undivided, e.g. <6> divided by a zero
		// width gives 6.0, while <6> divided by <3> gives 2.0.
		if (!a_width.isZero())
			result /= (double) ((ApproximateWidth) a_width).getValue();
		return result;
	}

	public boolean isZero()
	{
		return getValue() == 0;
	}

	public int getValue()
	{
		return m_width;
	}
}
