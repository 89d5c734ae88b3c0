/*
 * An enumerated type whose values are looked up through info under the prefix "ttadv.styp". UPDATE
 * is the one constant declared here, and the private constructor keeps other code from creating
 * more values.
 */
package com.calravio.erp.server.formgen.baanerp;

//==============================================================
// Class: SessionType
//--------------------------------------------------------------
// The type of a session, read as "ttadv.styp.<name>"
//--------------------------------------------------------------
class SessionType extends BaanEnumeratedType
{
	static final SessionType UPDATE		= new SessionType ("update");

	static final BaanInfo info = new BaanInfo (SessionType.class, "ttadv.styp");

	private SessionType (String a_constantName)
	{
		super (a_constantName);
	}
}
