/*
 * Editable field control for a form, backed by an Edit model that the base class holds as its
 * ControlOrGroup. Both constructors create the Edit and then run initialize, which applies the
 * requested type, size, length and data source and resets every mode to a default. Each nested
 * enumeration is a closed set of named constants, and most setters test a constant with equals and
 * pass a boolean or string to the Edit. WFClockType values instead reach the model by name lookup
 * in ClockType.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ClockType;
import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.util.EnumeratedType;

/**
 * This class represents the editbox control for a WFForm. 
 * 
 *
 */
public class WFEdit extends WFVisibleControl implements IWFControlFactory
{
  //**************************************************************************
  // Inner Classes
  //**************************************************************************

  /**
   * This is an enumeration for the type of edit box. 
   * This class will be used by the scheme programmer to
   * indicate the type of edit box. e.g. listbox, combobox 
   */
  public static class Type extends EnumeratedType
  {
    /**
     * The constant names here are sent to the Edit as its control type string by setType.
     */
    public static final Type EDITBOX = new Type("editbox");
    public static final Type TEXTAREA = new Type("textarea");
    public static final Type DATEBOX = new Type("datebox");
    public static final Type TIMEBOX = new Type("timebox");      
    public static final Type LISTBOX = new Type("listbox");
    public static final Type LISTBOX_STRING= new Type("listbox_string");
    public static final Type CHECKBOX = new Type("checkbox");
    public static final Type LABELONLY = new Type("label_only");
    public static final Type RADIOBUTTON = new Type("radiobutton");
    public static final Type COMBOBOX = new Type("combobox");
    public static final Type PICTURE = new Type("picture");

    public static final EnumeratedType.Info
        info = new EnumeratedType.Info(Type.class);

    private Type(String a_constantName)
    {
      super(a_constantName);
    }
  }


  /**
   * Specifies the input mode for the edit field. If it is
   * read only, the user will not be able to update the field.
   */
  public static class InputMode extends EnumeratedType
  {
    public static final InputMode READ_WRITE = new InputMode("read_write");
    public static final InputMode READ_ONLY = new InputMode("read_only");

    public static final EnumeratedType.Info
        info = new EnumeratedType.Info(InputMode.class);

    private InputMode(String a_constantName)
    {
      super(a_constantName);
    }
  }

  
  
  /**
   * Specifies the display mode of the field. If it is not
   * visible, the value will be assigned, but the user
   * will not be able to see it.
   */
  public static class DisplayMode extends EnumeratedType
  {
    public static final DisplayMode VISIBLE = new DisplayMode("visible");
    public static final DisplayMode HIDDEN = new DisplayMode("hidden");

    public static final EnumeratedType.Info
        info = new EnumeratedType.Info(DisplayMode.class);

    private DisplayMode(String a_constantName)
    {
      super(a_constantName);
    }
  }

  
  
  /**
   * Specifies the browse mode of the field. If it is 
   * browse, a browse button will appear in the field.
   */
  public static class BrowseMode extends EnumeratedType
  {
    public static final BrowseMode NOBROWSE = new BrowseMode("nobrowse");
    public static final BrowseMode BROWSE = new BrowseMode("browse");

    public static final EnumeratedType.Info
        info = new EnumeratedType.Info(BrowseMode.class);

    private BrowseMode(String a_constantName)
    {
      super(a_constantName);
    }
  }

  
  
  /**
   * Specifies the password mode of the field. If it
   * is password, the field is shown as a password field.
   */
  public static class PasswordMode extends EnumeratedType
  {
    public static final PasswordMode NOPASSWORD = new PasswordMode("nopassword");
    public static final PasswordMode PASSWORD = new PasswordMode("password");

    public static final EnumeratedType.Info
        info = new EnumeratedType.Info(PasswordMode.class);

    private PasswordMode(String a_constantName)
    {
      super(a_constantName);
    }
  }
  
  

  /**
   * These names are looked up in ClockType by setClock, so they must match ClockType's constant
   * names exactly.
   */
  public static class WFClockType extends EnumeratedType
  {
    static final WFClockType NO     = new WFClockType("NO");
    static final WFClockType BEFORE = new WFClockType("BEFORE");
    static final WFClockType AFTER  = new WFClockType("AFTER");

    public static final EnumeratedType.Info
        info = new EnumeratedType.Info(WFClockType.class);

    public WFClockType(String a_contantName)
    {
      super(a_contantName);
    }
  }




  //**************************************************************************
  // Member Variables
  //**************************************************************************

  private Type m_type;





  //**************************************************************************
  // Object Methods
  //**************************************************************************

  /**
   * Constructor. Creates the WFEdit without a placement position.
   */
   
  WFEdit(IControlOrGroupContainer a_container, 
         final Type               an_editType, 
         final WFSize             a_size,
         final int                a_maxLength, 
         final WFDataSource         a_dataSource) 
  {
    // Unpositioned form: the Edit model is created without a position.
    super(a_container, new Edit());
    initialize(an_editType, a_size, a_maxLength, a_dataSource);
  }
  








  WFEdit(IControlOrGroupContainer a_container,          final Type an_editType,
         final WFPosition         a_wfPosition,         final WFSize       a_size,
         final int                a_maxLength,          final WFDataSource   a_dataSource)
  {
    // Needs a non-null position, since getPosition() is called on it while the Edit is built.
    super(a_container, new Edit(a_wfPosition.getPosition()));
    initialize(an_editType, a_size, a_maxLength, a_dataSource);
  }

  
  



