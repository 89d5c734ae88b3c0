package com.calravio.erp.server.formgen.baanerp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//==============================================================
// Class: DisplayInfo
//--------------------------------------------------------------
// Domain information of a field, adjusted to the field's
// display settings
//--------------------------------------------------------------
class DisplayInfo extends BaanDomainInfo
{
	private static final String FIELD_NAME_TAG = "FIELD_NAME";
	private static final String DOMAIN_TAG = "DOMAIN";
	private static final String[] FIELD_NAME_DOMAIN_PATH = { FIELD_NAME_TAG, DOMAIN_TAG };
	private static final String LINK_INPUT_LENGTH_DIGITS_TAG = "LINK_INPUT_LENGTH_DIGITS";
	private static final String LINK_DISPLAY_LENGTH_DIGITS_TAG = "LINK_DISPLAY_LENGTH_DIGITS"; 
	private static final String DISPLAY_FORMAT_LINKED_TAG = "DISPLAY_FORMAT_LINKED";
	private static final String INPUT_LENGTH_DIGITS_TAG = "INPUT_LENGTH_DIGITS";
	private static final String DISPLAY_LENGTH_DIGITS_TAG = "DISPLAY_LENGTH_DIGITS";
	private static final String DISPLAY_FORMAT_TAG = "DISPLAY_FORMAT";

	//--------------------------------------
	// Constructor
	//--------------------------------------
	DisplayInfo (Element a_fieldElement) throws FormParseException
	{
		// Domain info is read from FIELD_NAME/DOMAIN of the field before any field-level
		// overrides.
		super ((Element) Util.descendTag (a_fieldElement, FIELD_NAME_DOMAIN_PATH));

		// These flags must be set before adjustToFieldDomainInfo, which reads all three;
		// setLinkMaxInputLengthToDomain also needs _domainType from the superclass constructor.
		this.setLinkDisplayLengthDigitsToDomain (a_fieldElement);
		this.setDisplayFormatLinkedToDomain (a_fieldElement);
		this.setLinkMaxInputLengthToDomain (a_fieldElement);

		this.adjustToFieldDomainInfo (a_fieldElement);
	}

