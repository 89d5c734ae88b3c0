/*
 * Field settings for one edit, such as its data source, widget, flags, length and clock. toXML
 * extends the Control element with child elements for the control type, maximum length, clock and
 * alignment, and with the data source's id when one is set.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

/**
 * A field bound to a data source, shown as the widget its control type names.
 */
public class Edit extends Control implements IDataSourceRef
{
	private DataSource m_dataSource;
	private String m_value;
	private ControlType m_controlType;
	private boolean m_readOnly;
	private boolean m_hidden;
	private boolean m_initialHidden;
	private boolean m_showBrowseButton;
	private boolean m_showAsPassword;
	/**
	 * A Boolean so that unset (null) can be told apart; showAsLabel reads null as false.
	 */
	private Boolean m_showAsLabel;
	private boolean m_numeric;
	/**
	 * Zero unless set; toXML still writes it, as "0".
	 */
	private int m_maxLength;
	private ClockType m_clock;
	private boolean m_longTimeFormat;

	public Edit()
	{
	}

	public Edit(Position a_position)
	{
		super(a_position);
	}

	public DataSource getDataSource()
	{
		return m_dataSource;
	}

	public void setDataSource(DataSource a_dataSource)
	{
		m_dataSource = a_dataSource;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String a_value)
	{
		m_value = a_value;
	}

	public ControlType getControlType()
	{
		return m_controlType;
	}

	/**
	 * @param a_controlType the name of a ControlType, such as "editbox"
	 */
	public void setControlType(String a_controlType)
	{
		// The name is resolved through ControlType.info to one of the shared constants.
		m_controlType = (ControlType) ControlType.info.value(a_controlType);
	}

	/**
	 * This edit's own flag; it does not consult DataSource.getReadOnly.
	 */
	public boolean getReadOnly()
	{
		return m_readOnly;
	}

	public void setReadOnly(boolean a_readOnly)
	{
		m_readOnly = a_readOnly;
	}

	public boolean isHidden()
	{
		return m_hidden;
	}

	public void setHidden(boolean a_hidden)
	{
		m_hidden = a_hidden;
	}

	public boolean isInitialHidden()
	{
		return m_initialHidden;
	}

	public void setInitialHidden(boolean a_initialHidden)
	{
		m_initialHidden = a_initialHidden;
	}

	public boolean getShowBrowseButton()
	{
		return m_showBrowseButton;
	}

	public void setShowBrowseButton(boolean a_showBrowseButton)
	{
		m_showBrowseButton = a_showBrowseButton;
	}

	public boolean getShowAsPassword()
	{
		return m_showAsPassword;
	}

	public void setShowAsPassword(boolean a_showAsPassword)
	{
		m_showAsPassword = a_showAsPassword;
	}

	/**
	 * @return false unless show-as-label was set to true
	 */
	public boolean showAsLabel()
	{
		return Boolean.TRUE.equals(m_showAsLabel);
	}

	public void setShowAsLabel(Boolean a_showAsLabel)
	{
		m_showAsLabel = a_showAsLabel;
	}

	public boolean isNumeric()
	{
		return m_numeric;
	}

	public void setNumeric(boolean a_numeric)
	{
		m_numeric = a_numeric;
	}

	public int getMaxLength()
	{
		return m_maxLength;
	}

	public void setMaxLength(int a_maxLength)
	{
		m_maxLength = a_maxLength;
	}

	public ClockType getClock()
	{
		return m_clock;
	}

	public void setClock(ClockType a_clock)
	{
		m_clock = a_clock;
	}

	public boolean hasLongTimeFormat()
	{
		return m_longTimeFormat;
	}

	public void setLongTimeFormat(boolean a_longTimeFormat)
	{
		m_longTimeFormat = a_longTimeFormat;
	}

	/**
	 * No builder call puts an edit in a grid header.
	 */
	public boolean getPartOfGridHeader()
	{
		return false;
	}

	Element toXML()
	{
		final Element element = super.toXML();
		// String.valueOf on an unset control type yields the text "null"; the clock below behaves
		// the same.
		element.addContent(new Element("controltype").setText(String.valueOf(m_controlType)));
		element.addContent(new Element("maxlength").setText(String.valueOf(m_maxLength)));
		element.addContent(new Element("clock").setText(String.valueOf(m_clock)));
		element.addContent(new Element("alignment").setText(getFieldAlignmentString()));
		// Only the data source's id is written, not the data source itself.
		if (m_dataSource != null)
		{
			element.addContent(new Element("datasource").setText(m_dataSource.getId()));
		}
		return element;
	}
}
