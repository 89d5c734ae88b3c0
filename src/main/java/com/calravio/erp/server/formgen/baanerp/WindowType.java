/*
 * Defines the fixed set of session window types as shared constants, each made through the private
 * constructor from its constant name, so no other instances can be created outside this class.
 */
package com.calravio.erp.server.formgen.baanerp;

//==============================================================
// Class: WindowType
//--------------------------------------------------------------
// The window type of the session a command starts, read as
// "ttadv.wtyp.<name>"
//--------------------------------------------------------------
class WindowType extends BaanEnumeratedType
{
	static final WindowType MODAL_DIALOG	= new WindowType ("modal_dialog");
	static final WindowType MMT				= new WindowType ("mmt");
	static final WindowType MODELESS		= new WindowType ("modeless");
	static final WindowType MODAL_CHILD		= new WindowType ("modal_child");
	static final WindowType LIST_WINDOW		= new WindowType ("list_window");
	static final WindowType SYNCHRONIZED	= new WindowType ("synchronized");

	/**
	 * Ties this class to the prefix "ttadv.wtyp", which comes before the constant name in a value
	 * such as "ttadv.wtyp.modal_dialog".
	 */
	static final BaanInfo info = new BaanInfo (WindowType.class, "ttadv.wtyp");

	private WindowType (String a_constantName)
	{
		super (a_constantName);
	}
}
