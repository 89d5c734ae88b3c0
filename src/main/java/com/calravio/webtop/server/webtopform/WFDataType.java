package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.DataType;

/**
 * This class provides a means to specify the datatype for
 * a WFDataSource. 
 * 
 *
 */
public abstract class WFDataType
{
  /**
   * Shared with whatever uses getDataType, so changes made through this wrapper are seen there
   * too.
   */
  private DataType m_dataType;





  WFDataType(DataType a_dataType)
  {
    m_dataType = a_dataType;
  }





  final DataType getDataType()
  {
    return m_dataType;
  }





  public void setMandatory(boolean a_mandatory)
  {
    m_dataType.setMandatory(a_mandatory);
  }





  public boolean isMandatory()
  {
    return m_dataType.isMandatory();
  }

}
