/*
 * Reads a form's default button from its form-spec XML once, in the constructor, and exposes the
 * resulting type, action and id through getters. The header's DEFAULT_BUTTON value picks the case.
 * Zero leaves the button undefined. A negative value is looked up as a form command by its
 * absolute id, first in the common form commands under the parent node and then under
 * CHILDREN/FORM_COMMANDS. A positive value takes the header's CMD attribute as a standard command.
 * The private setters enforce the type range and a non-null action.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//==============================================================
// Class: DefaultButtonInfo
//--------------------------------------------------------------
// Default button of a form, read from the form header
//--------------------------------------------------------------
class DefaultButtonInfo
{
	private static final String ID_TAG = "ID";
	private static final String FIELDS_TAG = "FIELDS";
	private static final String HEADER_TAG = "HEADER";
	private static final String COMMON_FORM_COMMANDS_TAG = "COMMON_FORM_COMMANDS";
	private static final String CHILDREN_TAG = "CHILDREN";
	private static final String FORM_COMMANDS_TAG = "FORM_COMMANDS";
	private static final String[] CHILDREN_FORM_COMMANDS_PATH = { CHILDREN_TAG, FORM_COMMANDS_TAG };
	/**
	 * Prepended to the business object name of a matched form command, giving actions of the form
	 * form:<name>.
	 */
	private static final String COMMAND_PREFIX = "form:";
	private static final String SESSION_FUNCTION_BUSINESSOBJECT_TAG = "SESSION_FUNCTION_BUSINESSOBJECT";
	private static final String CMD_ATTR = "CMD";
	private static final String DEFAULT_BUTTON_TAG = "DEFAULT_BUTTON";
	private static final String FILE_CONTINUE = "file.continue";

	/**
	 * Values for m_actionType; UNDEFINED remains when no default button is found or the command is
	 * rejected.
	 */
	static final int UNDEFINED = 0;
	static final int STANDARD = 1;
	static final int FORM = 2;

	private int m_actionType = UNDEFINED;
	/**
	 * Empty rather than null, so getDefaultButtonAction returns a usable string when no button is
	 * set.
	 */
	private String m_action = "";
	private int m_value;

	//--------------------------------------
	// Constructor
	//--------------------------------------
	DefaultButtonInfo(Element a_formSpecElement)
	{
		Element headerElement;

		headerElement = ( Element ) Util.getChildNode (a_formSpecElement, HEADER_TAG);
		// A non-numeric value makes parseInt throw NumberFormatException out of the constructor.
		m_value = Integer.parseInt (Util.getDataValueOf (headerElement, DEFAULT_BUTTON_TAG));

		// 0 is "None", strictly speaking
		if (m_value != 0)
		{
			if (m_value < 0)
			{
				// Common form commands sit under the parent of the form spec and are searched
				// before the form's own commands.
				Element commonFormCommands = ( Element ) Util.getChildNode (a_formSpecElement.getParentNode(), COMMON_FORM_COMMANDS_TAG);
				Element formCommandElement = null;
				if (commonFormCommands != null)
				{
					formCommandElement = this.getFormCommandIn (commonFormCommands, m_value);
				}
				if (formCommandElement == null)
				{
					// Searched only when the common commands have no match, e.g. DEFAULT_BUTTON -3
					// with no common command of ID 3.
					Element formCommands = ( Element ) Util.descendTag (a_formSpecElement, CHILDREN_FORM_COMMANDS_PATH);

					if (formCommands != null)
					{
						formCommandElement = this.getFormCommandIn (formCommands, m_value);
					}
				}
				// If neither list holds a matching command, the type stays UNDEFINED and the
				// action stays empty.
				if (formCommandElement != null)
				{
					this.setDefaultButtonType (FORM);
					String name = Util.getDataValueOf (formCommandElement, SESSION_FUNCTION_BUSINESSOBJECT_TAG);
					this.setDefaultButtonAction (COMMAND_PREFIX + name);
				}
			}
			else
			{
				String defaultButtonAction = Util.getAttrValueOf (headerElement, DEFAULT_BUTTON_TAG, CMD_ATTR);
				// A file.continue command, or one containing '?', is not taken as the default
				// button, so the type stays UNDEFINED.
				if (!defaultButtonAction.equals (FILE_CONTINUE) && defaultButtonAction.indexOf ('?') == -1)
				{
					this.setDefaultButtonType (STANDARD);
					this.setDefaultButtonAction (defaultButtonAction);
				}
			}
		}
	}

	//--------------------------------------
	// Get the default button type
	//--------------------------------------
	final int getDefaultButtonType()
	{
		return m_actionType;
	}

	//--------------------------------------
	// Get the default button action
	//--------------------------------------
	final String getDefaultButtonAction()
	{
		return m_action;
	}

	//--------------------------------------
	// Set the default button type
	//--------------------------------------
	private void setDefaultButtonType(int a_type)
	{
		// Together these two checks allow only STANDARD or FORM; UNDEFINED is only the initial
		// value and cannot be set here.
		Contract.require (!Contract.isOff() && a_type < STANDARD ? "Default Button Type out of range" : null);
		Contract.require (!Contract.isOff() && a_type > FORM ? "Default Button Type out of range" : null);

		m_actionType = a_type;
	}

	//--------------------------------------
	// Set the default button action
	//--------------------------------------
	private void setDefaultButtonAction (String a_action)
	{
		Contract.require (!Contract.isOff() && (a_action == null) ? "Default Button Name not present" : null);

		m_action = a_action;
	}

	//--------------------------------------
	// Get the FORM command element instance
	// from a_commandsElement (either COMMON_FORM_COMMANDS
	// or CHILDREN/FORM_COMMANDS) with id == a_id
	//--------------------------------------
	private Element getFormCommandIn (Element a_commandsElement, int a_id)
	{
		Element result = null;
		int id;
		NodeList commandList = a_commandsElement.getElementsByTagName (FIELDS_TAG);

		if (commandList != null)
		{
			int length = commandList.getLength();

			for (int i = 0; i < length; i++)
			{
				Element aCommandElement = ( Element ) commandList.item (i);
				id = Integer.parseInt (Util.getDataValueOf (aCommandElement, ID_TAG));
				// Compares against the absolute value because the caller passes the negative
				// header value, e.g. -3 matches ID 3. The loop does not stop at a match, so with
				// duplicate IDs the last matching element wins.
				if (Math.abs (a_id) == id)
				{
					result = aCommandElement;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the magnitude of the header value, e.g. 3 for DEFAULT_BUTTON -3, and 0 when there is
	 * no default button.
	 */
	int getId()
	{
		return java.lang.Math.abs (m_value);
	}
}
