package com.calravio.erp.server.connection;

import java.util.Hashtable;

/**
 * The data kept with an open connection: its user, and string values that the callers put there
 * for the length of the connection (e.g. "dem.dataset").
 */
public class ConnectionData
{
	/**
	 * Hashtable synchronizes each call and refuses null keys and values, which is why putString
	 * turns a null value into a removal.
	 */
	private final Hashtable<String, String> m_values = new Hashtable<String, String>();
	private String m_user;

	void setUser(String a_user)
	{
		m_user = a_user;
	}

	/**
	 * @return the user the connection logs in
	 */
	public String getUser()
	{
		return m_user;
	}

	/**
	 * @return the value put under the key, or null
	 */
	public String getString(String a_key)
	{
		return m_values.get(a_key);
	}

	/**
	 * Keeps a value under the key; null removes it.
	 */
	public void putString(String a_key, String a_value)
	{
		// A null key still throws NullPointerException from the Hashtable in either branch.
		if (a_value == null)
		{
			m_values.remove(a_key);
		}
		else
		{
			m_values.put(a_key, a_value);
		}
	}
}
