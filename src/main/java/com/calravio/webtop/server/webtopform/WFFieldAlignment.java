/*
 * Closed set of four field alignments, none, left, right and centre, used by
 * WFEdit.setFieldAlignment. WFEdit converts them to the model's alignment through
 * getFOMFieldAlignment, and WFEdit.initialize starts every edit at NONE.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.util.EnumeratedType;

public class WFFieldAlignment extends EnumeratedType
{
  public final static WFFieldAlignment NONE = new WFFieldAlignment("none");
  public final static WFFieldAlignment LEFT = new WFFieldAlignment("left");
  public final static WFFieldAlignment RIGHT = new WFFieldAlignment("right");
  public static final WFFieldAlignment CENTRE = new WFFieldAlignment("centre");

  public static final EnumeratedType.Info
      info = new EnumeratedType.Info(WFFieldAlignment.class);

  /**
   * The private constructor keeps the set limited to the four constants above.
   */
  private WFFieldAlignment(String a_constantName)
  {
    super(a_constantName);
  }
}
