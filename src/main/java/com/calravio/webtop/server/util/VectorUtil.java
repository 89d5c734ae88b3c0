package com.calravio.webtop.server.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on lists.
 */
public final class VectorUtil
{
	private VectorUtil()
	{
	}

	/**
	 * @return true when both lists hold the same elements the same number of times, in any order
	 */
	public static boolean equalBags(List<?> a_first, List<?> a_second)
	{
		if (a_first.size() != a_second.size())
		{
			return false;
		}
		List<?> rest = new ArrayList<Object>(a_second);
		for (Object element : a_first)
		{
			// remove takes out one equal element per call, so counts matter: [a,a,b] and [a,b,b]
			// are not equal bags.
			if (!rest.remove(element))
			{
				return false;
			}
		}
		return true;
	}
}
