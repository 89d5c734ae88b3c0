/*
 * Ties a control to a named form property through a PropertyView, carrying the property id,
 * optional display label and data type. The constructor builds the PropertyView first, and the
 * other methods read or update it by casting getDataSource() back to PropertyView.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.PropertyView;

/**
 * This class represents the connection between a control and a
 * property in a form. It is used to give context to the datatype.   
 * 
 *
 */
public class WFDataSource extends WFBaseDataSource
{
  /**
   * Kept so the wrapper's type can be returned, while the underlying model's type is pushed into
   * the PropertyView.
   */
  private WFDataType m_wfDataType;

  private WFDataSource()
  {
    super();
  }





  public WFDataSource(String an_id, WFDataType a_wfDataType)
  {
    this(an_id, a_wfDataType, null);
  }





  public WFDataSource(String an_id, WFDataType a_wfDataType, String a_label)
  {
    m_wfDataType    = a_wfDataType;

    // The PropertyView must be installed before the type and id are set, because both go through
    // getDataSource().
    setDataSource(new PropertyView());
    setWFDataType(a_wfDataType);
    getDataSource().setId(an_id);

    // Null and empty labels leave the property name unset.
    if (a_label != null && !a_label.equals(""))
    {
      getPropertyView().setPropertyName(a_label);
    }
  }





  public void setWFDataType(WFDataType a_wfDataType)
  {
    // A null type is ignored, so an earlier type is not erased.
    if (a_wfDataType != null)
    {
      m_wfDataType = a_wfDataType;
      getDataSource().setDataType(a_wfDataType.getDataType());
    }
  }





  public void setZoomSession(String a_zoomSession)
  {
    // Giving a zoom session also marks the property browsable.
    getPropertyView().setBrowsable(true);
    getPropertyView().setBrowseSession(a_zoomSession);
  }





  public void setLabel( String a_label )
  {
    ((PropertyView)this.getDataSource()).setPropertyName( a_label );
  }

  
  public String getLabel()
  {
    return( this.getPropertyView().getPropertyName() );
  }

  
  
  final PropertyView getPropertyView()
  {
    return (PropertyView)getDataSource();
  }

  
  
  
  final String getId()
  {
    return getPropertyView().getId();
  }
  
  
  
  
  final WFDataType getWFDataType()
  {
    return m_wfDataType;
  }
}
