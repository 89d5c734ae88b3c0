/*
 * Keeps an ordered list of enumerated values over an element data type, with a flag for whether
 * several may be chosen at once. It always reports itself as a set, and a value can be looked up
 * by its type string.
 */
package com.calravio.webtop.server.fom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An enumerated set of values of an element type; one or several may be selected.
 */
public class EnumeratedSet extends DataType implements ISetType
{
	private DataType m_dataType;
	private final List<Value> m_values = new ArrayList<Value>();
	private boolean m_multiSelect;

	public boolean isSet()
	{
		return true;
	}

	public DataType getDataType()
	{
		return m_dataType;
	}

	public void setDataType(DataType a_dataType)
	{
		m_dataType = a_dataType;
	}

	public void addValue(Value a_value)
	{
		m_values.add(a_value);
	}

	public Collection<Value> getValues()
	{
		// Returns the list itself, so changes made through the returned collection change this
		// set.
		return m_values;
	}

	public boolean isMultiSelect()
	{
		return m_multiSelect;
	}

	public void setMultiSelect(boolean a_multiSelect)
	{
		m_multiSelect = a_multiSelect;
	}

	public Value getValueOfType(String a_type)
	{
		// Scans in insertion order and returns the first match, so a later value with the same
		// type is never found; a value whose type is null is skipped, but a null a_type throws.
		for (Value value : m_values)
		{
			if (a_type.equals(value.getType()))
			{
				return value;
			}
		}
		return null;
	}
}
