package net.sf.portecle.crypto;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * STAND-IN for the Portecle name helper (net.sf.portecle, not served by a registry).
 */
public final class NameUtil
{
	private NameUtil()
	{
	}

	/**
	 * @return the common name (CN) of the name, or null when it has none
	 */
	public static String getCommonName(X500Principal a_name)
	{
		try
		{
			for (Rdn rdn : new LdapName(a_name.getName()).getRdns())
			{
				if ("CN".equalsIgnoreCase(rdn.getType()))
				{
					return rdn.getValue().toString();
				}
			}
		}
		catch (InvalidNameException e)
		{
			// an X500Principal name is always RFC 2253; nothing to find otherwise
		}
		return null;
	}
}
