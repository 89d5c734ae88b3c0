/*
 * Floating-point data type backed by a new FloatType model.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.FloatType;

public class WFDouble extends WFDataType
{
  public WFDouble()
  {
    super(new FloatType());
  }
}
