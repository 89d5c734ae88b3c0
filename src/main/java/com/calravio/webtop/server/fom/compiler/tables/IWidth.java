package com.calravio.webtop.server.fom.compiler.tables;

/**
 * Width as used by a ILayouter implementation. Note that this is an unitless
 * abstract width. This means that this may be a simple character count or the
 * maximum size for a JPG button, or something else, but it is unitless. The
 * corresponding HTML generation algorithm will take care of transforming this
 * into some CSS quantity with units, like percent or pixels.
 * 
 */
public interface IWidth {
    /**
     * Convenience definition of the special zero IWidth singleton.
     */
    IWidth ZERO = ZeroWidth.instance();

    /**
     * Return the width regardless whether this width is an exact or
     * approximate width.
     * 
     * @return the width for some width calculation.
     */
    int getValue();

    /**
     * Add this width to a_width.
     * 
     * @param a_width a_width to add at the end of this width.
     * @return new width with the total width.
     */
    IWidth add(IWidth a_width);

    /**
     * Subtract a_width from this width. The subtraction must be positive, i.e.
     * a_width must be smaller than this.
     * 
     * @param a_width a_width to subtract from this.
     * @return new width with the subtracted width value.
     */
    IWidth subtract(IWidth a_width);

    /**
     * Will return the difference between this width minus a_width. Will return
     * 0 value instead when the difference would be negative instead.
     * 
     * @param a_width a_width to subtract from this.
     * @return new width with the subtracted width value or 0 when the
     *         result is negative.
     */
    IWidth subtractOrZero(IWidth a_width);

    /**
     * Return the maximum of this width and a_width.
     * 
     * @param a_width width to compar to.
     * @return new width with the maximum total width.
     */
    IWidth max(IWidth a_width);

    /**
     * Divide this by a_width and return the result.
     * 
     * @param a_width
     *            width used as the divisor. If this is zero, no division
     *            takes place.
     * @return the division result as a double. If the divisor was 0, the
     *         undivided value of this width is returned.
     */
    double divide(IWidth a_width);

    /**
     * Return true, iff this width is equal to zero.
     * 
     * @return true iff this == 0
     */
    boolean isZero();
}
