package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.util.EnumeratedType;

/**
 * A time field, on a 12-hour clock with AM/PM or on a 24-hour clock.
 */
public class TimeWidget extends SimpleDataWidget
{
	/**
	 * The clock a time is shown on.
	 */
	public static class ClockFormat extends EnumeratedType
	{
		public static final ClockFormat AMPM = new ClockFormat("ampm");
		public static final ClockFormat HOUR = new ClockFormat("hour");

		/**
		 * The constructor is private, so AMPM and HOUR are the only instances and can be compared
		 * by reference.
		 */
		private ClockFormat(String a_constantName)
		{
			super(a_constantName);
		}
	}

	/**
	 * Null until set, so neither clock is chosen by default.
	 */
	private ClockFormat m_clockFormat;
	/**
	 * False by default, so the seconds are not shown unless set.
	 */
	private boolean m_longTimeFormat;

	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitTimeField(this);
	}

	public ClockFormat getClockFormat()
	{
		return m_clockFormat;
	}

	public void setClockFormat(ClockFormat a_clockFormat)
	{
		m_clockFormat = a_clockFormat;
	}

	/**
	 * @return true when the seconds are shown too
	 */
	public boolean hasLongTimeFormat()
	{
		return m_longTimeFormat;
	}

	public void setLongTimeFormat(boolean a_longTimeFormat)
	{
		m_longTimeFormat = a_longTimeFormat;
	}
}
