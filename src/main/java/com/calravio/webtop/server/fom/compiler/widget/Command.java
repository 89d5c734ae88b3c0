/*
 * Represents a command node in a command tree, visited through ICommandTreeVisitor. Labels, action
 * ID, button mode and the standard-command flag are kept in a CommandHandler built for this
 * command; the accessors forward to it. The command itself stores the bound object, an optional
 * shortcut key, an alternative number that starts at 0, and a flag that starts false for always
 * showing it as a button.
 */
package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Represents a command. Some types of commands may be displayed as a button.
 */
public class Command extends CommandTree implements ICommandHandler {

	/**
	 * Owns labels, action ID and button mode; the accessors for these forward to this handler.
	 */
	private final CommandHandler m_handler = new CommandHandler(this);

	private String m_bindObject;

	private String m_shortcutKey;

	private int m_alternativeNumber = 0;

	private boolean m_AlwaysShowAsButton = false;

	public Command() {
	}

	/**
	 * Sets the labels before the action ID, both on the handler.
	 */
	public Command(String[] a_labelSet, String a_actionID) {
		setLabels(a_labelSet);
		setActionID(a_actionID);
	}

	/**
	 * Double dispatch: the visitor's visitCommand is called with this command.
	 */
	public void accept(ICommandTreeVisitor a_visitor) {
		a_visitor.visitCommand(this);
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

	public boolean hasLabels() {
		return m_handler.hasLabels();
	}

	public void setActionID(String a_actionID) {
		m_handler.setActionID(a_actionID);
	}

	public final void setButtonMode(CommandHandler.ButtonMode a_buttonMode) {
		m_handler.setButtonMode(a_buttonMode);
	}

	public final CommandHandler.ButtonMode getButtonMode() {
		return m_handler.getButtonMode();
	}

	public boolean showButtonInDialogOrBrowse() {
		// Any button mode other than NO_BUTTON means a button is shown in a dialog or browse view.
		return !m_handler.getButtonMode().equals(CommandHandler.ButtonMode.NO_BUTTON);
	}

	public String getBindObject() {
		return m_bindObject;
	}

	public final void setBindObject(String bindObject) {
		m_bindObject = bindObject;
	}

	public boolean hasBindObject() {
		// Null means the command is not bound to an object.
		return m_bindObject != null;
	}

	public String getShortcutKey() {
		return m_shortcutKey;
	}

	public final void setShortcutKey(String a_shortcutKey) {
		m_shortcutKey = a_shortcutKey;
	}

	/**
	 * Package-private and null-based: a command has a shortcut only after setShortcutKey was given
	 * a non-null key.
	 */
	final boolean hasShortcutKey() {
		return m_shortcutKey != null;
	}

	public boolean isAlwaysShowAsButton() {
		return m_AlwaysShowAsButton;
	}

	public void setAlwaysShowAsButton(boolean showAsButton) {
		m_AlwaysShowAsButton = showAsButton;
	}

	public void setAlternativeNumber(int number) {
		m_alternativeNumber = number;
	}

	public int getAlternativeNumber() {
		return m_alternativeNumber;
	}
}
