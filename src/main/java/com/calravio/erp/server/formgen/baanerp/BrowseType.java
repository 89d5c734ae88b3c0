package com.calravio.erp.server.formgen.baanerp;

//==============================================================
// Class: BrowseType
//--------------------------------------------------------------
// This class represents a Browse Type for a link in the model.
// BrowseTypes take on the following values
//	'none':			no browse possible
//	'session':		browse in the current session
//	'menu':			browse in a menu
//--------------------------------------------------------------
class BrowseType extends BaanEnumeratedType
{
	//------------------------------------
	// enumerated constants
	//------------------------------------
	static final BrowseType NONE			= new BrowseType("none");
	static final BrowseType SESSION			= new BrowseType("session");
	static final BrowseType MENU			= new BrowseType("menu");

	/**
	 * Incoming values are prefixed "ttadv.zoom."; baanValue removes it before matching "none",
	 * "session" or "menu".
	 */
	static final BaanInfo info = new BaanInfo (BrowseType.class, "ttadv.zoom");

	//------------------------------------
	// Superclass constructor declaration
	//------------------------------------
	private BrowseType (String a_constantName)
	{
		super (a_constantName);
	}
}