  /**
   * Type, size, length and data source come from the caller. Value, input, display, browse,
   * password, clock and field alignment are reset to defaults: no value, read-write, visible, no
   * browse button, not a password, no clock and no alignment.
   */
  private void initialize(           final Type an_editType, final WFSize   a_size, 
                                     final int  a_maxLength, final WFDataSource a_dataSource)
  {
    setType(an_editType);
    setSize(a_size);
    setMaxLength(a_maxLength);
    setWFDataSource(a_dataSource);
    setValue(null);
    setInputMode(InputMode.READ_WRITE);
    setDisplayMode(DisplayMode.VISIBLE);
    setBrowseMode(BrowseMode.NOBROWSE);
    setPasswordType(PasswordMode.NOPASSWORD);
    setClock(WFClockType.NO);

    this.setFieldAlignment(WFFieldAlignment.NONE);
  }





  public void setValue(String value)
  {
    ((Edit)getControlOrGroup()).setValue(value);
  }






  public void setType(Type a_type)
  {
    // The Edit stores only the type's string, so the enum is also kept here for getType(); a null
    // type throws from toString().
    m_type = a_type;
    ((Edit)getControlOrGroup()).setControlType( a_type.toString());
  }





  public Type getType()
  {
    return m_type;
  }






  public void setInputMode(InputMode an_inputMode)
  {
    // Any mode other than READ_ONLY, for example READ_WRITE, sets read-only to false; a null mode
    // throws a NullPointerException.
    if (an_inputMode.equals(WFEdit.InputMode.READ_ONLY))
    {
      ((Edit)getControlOrGroup()).setReadOnly(true);
    }
    else
    {
      ((Edit)getControlOrGroup()).setReadOnly(false);
    }
   
  }





  public void setDisplayMode(DisplayMode a_displayMode)
  {
    // Only HIDDEN hides the field; VISIBLE and any other value show it.
    if (a_displayMode.equals(DisplayMode.HIDDEN))
    {
      ((Edit)getControlOrGroup()).setHidden(true);
    }
    else
    {
      ((Edit)getControlOrGroup()).setHidden(false);
    }
  }







  public void setBrowseMode(BrowseMode a_browseMode)
  {
    // Only BROWSE shows the browse button.
    if (a_browseMode.equals(BrowseMode.BROWSE))
    {
      ((Edit)getControlOrGroup()).setShowBrowseButton(true);
    }
    else
    {
      ((Edit)getControlOrGroup()).setShowBrowseButton(false);
    }
    
  }




  public void setPasswordType(WFEdit.PasswordMode a_passwordType)
  {
    // Only PASSWORD masks the field.
    if (a_passwordType.equals(WFEdit.PasswordMode.PASSWORD))
    {
      ((Edit)getControlOrGroup()).setShowAsPassword(true);
    }
    else
    {
      ((Edit)getControlOrGroup()).setShowAsPassword(false);
    }   
    
  }




  public void setMaxLength(int a_maxLength)
  {
    ((Edit)getControlOrGroup()).setMaxLength(a_maxLength);
  }





  public void setClock(WFEdit.WFClockType a_format)
  {
    ((Edit)getControlOrGroup()).setClock((ClockType)ClockType.info.value(a_format.toString()));
   }





  public void setLongTimeFormat(boolean a_longTimeFormat)
  {
    ((Edit)getControlOrGroup()).setLongTimeFormat(a_longTimeFormat);
  }
  
  
  
  
  /**
   * The alignment is converted by getFOMFieldAlignment from the base class before it reaches the
   * Edit.
   */
  public void setFieldAlignment( WFFieldAlignment a_fieldAlignment )
  {
    ((Edit)getControlOrGroup()).setFieldAlignment(getFOMFieldAlignment(a_fieldAlignment));
  }


  public void setRightAligned( boolean rightAligned )
  {
    ((Edit)getControlOrGroup()).setRightAligned( rightAligned );
  }
  
  

  public void setInitialHidden( boolean initialHidden )
  {
    ((Edit)getControlOrGroup()).setInitialHidden( initialHidden );
  }



  public void setNumeric( boolean isNumeric )
  {
    ((Edit)getControlOrGroup()).setNumeric( isNumeric );
  }
 
  
  
  /**
   * Takes a boxed Boolean, so null is passed through to the Edit unchanged.
   */
  public void setShowAsLabel(Boolean a_asLabel)
  {
	  ((Edit)getControlOrGroup()).setShowAsLabel(a_asLabel);
  }
  
  public String getLabel()
  {
	  String result = null;
	  // Returns null rather than throwing when no model is attached.
	  if (getControlOrGroup()!=null)
		  result = getControlOrGroup().getLabel();
	  return result;
  }

  public void setLabel(String a_label, String a_labelPosition)
  {
	  // The label is set through the generic ControlOrGroup, but the position needs the Control
	  // cast.
	  getControlOrGroup().setLabel(a_label);
	  ((Control)getControlOrGroup()).setLabelPosition(a_labelPosition);
  }
  
  public void resetLabel()
  {
	  // Clears the label by storing null in the model.
	  getControlOrGroup().setLabel( null );
  }
}
