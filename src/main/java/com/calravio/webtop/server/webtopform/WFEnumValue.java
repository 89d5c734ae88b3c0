package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Value;

/**
 * This class represents a value that can be added to an enumerated type.
 * This derives it's context from the datatype. If the datatype is of type
 * Integer, for example, the WFEnumValue contained within it must contain
 * a valid Integer value.
 * 
 *
 */
public class WFEnumValue
{
  /**
   * The FOM value that is added to an EnumeratedSet. Setters change it in place, so changes made
   * after it is added are still seen.
   */
  private Value m_value;
  
  /**
   * Any argument may be null; creaddWFEnumValue() passes three nulls.
   */
  public WFEnumValue(String a_value, String a_description, String a_type)
  {
    m_value = new Value( a_value, a_description, a_type );
  }
  
  
  
  
  public void setValue(String a_value)
  {
    m_value.setValue(a_value);
  }
  
  
  
  
  public String getValue()
  {
    return m_value.getValue();
  }
  
  public void setDescription(String a_description)
  {
    m_value.setDescription(a_description);
  }
  
  public String getDescription()
  {
    return m_value.getDescription();
  }
  
  public void setType(String a_type)
  {
    m_value.setType(a_type);
  }
  
  public String getType()
  {
    return m_value.getType();
  }
  
  
  
  
  /**
   * Gives the shared value itself, not a copy.
   */
  Value getFOMValue()
  {
    return m_value;
  }
}
