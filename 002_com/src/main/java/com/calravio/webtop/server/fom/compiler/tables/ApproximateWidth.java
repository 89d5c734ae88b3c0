package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

public class ApproximateWidth implements IWidth {
    private final int m_width;

    /**
     * @param a_width width measured in 'average' character units
     */
    public ApproximateWidth(int a_width) {
        Contract.require(!Contract.isOff() && a_width < 0
                ? "width cannot be negative, but was: " + a_width : null);
        m_width = a_width;
    }

    
    /**
     * Any two zero widths are equal, whatever their class, so an ApproximateWidth of 0 equals
     * IWidth.ZERO.
     */
    public boolean equals(Object a_object) {
    	if (a_object == null)
    		return false;
    	if (isZero() && a_object instanceof IWidth && ((IWidth) a_object).isZero())
    		return true;
    	
    	if (!(a_object instanceof ApproximateWidth))
    		return false;
    	ApproximateWidth other = (ApproximateWidth)a_object;
    	return getValue() == other.getValue();
    }
    
    public int hashCode() {
    	if (isZero()) {
    		// Zero widths hash like IWidth.ZERO to stay consistent with equals across width
    		// classes.
    		return IWidth.ZERO.hashCode();
    	} else {
    		return getValue();
    	}
    }
    public String toString() {
        return '<' + String.valueOf(getValue()) + '>';
    }

    /**
     * Add this width to a_width.
     * 
     * @param a_width a_width to add at the end of this width.
     * @return new width with the total width.
     */
    public IWidth add(IWidth a_width) {
        // Only zero widths or other ApproximateWidth values may be mixed in; a nonzero width of
        // another type would fail the cast below.
        Contract.require(!Contract.isOff() && !a_width.isZero()
                && !(a_width instanceof ApproximateWidth)
                ? "can only add ApproximateWidth to each other" : null);

        // Adding zero returns this same instance instead of a new object.
        if (a_width.isZero()) {
            return this;
        }
        return new ApproximateWidth(getValue()
                + ((ApproximateWidth) a_width).getValue());
    }

    /**
     * Return the maximum of this width and a_width.
     * 
     * @param a_width
     *            a_width to compare with the maximum this or a_width
     * @return new width with the maximum total width.
     */
    public IWidth max(IWidth a_width) {
        Contract.require(!Contract.isOff() && !a_width.isZero()
                && !(a_width instanceof ApproximateWidth)
                ? "can only compare ApproximateWidth with each other" : null);
        if (a_width.isZero()) {
            return this;
        }
        return new ApproximateWidth(Math.max(getValue(),
                                             ((ApproximateWidth) a_width)
                                                     .getValue()));
    }

    /**
     * Subtract a_width from this width. The subtraction must be positive, i.e.
     * a_width must be smaller than this.
     * 
     * @param a_width a_width to subtract from this.
     * @return new width with the subtracted width value.
     */
    public IWidth subtract(IWidth a_width) {
        Contract.require(!Contract.isOff() && !a_width.isZero()
                && !(a_width instanceof ApproximateWidth)
                ? "can only compare ApproximateWidth with each other" : null);

        if (a_width.isZero()) {
            return this;
        }
        int op1 = getValue();
        int op2 = ((ApproximateWidth) a_width).getValue();
        // If the second operand is larger, the constructor's non-negative check fails next; use
        // subtractOrZero to clamp instead.
        Contract.require(!Contract.isOff() && op1 < op2
                ? "first operand of width subtraction "
                + "cannot be smaller than the second one" : null);
        return new ApproximateWidth(op1 - op2);
    }

    /**
     * Will return the difference between this width minus a_width. Will return
     * 0 value instead when the difference would be negative instead.
     * 
     * @param a_width a_width to subtract from this.
     * @return new width with the subtracted width value or 0 when the
     *         result is negative.
     */
    public IWidth subtractOrZero(IWidth a_width) {
        Contract.require(!Contract.isOff() && !a_width.isZero()
                && !(a_width instanceof ApproximateWidth)
                ? "can only compare ApproximateWidth with each other" : null);
        if (a_width.isZero()) {
            return this;
        }
        // For example, 3 minus 5 gives 0 rather than -2.
        return new ApproximateWidth(Math.max(0, getValue()
                - ((ApproximateWidth) a_width).getValue()));

    }

    /**
     * Divide this width by a_width; a zero divisor leaves the value undivided.
     */
    public double divide(IWidth a_width) {
        // Unlike the other operations, a zero width of another type still fails this check.
        Contract.require(!Contract.isOff() && !(a_width instanceof ApproximateWidth)
                ? "can only compare ApproximateWidth with each other" : null);
        double result = getValue();
        // Converts from ints to double
        if (!a_width.isZero()) {
            result = result / ((ApproximateWidth) a_width).getValue();
        }
        return result;
    }

    public boolean isZero() {
        return getValue() == 0;
    }

    public int getValue() {
        return m_width;
    }
}
