package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.EnumeratedSet;
import com.calravio.webtop.util.EnumeratedType;

/**
 * This class is the wrapper for the fom.EnumeratedSet. It
 * provides for specifying an enumerated set of values for
 * an edit field or combobox. The type of enumerated set is
 * defined by any WFDataType that is added to this class.
 * It also provides for adding values through
 * the creaddWFEnumValue() method.
 * 
 *
 */
public class WFEnumerate extends WFDataType
{
  //**************************************************************************
  // Inner Classes
  //**************************************************************************

  /**
   * This is an enumeration for the Option class.
   * Option exists to specify whether or not this enumerated
   * set is allowed to have a blank value.
   * (Note: If it is, a "0" value will be added).
   */
  public static class Option extends EnumeratedType
  {
    public static final Option NO_BLANK_OPTION = new Option("noBlankOption");
    public static final Option HAS_BLANK_OPTION = new Option("hasBlankOption");

    public static final EnumeratedType.Info
        info = new EnumeratedType.Info(Option.class);

    private Option(String a_constantName)
    {
      super(a_constantName);
    }
  }





  //**************************************************************************
  // Member Variables
  //**************************************************************************

  private EnumeratedSet m_enumType;





  //**************************************************************************
  // Object Methods
  //**************************************************************************


  public WFEnumerate(WFDataType a_wfDataType)
  {
    this(a_wfDataType, Option.NO_BLANK_OPTION);
  }
  
  
  
  
  

  public WFEnumerate(WFDataType a_wfDataType, Option a_option)
  {
    super(new EnumeratedSet());
    m_enumType = (EnumeratedSet) getDataType();
    // The inner DataType is shared, so setMandatory here also changes the WFDataType that was
    // passed in.
    m_enumType.setDataType(a_wfDataType.getDataType());

    // Verify if a blank value will be included.
    if (a_option.equals(Option.HAS_BLANK_OPTION))
    {
      // The blank choice is stored as value "0" with an empty description, and it always comes
      // first.
      creaddWFEnumValue("0", "");
    }
  }





  /**
   * Sets mandatory on the element type, not on the set.
   */
  public void setMandatory()
  {
    m_enumType.getDataType().setMandatory(true);
  }





  public boolean getMandatory()
  {
    return m_enumType.getDataType().isMandatory();
  }





  public WFEnumValue creaddWFEnumValue()
  {
    return creaddWFEnumValue(null, null, null);
  }
  
  




  public WFEnumValue creaddWFEnumValue(String a_value, String a_description)
  {
    return creaddWFEnumValue(a_value, a_description, null);
  }
  
  
  





  public WFEnumValue creaddWFEnumValue(String a_value, String a_description, String a_type)
  {
    WFEnumValue wfEnumValue = new WFEnumValue(a_value,
                                              a_description,
                                              a_type);

    addEnumValue(wfEnumValue);

    return wfEnumValue;
  }





  private void addEnumValue(WFEnumValue a_wfEnumValue)
  {
    m_enumType.addValue(a_wfEnumValue.getFOMValue());
  }





  public void setMultiSelect(boolean select)
  {
    m_enumType.setMultiSelect(select);
  }
}
