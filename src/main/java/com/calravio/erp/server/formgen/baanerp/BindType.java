package com.calravio.erp.server.formgen.baanerp;

//==============================================================
// Class: BindType
//--------------------------------------------------------------
// Enumerated type subclass for creating Baan BindType
// objects. Derives from BaanEnumeratedType which derives
// from EnumeratedType. Provides its own BaanInfo class to
// deal with Baan's naming of values.
//--------------------------------------------------------------
class BindType extends BaanEnumeratedType
{
	//------------------------------------
	// enumerated constants
	//------------------------------------
	static final BindType	FORM			= new BindType ("form");
	static final BindType	GROUP			= new BindType ("group");
	static final BindType	FIELD			= new BindType ("field");
	static final BindType	PRINT			= new BindType ("print");
	static final BindType	PRINT_GROUP		= new BindType ("print group");

	/**
	 * Values from the model arrive as "ttadv.btyp.<name>"; baanValue strips this prefix before
	 * lookup, so the constant names above need no leading "_".
	 */
	static final BaanInfo info = new BaanInfo (BindType.class, "ttadv.btyp");

	//------------------------------------
	// Superclass constructor declaration
	//------------------------------------
	private BindType (String a_constantName)
	{
		super (a_constantName);
	}
}
