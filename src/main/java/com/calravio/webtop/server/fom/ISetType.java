package com.calravio.webtop.server.fom;

import java.util.Collection;

/**
 * A domain of enumerated values.
 */
public interface ISetType
{
	/**
	 * EditCompiler searches them in this order when matching a radio button's value.
	 */
	Collection<Value> getValues();

	boolean isMultiSelect();

	/**
	 * @return the first value of the given type, such as "truevalue", or null
	 */
	Value getValueOfType(String a_type);
}
