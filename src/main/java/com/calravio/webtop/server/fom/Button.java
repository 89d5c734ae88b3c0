/*
 * A command control named by an action id, with two accept overloads that hand it either to a
 * control-or-group visitor or to a button visitor.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

public class Button extends BaseCommand
{
	/**
	 * Package-private, so only code in this package can make a button without an action id.
	 */
	Button()
	{
	}
	
	public Button(String a_actionID)
	{
		super(a_actionID,true);
	}

	/**
	 * Constructor
	 * @param a_actionID
	 * @param a_position
	 */
	public Button(String a_actionID, Position a_position) {
		super(a_actionID,a_position);
	}

	public void accept(IControlOrGroupVisitor a_formVisitor)
	{
		a_formVisitor.visitButton(this);

	}

	/**
	 * overloaded to handle specific button attributes
	 * @param a_formVisitor
	 */
	public void accept(IButtonVisitor a_formVisitor)
	{
		a_formVisitor.visitButton(this);
	}
	

	/**
	 * For an action id of save this gives Button "save".
	 */
	public String toString()
	{
		return "Button \"" + getActionID() + "\"";
	}
}
