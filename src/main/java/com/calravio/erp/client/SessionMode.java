package com.calravio.erp.client;

import com.calravio.webtop.util.EnumeratedType;

/**
 * How a session is shown.
 */
public class SessionMode extends EnumeratedType
{
  /**
   * The constructor is private, so FORM and MMT_FORM are the only instances, and value() can only
   * ever return one of them.
   */
  private SessionMode(String a_name)
  {
    super(a_name);
  }

  public static final SessionMode FORM = new SessionMode("form");

  /** A multi-main-table form. */
  public static final SessionMode MMT_FORM = new SessionMode("mmt");

  /**
   * Built after the constants so that they exist when the info for this class is created.
   */
  private static final EnumeratedType.Info INFO = new EnumeratedType.Info(SessionMode.class);

  /**
   * @return the mode of that name, or FORM for none or an unknown one
   */
  public static SessionMode value(String a_name)
  {
    EnumeratedType mode = INFO.value(a_name);
    return mode != null ? (SessionMode)mode : FORM;
  }
}