	//--------------------------------------
	// Adjust formatting for UIField using domain information
	//--------------------------------------
	private void adjustToFieldDomainInfo (Element a_fieldElement) throws FormParseException
	{
		Element displayFormatElement;

		if (DomainType.DT_STRING.equals (_domainType) ||
			DomainType.DT_STRING_MB.equals (_domainType))
		{
			if (!this.hasLinkDisplayLengthDigitsToDomain())
			{
				// Just make sure display is displaying the right number of characters
				this.setDisplayLength (a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
			}
			if (!this.hasLinkMaxInputLengthToDomain())
			{
				// Just make sure display is accepting the right number of characters max
				this.setMaxInputLength (a_fieldElement, INPUT_LENGTH_DIGITS_TAG);
			}
		}
		else if ((DomainType.DT_ENUMERATED.equals (_domainType)) ||
				 (DomainType.DT_SET.equals (_domainType)))
		{
			if (!this.hasLinkDisplayLengthDigitsToDomain())
			{
				String displayLength = Util.getDataValueOf (a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
				if (displayLength != null)
				{
					int length = Integer.parseInt (displayLength);
					// Field length only narrows the domain's length: e.g. domain 20, field 12
					// gives 12; field 30 keeps 20. A domain length of 0 is always replaced.
					if ((this.getDisplayLength() == 0) || (this.getDisplayLength() > length))
					{
						this.setDisplayLength (length);
					}
				}
			}
		}
		else if ((DomainType.DT_DOUBLE64.equals (_domainType)) || (DomainType.DT_FLOAT32.equals (_domainType)))
		{
			if (!this.hasLinkDisplayLengthDigitsToDomain())
			{
				displayFormatElement = ( Element ) Util.getChildNode (a_fieldElement, DISPLAY_FORMAT_TAG);
				int length = getLengthOfDisplayFormat (displayFormatElement);
				// A usable display format length wins over the DISPLAY_LENGTH_DIGITS value.
				if (length > 0)
					this.setDisplayLength (length);
				else
					this.setDisplayLength (a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
			}
			// When the length is linked but the format is not, the format's length still overrides
			// the linked length if positive.
			if ((this.hasLinkDisplayLengthDigitsToDomain()) && (!this.hasDisplayFormatLinkedToDomain()))
			{
				displayFormatElement = ( Element ) Util.getChildNode (a_fieldElement, DISPLAY_FORMAT_TAG);
				int length = getLengthOfDisplayFormat (displayFormatElement);
				if (length > 0)
				{
					this.setDisplayLength (length);
				}
			}
			if (!this.hasLinkMaxInputLengthToDomain())
			{
				// Max input follows display length for float and double, so it must come after the
				// display length is settled above.
				this.setMaxInputLength (this.getDisplayLength());
			}
		}
		else if ((DomainType.DT_UBYTE8.equals (_domainType)) || (DomainType.DT_INTEGER16.equals (_domainType)) ||
				 (DomainType.DT_LONG32.equals (_domainType)) || (DomainType.DT_TEXT.equals (_domainType)))
		{
			if ((!hasLinkDisplayLengthDigitsToDomain() || (!this.hasDisplayFormatLinkedToDomain())))
			{
				this.setDisplayLength (a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
			}
		}
		else if ((DomainType.DT_DATE.equals (_domainType)) || (DomainType.DT_UTCDATE.equals (_domainType)))
		{
			// Only a custom format specifier needs handling; its content is not interpreted,
			// the specified display length is taken as the number of characters to display
			if (!this.hasDisplayFormatLinkedToDomain())
			{
				displayFormatElement = ( Element ) Util.getChildNode (a_fieldElement, DISPLAY_FORMAT_TAG);
				// A date field whose format is not linked must carry its own format specifier,
				// otherwise parsing fails.
				if (!displayFormatElement.hasChildNodes())
				{
					throw new FormParseException("ModelItemType: " + this.getDomainName() + 
												 " has been set to use a custom-defined format specifier, but no format specifier is present." + 
												 " Please check Display Format properties of related field.");
				}
				if (this.hasLinkDisplayLengthDigitsToDomain())
				{
					this.setDisplayLength (a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
					// adjust the display format to the display length
					this.setDisplayFormat (displayFormatElement, this.getDisplayLength());
				}
				else
				{
					this.setDisplayLength (a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
					// Always true here since the outer block already requires an unlinked format,
					// so the format is adjusted in both branches.
					if (!this.hasDisplayFormatLinkedToDomain())
					{
						this.setDisplayFormat (displayFormatElement, this.getDisplayLength());
					}
				}
			}
		}
	}

	//--------------------------------------
	// Set the linkage to the domain for display format
	//--------------------------------------
	private void setDisplayFormatLinkedToDomain (Element a_fieldElement)
	{
		m_displayFormatLinkedToDomain = Util.getERPEngineBoolean (a_fieldElement, DISPLAY_FORMAT_LINKED_TAG);
	}

	//--------------------------------------
	// Get whether or not display format is linked to the
	// domain
	//--------------------------------------
	private boolean hasDisplayFormatLinkedToDomain()
	{
		return m_displayFormatLinkedToDomain;
	}

	//--------------------------------------
	// Set the linkage to the domain for display length
	//--------------------------------------
	private void setLinkDisplayLengthDigitsToDomain (Node a_fieldNode)
	{
		m_linkDisplayLengthDigitsToDomain = Util.getERPEngineBoolean ((Element) a_fieldNode, LINK_DISPLAY_LENGTH_DIGITS_TAG);
	}

	//--------------------------------------
	// Get whether or not display length is linked to the
	// domain
	//--------------------------------------
	private boolean hasLinkDisplayLengthDigitsToDomain()
	{
		return m_linkDisplayLengthDigitsToDomain;
	}

	//--------------------------------------
	// Set the linkage to the domain for max input length
	//--------------------------------------
	private void setLinkMaxInputLengthToDomain (Element a_fieldElement)
	{
		m_linkMaxInputLengthToDomain = Util.getERPEngineBoolean (a_fieldElement, LINK_INPUT_LENGTH_DIGITS_TAG);

		// For string/stringmb domains an input length of 0 means the blank option has been set,
		// so the max input length is taken from the domain
		if ((DomainType.DT_STRING.equals (_domainType) || DomainType.DT_STRING_MB.equals (_domainType)) &&
			!m_linkMaxInputLengthToDomain)
		{
			// Assumes INPUT_LENGTH_DIGITS is present and numeric for string domains; otherwise
			// parseInt throws.
			int inputLength = Integer.parseInt (Util.getDataValueOf (a_fieldElement, INPUT_LENGTH_DIGITS_TAG));
			if (inputLength == 0)
			{
				m_linkMaxInputLengthToDomain = true;
			}
		}
	}

	//--------------------------------------
	// Get whether or not max input length is linked to the
	// domain
	//--------------------------------------
	private boolean hasLinkMaxInputLengthToDomain()
	{
		return m_linkMaxInputLengthToDomain;
	}

	// Whether the field's display settings are linked to its domain
	private boolean m_displayFormatLinkedToDomain;
	private boolean m_linkDisplayLengthDigitsToDomain;
	private boolean m_linkMaxInputLengthToDomain;
}
