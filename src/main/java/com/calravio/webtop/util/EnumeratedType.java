package com.calravio.webtop.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the type-safe enumerations. Each constant is created with its name; a class lists its
 * constants in a static {@link Info}, built after the constants, to look them up by name and to
 * iterate over them in declaration order.
 */
public abstract class EnumeratedType
{
	/** The constants of each enumeration class, in the order they were created. */
	private static final Map<Class<?>, List<EnumeratedType>> m_constants = new HashMap<Class<?>, List<EnumeratedType>>();

	private final String m_name;

	protected EnumeratedType(String a_name)
	{
		m_name = a_name;
		// Constants of different classes can be created on different threads, and they share one
		// HashMap.
		synchronized (m_constants)
		{
			// Keyed by getClass(), so a constant with a class body of its own is listed under that
			// subclass. The list order is creation order.
			m_constants.computeIfAbsent(getClass(), k -> new ArrayList<EnumeratedType>()).add(this);
		}
	}

	/**
	 * @return the name of this constant
	 */
	public String toString()
	{
		return m_name;
	}

	/**
	 * The constants of one enumeration class.
	 */
	public static class Info
	{
		private final List<EnumeratedType> m_values;

		public Info(Class<?> a_class)
		{
			synchronized (m_constants)
			{
				List<EnumeratedType> values = m_constants.get(a_class);
				// A copy taken now: constants created later are not seen. A class with no
				// constants gives an empty Info.
				m_values = values == null ? new ArrayList<EnumeratedType>() : new ArrayList<EnumeratedType>(values);
			}
		}

		/**
		 * Looks a constant up by its name, ignoring case ("NO" finds the constant "no").
		 *
		 * @return the constant, or null when no constant has that name
		 */
		public EnumeratedType value(String a_name)
		{
			for (EnumeratedType constant : m_values)
			{
				// A null name matches nothing. When names differ only by case, the first created
				// constant wins.
				if (constant.m_name.equalsIgnoreCase(a_name))
				{
					return constant;
				}
			}
			return null;
		}

		/**
		 * @return the constants in declaration order
		 */
		public Iterator<EnumeratedType> iterator()
		{
			return m_values.iterator();
		}
	}
}
