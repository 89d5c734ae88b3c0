/*
 * Defines a data type for 8-bit integers.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IntegerType;

public class WFByte extends WFDataType
{
    public WFByte()
    {
        // An IntegerType limited to 8 bits.
        super(new IntegerType());
        ((IntegerType)getDataType()).setBits(8);
    }
}
