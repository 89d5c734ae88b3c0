package com.calravio.erp.server.formgen.baanerp;

//==============================================================
// Class: DomainType
//--------------------------------------------------------------
// This class represents the domain of the UIField which can
// take on the following values
//	'no_data':			no data
//	'byte':				unsigned character
//	'integer':			signed 16 bit number
//	'long':				signed 32 bit number
//	'float':			single precision floating point
//	'double':			double precision floating point
//	'string':			variable length character array
//	'string.mb':		multi-byte variable length character array
//	'enumerated':		enumerated value
//	'date':				date
//	'text':				text
//	'utc_date':			UTC date
//	'set':				set
//--------------------------------------------------------------
class DomainType extends BaanEnumeratedType
{
	//------------------------------------
	// enumerated constants
	//------------------------------------
	static final DomainType DT_NODATA			= new DomainType("no_data");
	static final DomainType DT_UBYTE8			= new DomainType("byte");
	static final DomainType DT_INTEGER16		= new DomainType("integer");
	static final DomainType DT_LONG32			= new DomainType("long");
	static final DomainType DT_FLOAT32			= new DomainType("float");
	static final DomainType DT_DOUBLE64			= new DomainType("double");
	static final DomainType DT_STRING			= new DomainType("string");
	static final DomainType DT_STRING_MB		= new DomainType("string.mb");
	static final DomainType DT_ENUMERATED		= new DomainType("enumerated");
	static final DomainType DT_DATE				= new DomainType("date");
	static final DomainType DT_TEXT				= new DomainType("text");
	static final DomainType DT_UTCDATE			= new DomainType("utc_date");
	static final DomainType DT_SET				= new DomainType("set");

	/**
	 * Domain values arrive as "ttadv.type.<name>", e.g. "ttadv.type.string.mb" maps to
	 * DT_STRING_MB.
	 */
	static final BaanInfo info = new BaanInfo (DomainType.class, "ttadv.type");

	//------------------------------------
	// Superclass constructor declaration
	//------------------------------------
	DomainType (String a_constantName)
	{
		// Unlike the sibling types, this constructor is package-visible, so other classes in the
		// package can create DomainType instances.
		super (a_constantName);
	}
}
