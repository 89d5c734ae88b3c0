package com.calravio.webtop.server.lang;

/**
 * Design by contract. Callers build the message only when a condition fails, e.g.
 * <code>Contract.require(!Contract.isOff() &amp;&amp; a_x == null ? "x is null" : null)</code>: a
 * null message means the contract holds, any other message is a broken contract and throws.
 */
public final class Contract
{
	private Contract()
	{
	}

	/**
	 * @return true when contract checking is switched off; it is always on
	 */
	public static boolean isOff()
	{
		// This is always false, so a guard like !Contract.isOff() never skips building the
		// message.
		return false;
	}

	/**
	 * A precondition: throws IllegalArgumentException when the message is not null.
	 */
	public static void require(String a_message)
	{
		if (a_message != null)
		{
			throw new IllegalArgumentException("Precondition failed: " + a_message);
		}
	}

	/**
	 * An invariant or intermediate check: throws IllegalStateException when the message is not
	 * null.
	 */
	public static void check(String a_message)
	{
		if (a_message != null)
		{
			throw new IllegalStateException("Check failed: " + a_message);
		}
	}

	/**
	 * A postcondition: throws IllegalStateException when the message is not null.
	 */
	public static void ensure(String a_message)
	{
		if (a_message != null)
		{
			throw new IllegalStateException("Postcondition failed: " + a_message);
		}
	}

	/**
	 * Marks a branch that must never be taken: always throws IllegalStateException.
	 */
	public static void unreachable(String a_message)
	{
		// This throws for any message, including null, unlike require, check and ensure.
		throw new IllegalStateException("Unreachable code reached: " + a_message);
	}
}
