/*
 * Reads a field's DOMAIN element once, in the constructor, into the domain type, display and input
 * lengths, date and time settings, and the enumeration constants with their labels in document
 * order. The constructor throws FormParseException when the element is missing or its DOMAIN_TYPE
 * is absent or unmatched. Afterwards, the setters can replace the display length, input length and
 * display format with values taken from the field element. The getters then hand these settings to
 * the form generator.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.AMPMFormatType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//==============================================================
// Class: BaanDomainInfo
//--------------------------------------------------------------
// The ERP domain of a field, read from its DOMAIN element: type,
// display and input lengths, the date and time parts of date
// domains and the constants of enumerated domains
//--------------------------------------------------------------
class BaanDomainInfo
{
	private static final String ID_ATTR = "ID";
	private static final String VALUE_ATTR = "VALUE";
	private static final String DOMAIN_TYPE_TAG = "DOMAIN_TYPE";
	private static final String DISPLAY_LENGTH_DIGITS_TAG = "DISPLAY_LENGTH_DIGITS";
	private static final String INPUT_LENGTH_DIGITS_TAG = "INPUT_LENGTH_DIGITS";
	private static final String DATE_DISPLAY_TAG = "DATE_DISPLAY";
	private static final String TIME_DISPLAY_TAG = "TIME_DISPLAY";
	private static final String TIME_FIRST_TAG = "TIME_FIRST";
	private static final String DATE_LENGTH_TAG = "DATE_LENGTH";
	private static final String TIME_LENGTH_TAG = "TIME_LENGTH";
	private static final String AMPM_FORMAT_TAG = "AMPM_FORMAT";
	private static final String LONG_TIME_FORMAT_TAG = "LONG_TIME_FORMAT";
	private static final String ENUM_VALUE_TAG = "ENUM_VALUE";
	private static final String LABEL_TAG = "LABEL";
	private static final String DESCRIPTION_CONTEXT = "description";

	// Type of the domain
	DomainType _domainType;

	private final String m_domainName;
	private int m_displayLength;
	private int m_maxInputLength;
	private String m_displayFormat;
	private final boolean m_dateDisplay;
	private final boolean m_timeDisplay;
	private final boolean m_timeFirst;
	private final int m_dateLength;
	private final int m_timeLength;
	private final AMPMFormatType m_ampmFormat;
	private final boolean m_longTimeFormat;
	// enumeration constants and their descriptions, in the order of the domain
	private final Map<Integer, String> m_enumValues = new LinkedHashMap<Integer, String>();

	//--------------------------------------
	// Constructor
	//--------------------------------------
	BaanDomainInfo (Element a_domainElement) throws FormParseException
	{
		if (a_domainElement == null)
		{
			throw new FormParseException ("BaanERP field should have a DOMAIN tag");
		}
		m_domainName = a_domainElement.getAttribute (ID_ATTR);
		String domainType = Util.getDataValueOf (a_domainElement, DOMAIN_TYPE_TAG);
		// A missing DOMAIN_TYPE skips the lookup and leaves the type null, so the check below
		// throws with the domain name.
		_domainType = domainType == null ? null : (DomainType) DomainType.info.baanValue (domainType);
		if (_domainType == null)
		{
			throw new FormParseException ("Domain " + m_domainName + " has no known DOMAIN_TYPE");
		}
		m_displayLength = intValue (a_domainElement, DISPLAY_LENGTH_DIGITS_TAG, 0);
		// The input length falls back to the display length, so it must be read after it;
		// DISPLAY_LENGTH_DIGITS 10 with no INPUT_LENGTH_DIGITS gives 10.
		m_maxInputLength = intValue (a_domainElement, INPUT_LENGTH_DIGITS_TAG, m_displayLength);

		// Every DT_DATE domain shows a date whatever DATE_DISPLAY says; the time part is shown
		// only for DT_UTCDATE domains that also set TIME_DISPLAY.
		m_dateDisplay = DomainType.DT_DATE.equals (_domainType) || Util.getERPEngineBoolean (a_domainElement, DATE_DISPLAY_TAG);
		m_timeDisplay = DomainType.DT_UTCDATE.equals (_domainType) && Util.getERPEngineBoolean (a_domainElement, TIME_DISPLAY_TAG);
		m_timeFirst = Util.getERPEngineBoolean (a_domainElement, TIME_FIRST_TAG);
		// The date length also falls back to the display length, while the time length falls back
		// to 0.
		m_dateLength = intValue (a_domainElement, DATE_LENGTH_TAG, m_displayLength);
		m_timeLength = intValue (a_domainElement, TIME_LENGTH_TAG, 0);
		String ampmFormat = Util.getDataValueOf (a_domainElement, AMPM_FORMAT_TAG);
		// A missing AMPM_FORMAT means NO; any other text is upper-cased and must name an
		// AMPMFormatType constant, else valueOf throws IllegalArgumentException.
		m_ampmFormat = ampmFormat == null ? AMPMFormatType.NO : AMPMFormatType.valueOf (ampmFormat.toUpperCase());
		m_longTimeFormat = Util.getERPEngineBoolean (a_domainElement, LONG_TIME_FORMAT_TAG);

		// The search covers all descendants of the DOMAIN element. A VALUE that is not an integer
		// throws NumberFormatException, and a repeated VALUE replaces the description but keeps
		// the place it first took.
		NodeList enumValues = a_domainElement.getElementsByTagName (ENUM_VALUE_TAG);
		for (int i = 0; i < enumValues.getLength(); i++)
		{
			Element enumValue = (Element) enumValues.item (i);
			m_enumValues.put (Integer.valueOf (enumValue.getAttribute (VALUE_ATTR)),
							  Util.readLabelWithContext (enumValue, LABEL_TAG, DESCRIPTION_CONTEXT));
		}
	}

	/**
	 * An absent tag yields the default; a present but non-numeric value throws
	 * NumberFormatException.
	 */
	private static int intValue (Element a_element, String a_tagName, int a_default)
	{
		String value = Util.getDataValueOf (a_element, a_tagName);
		return value == null ? a_default : Integer.parseInt (value);
	}

	final String getDomainName()
	{
		return m_domainName;
	}

	final int getDisplayLength()
	{
		return m_displayLength;
	}

	final void setDisplayLength (int a_displayLength)
	{
		m_displayLength = a_displayLength;
	}

	//--------------------------------------
	// Set the display length from the tag a_tagName of the field
	//--------------------------------------
	final void setDisplayLength (Element a_fieldElement, String a_tagName)
	{
		// Unlike the constructor, there is no default here: a missing tag makes parseInt fail with
		// NumberFormatException.
		m_displayLength = Integer.parseInt (Util.getDataValueOf (a_fieldElement, a_tagName));
	}

	final int getMaxInputLength()
	{
		return m_maxInputLength;
	}

	final void setMaxInputLength (int a_maxInputLength)
	{
		m_maxInputLength = a_maxInputLength;
	}

	final void setMaxInputLength (Element a_fieldElement, String a_tagName)
	{
		m_maxInputLength = Integer.parseInt (Util.getDataValueOf (a_fieldElement, a_tagName));
	}

	//--------------------------------------
	// Number of characters of a display format element, 0 without one
	//--------------------------------------
	final int getLengthOfDisplayFormat (Element a_displayFormatElement)
	{
		if (a_displayFormatElement == null || a_displayFormatElement.getFirstChild() == null)
		{
			return 0;
		}
		// Only the first child's text counts, trimmed; "  dd-mm-yy " gives 8.
		return a_displayFormatElement.getFirstChild().getNodeValue().trim().length();
	}

	//--------------------------------------
	// Take the field's display format, cut to a_length characters
	//--------------------------------------
	final void setDisplayFormat (Element a_displayFormatElement, int a_length)
	{
		// The element must have a first child. With "dd-mm-yyyy" and a_length 8 the format becomes
		// "dd-mm-yy", while a shorter format is kept whole.
		String format = a_displayFormatElement.getFirstChild().getNodeValue().trim();
		m_displayFormat = format.length() > a_length ? format.substring (0, a_length) : format;
	}

	final boolean hasDateDisplay()
	{
		return m_dateDisplay;
	}

	final boolean hasTimeDisplay()
	{
		return m_timeDisplay;
	}

	final boolean bothDateAndTime()
	{
		return m_dateDisplay && m_timeDisplay;
	}

	final boolean orderIsDateTime()
	{
		// Date comes before time unless the domain sets TIME_FIRST.
		return !m_timeFirst;
	}

	final int getDateLength()
	{
		return m_dateLength;
	}

	final int getTimeLength()
	{
		return m_timeLength;
	}

	final AMPMFormatType getAMPMFormat()
	{
		return m_ampmFormat;
	}

	final boolean hasLongTimeFormat()
	{
		return m_longTimeFormat;
	}

	final List<Integer> getEnumerationValues()
	{
		// This is a new list in domain order, so changing it leaves the domain's constants as they
		// are.
		return new ArrayList<Integer> (m_enumValues.keySet());
	}

	final String getEnumerationDescription (Integer a_value)
	{
		// It returns null for a value that is not a constant of this domain.
		return m_enumValues.get (a_value);
	}
}
