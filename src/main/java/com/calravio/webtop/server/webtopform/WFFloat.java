/*
 * Float data type, also backed by a new FloatType model.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.FloatType;

public class WFFloat extends WFDataType
{
  public WFFloat()
  {
    super(new FloatType());
  }
}
