package com.calravio.webtop.server.fom;

/**
 * Dates, possibly in UTC and with a time.
 */
public class DateType extends DataType
{
	/**
	 * Both flags are false until their setters run.
	 */
	private boolean m_time;
	private boolean m_utc;

	public void setIsTime(boolean a_time)
	{
		m_time = a_time;
	}

	public void setIsUTC(boolean a_utc)
	{
		m_utc = a_utc;
	}
}
