package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.LabelSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//==============================================================
// Class: CommandInfo
//--------------------------------------------------------------
// One form command (a FIELDS element of FORM_COMMANDS or
// COMMON_FORM_COMMANDS): its id, the session, function or
// business object it starts, what it is bound to, the window
// type of what it starts, whether it is a button, its labels
//--------------------------------------------------------------
class CommandInfo extends InfoObject
{
	private static final String ID_TAG = "ID";
	private static final String SESSION_FUNCTION_BUSINESSOBJECT_TAG = "SESSION_FUNCTION_BUSINESSOBJECT";
	private static final String BIND_TYPE_TAG = "BIND_TYPE";
	private static final String BIND_OBJECT_TAG = "BIND_OBJECT";
	private static final String WINDOW_TYPE_TAG = "WINDOW_TYPE";
	private static final String SHOW_AS_BUTTON_TAG = "SHOW_AS_BUTTON";
	private static final String LABEL_TAG = "LABEL";
	// Form commands are exposed as "form:" plus what they start, as DefaultButtonInfo names them
	private static final String COMMAND_PREFIX = "form:";

	private int m_id;
	private String m_name;
	private BindType m_bindType;
	private String m_bindObject;
	private WindowType m_windowType;
	private boolean m_showAsButton;
	private boolean m_defaultButton;
	private final LabelSet m_labelSet = new LabelSet();

	//--------------------------------------
	// Constructor
	//--------------------------------------
	CommandInfo (SessionDefinition a_sessDef)
	{
		setSessDefReference (a_sessDef);
	}

	//--------------------------------------
	// Read one command info instance
	//--------------------------------------
	void readOneCommandInfo (Node a_node)
	{
		Element command = (Element) a_node;
		// ID is required: a missing or non-numeric ID throws NumberFormatException.
		m_id = Integer.parseInt (Util.getDataValueOf (command, ID_TAG));
		// May be null, and then getAction gives "form:null" and getLabels gives {null}.
		m_name = Util.getDataValueOf (command, SESSION_FUNCTION_BUSINESSOBJECT_TAG);
		String bindType = Util.getDataValueOf (command, BIND_TYPE_TAG);
		// Without BIND_TYPE the command is bound to the form.
		m_bindType = bindType == null ? BindType.FORM : (BindType) BindType.info.baanValue (bindType);
		m_bindObject = Util.getDataValueOf (command, BIND_OBJECT_TAG);
		String windowType = Util.getDataValueOf (command, WINDOW_TYPE_TAG);
		// Stays null when the dump gives no WINDOW_TYPE.
		m_windowType = windowType == null ? null : (WindowType) WindowType.info.baanValue (windowType);
		m_showAsButton = Util.getERPEngineBoolean (command, SHOW_AS_BUTTON_TAG);
		Util.readLabelsInto (m_labelSet, Util.getChildNode (command, LABEL_TAG));
	}

	final int getId()
	{
		return m_id;
	}

	final BindType getBindType()
	{
		return m_bindType;
	}

	final String getBindObject()
	{
		return m_bindObject;
	}

	final WindowType getWindowType()
	{
		return m_windowType;
	}

	final boolean showAsButton()
	{
		return m_showAsButton;
	}

	//--------------------------------------
	// Whether the command is a button in the current context
	//--------------------------------------
	boolean showAsButtonConditional()
	{
		return showAsButton();
	}

	final void setDefaultButton (boolean a_defaultButton)
	{
		m_defaultButton = a_defaultButton;
	}

	//--------------------------------------
	// The action id: "form:" and what the command starts
	//--------------------------------------
	final String getAction()
	{
		// For example, a command starting "abc" gives the action "form:abc".
		return COMMAND_PREFIX + m_name;
	}

	//--------------------------------------
	// The labels, or what the command starts when it has none
	//--------------------------------------
	final String[] getLabels()
	{
		// Without labels, the name of what the command starts is its only label.
		return m_labelSet.hasLabels() ? m_labelSet.getLabels() : new String[] {m_name};
	}
}
