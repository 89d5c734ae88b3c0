/*
 * Describes a button in the compiled form. Its labels, action ID and standard-command flag live in
 * a private CommandHandler created for this widget, and the matching accessors forward to it. The
 * widget itself keeps only the bound object name, an alternative number that starts at 0, and a
 * flag for showing the button on the synchronized menu bar.
 */
package com.calravio.webtop.server.fom.compiler.widget;

public class ButtonWidget extends BaseWidget implements ICommandHandler {

	/**
	 * Owns the label and action state; every label and action accessor below forwards to this
	 * handler.
	 */
	private final CommandHandler m_handler = new CommandHandler(this);

	private String m_bindObject;

	private int m_alternativeNumber = 0;

	private boolean m_showOnSynchronizedmenuBar;

	public ButtonWidget() {
	}

	/**
	 * Sets the labels first, then the action ID, both on the handler.
	 */
	public ButtonWidget(String[] a_labelSet, String a_actionID) {
		setLabels(a_labelSet);
		setActionID(a_actionID);
	}

	public String getActionID() {
		return m_handler.getActionID();
	}

	public boolean isStandardCommand() {
		return m_handler.isStandardCommand();
	}

	public void setLabels(String[] a_labelSet) {
		m_handler.setLabels(a_labelSet);
	}

	public String[] getLabels() {
		return m_handler.getLabels();
	}

	public void setActionID(String a_actionID) {
		m_handler.setActionID(a_actionID);
	}

	public String getShortcutKey() {
		// Buttons have no shortcut key, so this is always null.
		return null;
	}

	public String getBindObject() {
		return m_bindObject;
	}

	public final void setBindObject(String bindObject) {
		m_bindObject = bindObject;
	}

	public boolean hasBindObject() {
		// Null means no bound object has been set.
		return m_bindObject != null;
	}

	public void setAlternativeNumber(int number) {
		m_alternativeNumber = number;
	}

	public int getAlternativeNumber() {
		return m_alternativeNumber;
	}

	/**
	 * Returns the flag set by setShowOnSynchronizedMenuBar; false until that is called.
	 */
	public boolean showButtonInDetails() {
		return m_showOnSynchronizedmenuBar;
	}

	public void setShowOnSynchronizedMenuBar(boolean a_showOnSynchronizedmenuBar) {
		this.m_showOnSynchronizedmenuBar = a_showOnSynchronizedmenuBar;
	}
}
