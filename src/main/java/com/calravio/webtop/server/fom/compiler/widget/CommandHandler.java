package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.util.EnumeratedType;

/**
 * Class          :	CommandHandler
 * 
 * Description    : This class holds the command settings of an element
 * that	can handle commands: action ID, labels and button mode.
 */

public class CommandHandler
{
	/**
	 * The action Id of the handler.
	 */
	private String m_actionID = null;

	/**
	 * The set of labels for the action.
	 */
	private String[] m_labelSet = new String[0];
	/**
	 * A new handler shows no button until a mode is set.
	 */
	private ButtonMode m_buttonMode = ButtonMode.NO_BUTTON;
	private boolean m_isAlwaysShowAsButton = false;

	/**
	 * Type-safe constant class: only the three instances below exist, because the constructor is
	 * private.
	 */
	public static class ButtonMode extends EnumeratedType
	{
		public static final ButtonMode NO_BUTTON = new ButtonMode("no_button");
		public static final ButtonMode BUTTON = new ButtonMode("button");
		public static final ButtonMode DEFAULT_BUTTON = new ButtonMode("default_button");

		public static final Info info = new Info(ButtonMode.class);

		private ButtonMode(String a_constantName)
		{
			super(a_constantName);
		}
	}

	/**
	 * The wrapped handler is final and cannot be replaced after construction.
	 */
	public CommandHandler(ICommandHandler a_handler)
	{
		m_handler = a_handler;
	}

	/**
	 * Function : setActionID Description : Sets the action ID.
	 * 
	 * @param a_actionID
	 *            The action ID of the element.
	 */
	public void setActionID(String a_actionID)
	{
		m_actionID = a_actionID;
	}

	/**
	 * Function : getActionID Description : Gets the action ID of the element.
	 * 
	 * @return the action ID of the element.
	 */
	public String getActionID()
	{
		return m_actionID;
	}

	/**
	 * Function : setLabels Description : Sets the action Labels.
	 * 
	 * @param a_actionLabelSet
	 *            Array that contains the labels of the action.
	 */
	public void setLabels(String[] a_actionLabelSet)
	{
		// The array is kept by reference, and null is accepted; hasLabels treats null as no
		// labels.
		m_labelSet = a_actionLabelSet;
	}

	/**
	 * Gets the list of action labels.
	 * 
	 * @return the list of action labels.
	 */
	public String[] getLabels()
	{
		return m_labelSet;
	}

	/**
	 * Returns true if this handler has at least one label.
	 * 
	 * @return true if there are labels.
	 */
	public boolean hasLabels()
	{
		return m_labelSet != null && m_labelSet.length > 0;
	}

	/**
	 * Checks whether the command is a command outside of the form.
	 * 
	 * @return True if command is outside of the form.
	 */
	public boolean isStandardCommand()
	{
		// Reads the action ID of the wrapped handler, not the one set on this object. A null
		// handler or a null ID throws NullPointerException. Only IDs starting with "form:" count
		// as form commands.
		return !m_handler.getActionID().startsWith("form:");
	}

	public void setButtonMode(ButtonMode a_buttonMode)
	{
		m_buttonMode = a_buttonMode;
	}

	public ButtonMode getButtonMode()
	{
		return m_buttonMode;
	}

	public boolean isAlwaysShowAsButton()
	{
		return m_isAlwaysShowAsButton;
	}

	public void setAlwaysShowAsButton(boolean alwaysShowAsButton)
	{
		this.m_isAlwaysShowAsButton = alwaysShowAsButton;
	}

	private final ICommandHandler m_handler;
}
