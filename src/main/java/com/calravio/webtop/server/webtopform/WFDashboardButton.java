/*
 * Wraps a dashboard button model so form code can create it with labels, an action id and an
 * optional data source, and choose its kind. The nested Type constants are converted into the
 * model's own DashboardButton.Type by matching constant names, so the two enumerations must keep
 * the same names.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.DashboardButton;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.util.EnumeratedType;

public class WFDashboardButton extends WFBaseButton implements IWFControlFactory
{
  //**************************************************************************
  // Inner Classes        
  //**************************************************************************

                       
  public static class Type extends EnumeratedType
  {      
    /**
     * Package-level constants; their names "chart", "document" and "report" are the keys looked up
     * in DashboardButton.Type.
     */
    final static Type CHART     = new Type("chart");
    final static Type DOCUMENT  = new Type("document");
    final static Type REPORT    = new Type("report");

    public final static EnumeratedType.Info info = new EnumeratedType.Info(Type.class);
    
    public Type(String a_contantName)
    {
      super(a_contantName);
    }
  }  
  
   
   
  //**************************************************************************
  // Object Methods
  //**************************************************************************

  
  WFDashboardButton(IControlOrGroupContainer a_container, String[] a_labelSet, String an_actionId, WFDataSource a_dataSource)
  {
    // The DashboardButton model is created here and handed to the base class, which later returns
    // it from getControlOrGroup().
    super(a_container, new DashboardButton(a_labelSet, an_actionId));
    
    // A null data source is skipped, leaving the button without one.
    if (a_dataSource!=null)
      this.setWFDataSource(a_dataSource); 
  }

  
  

  
  
  public void setType(Type a_type)
  {
    ((DashboardButton)this.getControlOrGroup()).setType(this.getDashBoardType(a_type));
  }
  
  
  
  
  
  private DashboardButton.Type getDashBoardType(Type a_type)
  {
    // Looks up the model constant by this constant's name; a name with no match in
    // DashboardButton.Type makes the result depend on what info.value returns for unknown names.
    return (DashboardButton.Type) DashboardButton.Type.info.value(a_type.toString());
  }
  
  
}
