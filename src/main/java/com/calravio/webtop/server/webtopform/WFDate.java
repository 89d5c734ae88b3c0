package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.DateType;
import com.calravio.webtop.util.EnumeratedType;

/**
 * This class is the wrapper for the FOM.DateType. It encapsulates
 * the ability to set the timeformat and utc attributes.
 * 
 *
 */
public class WFDate extends WFDataType
{
  /**
   * Type exists to specify whether or not the date is a UTC date.   
   */
  public static class Type extends EnumeratedType
  {
      /**
       * Any value other than UTC clears the UTC flag.
       */
      public static final Type UTC = new Type("utc");
      public static final Type NO_UTC = new Type("no_utc");

    public static final EnumeratedType.Info
        info = new EnumeratedType.Info(Type.class);

    private Type(String a_constantName)
    {
      super(a_constantName);
    }
  }
  
  /**
   * Remembered so that setAsTime can check whether the date is UTC.
   */
  private Type m_type;
  
  
  
  
  /**
   * Constructor. Used to create a date field without time.
   * @param a_type the utc type of the date.
   */
  public WFDate(Type a_type)
  {
    // Time starts off, and only setAsTime can switch it on.
    super(new DateType());
    
    ((DateType)getDataType()).setIsTime(false);
    setUTC(a_type);
  }

  /**
   * Sets the date type if UTC date includes time. 
   */
  
  public void setAsTime()
  {
      // For a date that is not UTC this call has no effect. A null type throws here, as it does in
      // setUTC.
      if (m_type.equals(Type.UTC))
      {
        ((DateType)getDataType()).setIsTime(true);
      }
  }

  
  
  /**
   * Private Method for setting the UTC attribute of this date field.
   * Not visible to scheme.
   * @param a_type the utc type attribute.
   */
  private void setUTC(Type a_type)
  {
    m_type = a_type;
    if (a_type.equals(Type.UTC))
      ((DateType)getDataType()).setIsUTC(true);
    else
       ((DateType)getDataType()).setIsUTC(false);   
  }
  
}
