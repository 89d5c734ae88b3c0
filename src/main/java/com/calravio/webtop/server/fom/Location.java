package com.calravio.webtop.server.fom;

/**
 * Where a storage's records come from: the kind of backend, whether it needs focus events, and
 * the source id there.
 */
public class Location
{
	/**
	 * The kinds of backend, named as in the configuration.
	 */
	public enum Type
	{
		BaanERP
	}

	private final Type m_type;
	/**
	 * All fields are final and set once; null values are stored as given.
	 */
	private final boolean m_focusEventsNeeded;
	private final String m_sourceId;

	public Location(Type a_type, boolean a_focusEventsNeeded, String a_sourceId)
	{
		m_type = a_type;
		m_focusEventsNeeded = a_focusEventsNeeded;
		m_sourceId = a_sourceId;
	}
}
