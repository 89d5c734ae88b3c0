package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Class          :	CheckBoxWidget
 *
 * Description    : This class represents a check box Widget.	This Widget is Database aware.
 */
public class CheckBoxWidget extends SimpleDataWidget
{
	/**
	 * Whether this checkbox acts as a label.
	 */
  private boolean m_asLabel;
	/**
	 * The database value checked state.
	 */
	private String m_checkedValue;

	/**
	 * The database value non-checked state.
	 */
	private String m_uncheckedValue;

	/**
	 * The description displayed for the checked state.
	 */
	private String m_checkedValueDescription;

	/**
	 * The description displayed for the non-checked state.
	 */
	private String m_uncheckedValueDescription;

	/**
	 * Constructor
	 */
	public CheckBoxWidget()
	{
		super();
	}

	public CheckBoxWidget(
		String a_label,
		String a_checkedValue,
		String a_checkedDescription,
		String a_uncheckedValue,
		String a_uncheckedDescription)
	{
	  // The parent constructor runs first, so the label and values set next are not reset by it.
	  super();	
		setLabel(a_label);
		// All four values are set together, so the checked and unchecked values and descriptions
		// are never half-updated.
		setValues(a_checkedValue, a_checkedDescription, a_uncheckedValue, a_uncheckedDescription);
	}

	/**
	 * Double dispatch: the visitor gets the concrete check box type and needs no cast.
	 */
	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitCheckBox(this);
	};

	/**
	 * Function     	: setValues
	 * Description		: Sets the checkbox values.
	 * @param			a_checkedValue - The database value of the checked state.
	 * @param			a_checkedDescription - The description to use for the checked state.
	 * @param			a_uncheckedValue - The database value of the unchecked state.
	 * @param			a_uncheckedDescription - The description to use for the unchecked state.
	 */
	public void setValues(
		String a_checkedValue,
		String a_checkedDescription,
		String a_uncheckedValue,
		String a_uncheckedDescription)
	{
		// Values are stored as given; null and equal checked/unchecked values are not rejected.
		m_checkedValue = a_checkedValue;
		m_checkedValueDescription = a_checkedDescription;
		m_uncheckedValue = a_uncheckedValue;
		m_uncheckedValueDescription = a_uncheckedDescription;
	}

	/**
	 * Function     	: getCheckedValue
	 * Description		: Gets the database value of the checked state.
	 * @return 			Database value of the checked state.
	 */
	public String getCheckedValue()
	{
		return m_checkedValue;
	}

	/**
	 * Function     	: getUncheckedValue
	 * Description		: Gets the database value for the unchecked state.
	 * @return 			Database value of the unchecked state.
	 */
	public String getUncheckedValue()
	{
		return m_uncheckedValue;
	}

	/**
	 * Function     	: getCheckedValueDescription
	 * Description		: Gets the description to display for the checked state.
	 * @return 			Description to display for the checked state.
	 */
	public String getCheckedValueDescription()
	{
		return m_checkedValueDescription;
	}

	/**
	 * Function     	: getUncheckedValueDescription
	 * Description		: Gets the description to display for the non-checked state.
	 * @return 			Description to display for the non-checked state.
	 */
	public String getUncheckedValueDescription()
	{
		return m_uncheckedValueDescription;
	}

  public final boolean isAsLabel()
  {
    return m_asLabel;
  }

  /**
   * Final, so subclasses cannot change how the label flag is stored.
   */
  public final void setAsLabel(boolean a_asLabel)
  {
    m_asLabel = a_asLabel;
  }
}
