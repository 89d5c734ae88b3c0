package com.calravio.webtop.server.fom;

/**
 * Whole numbers of a number of bits.
 */
public class IntegerType extends DataType
{
	/**
	 * 0 until set; no range is checked.
	 */
	private int m_bits;

	public void setBits(int a_bits)
	{
		m_bits = a_bits;
	}
}
