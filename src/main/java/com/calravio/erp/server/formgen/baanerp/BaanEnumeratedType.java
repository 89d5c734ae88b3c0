package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.EnumeratedType;

//==============================================================
// Class: BaanEnumeratedType
//--------------------------------------------------------------
// Class that extends com.calravio.webtop.util.EnumeratedType
// for Baan ERP
// Different from EnumeratedType in that it expects values that
// begin with a specific string. In this way, the keys for the
// enumerated constants need not begin with "_"
//--------------------------------------------------------------
class BaanEnumeratedType extends EnumeratedType
{
	//------------------------------------
	// Since all Baan values start with a specific string,
	// we need to organize our info a little differently
	// to make sure we index into it correctly
	//------------------------------------
	static class BaanInfo extends Info
	{
		private String m_domainName;

		BaanInfo (Class a_class, String a_domainName)
		{
			super (a_class);
			m_domainName = a_domainName;
		}

		final BaanEnumeratedType baanValue (String a_constantName)
		{
			// The check is skipped entirely when contracts are off; the message is only built when
			// the prefix is missing, so null means the requirement holds.
			Contract.require (!Contract.isOff() && !a_constantName.startsWith (m_domainName + ".") ? a_constantName + " should start with \"" + m_domainName + ".\"" : null);
			// Strips the domain name and the following dot, so "ttadv.btyp.form" with domain
			// "ttadv.btyp" looks up "form". A name shorter than the domain throws when contracts
			// are off.
			return (BaanEnumeratedType) value(a_constantName.substring (m_domainName.length() + 1));
		}
	}

	//------------------------------------
	// Superclass constructor declaration
	//------------------------------------
	BaanEnumeratedType (String a_valueName)
	{
		super (a_valueName);
	}
}
