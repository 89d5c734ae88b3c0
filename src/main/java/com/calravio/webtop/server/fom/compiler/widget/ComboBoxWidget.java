package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;

/**
 * Class          :	ComboBoxWidget
 * 
 * Description    : This class represents a combo box Widget.	This Widget is
 * Database	aware.
 */
public class ComboBoxWidget extends SimpleDataWidget
{
	/**
	 * Constructor
	 */
	public ComboBoxWidget()
	{
		super();
	}

	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitComboBox(this);
	}

	/**
	 * Read-only combo boxes compile as SHOW and all others as EDIT; final, so subclasses cannot
	 * change this.
	 */
	public final WidgetType getType()
	{
		if(getReadOnly())
		{
			return WidgetType.SHOW;
		}
		else
		{
			return WidgetType.EDIT;
		}
	}

	/**
	 * Restricts the values of the combo box. The values are restricted to
	 * values in the combo box choices.
	 * @return true - will restrict the values of the combo box, false does not
	 *         restrict the values.
	 */
	public boolean restrictValues()
	{
		// Always false here, so values outside the choices are accepted.
		return false;
	}
}
