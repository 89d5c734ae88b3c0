package erpstandin;

import erpstandin.ErpStandIn.Call;

import java.util.Properties;

/**
 * STAND-IN functions of the ERP's DLL ottdlladfs (see {@link ErpStandIn}): the keystore of a
 * BaanLogin daemon, named by the daemon's directory, which the mutual TLS set-up fetches, extends
 * and sends back. The data folder's adfs/daemons.properties holds "admins" (the users who may
 * change a daemon's keystore) and per daemon directory its ".keystore" (a file of the ERP's files,
 * read and written by openForRead/openForWrite) and ".password". setCurrentKeyStore changes these
 * for as long as the stand-in runs. Failures are answered in the out parameter errorMesg.
 */
final class AdfsFunctions
{
	private static final String DAEMONS = "adfs/daemons.properties";

	private AdfsFunctions()
	{
	}

	static void register(ErpStandIn a_standIn)
	{
		Properties changed = new Properties();
		a_standIn.register("ottdlladfs", "checkPermissions", c ->
		{
			Properties daemons = daemons(c, changed);
			String user = c.in("impersUser");
			String error;
			if (!("," + daemons.getProperty("admins", "") + ",").contains("," + c.getUser() + ","))
			{
				error = "User " + c.getUser() + " may not change the keystore of a BaanLogin daemon";
			}
			else if (!c.in("impersPw").equals(c.standIn().properties("users.properties").getProperty(user + ".password")))
			{
				error = "User " + user + " cannot be impersonated: wrong user name or password";
			}
			else
			{
				error = daemonError(c, daemons);
			}
			c.out("errorMesg", error);
		});
		a_standIn.register("ottdlladfs", "getCurrentKeyStore", c ->
		{
			Properties daemons = daemons(c, changed);
			String error = daemonError(c, daemons);
			if (error.isEmpty())
			{
				c.out("filename", daemons.getProperty(c.in("loginDaemonDir") + ".keystore"));
				c.out("keyStorePwd", daemons.getProperty(c.in("loginDaemonDir") + ".password", ""));
			}
			c.out("errorMesg", error);
		});
		a_standIn.register("ottdlladfs", "setCurrentKeyStore", c ->
		{
			String error = daemonError(c, daemons(c, changed));
			if (error.isEmpty())
			{
				changed.setProperty(c.in("loginDaemonDir") + ".keystore", c.in("filename"));
				changed.setProperty(c.in("loginDaemonDir") + ".password", c.in("keyStorePwd"));
			}
			c.out("errorMesg", error);
		});
	}

	/**
	 * @return the daemons of the data folder with the keystores set since the start
	 */
	private static Properties daemons(Call a_call, Properties a_changed) throws Exception
	{
		Properties daemons = a_call.standIn().properties(DAEMONS);
		daemons.putAll(a_changed);
		return daemons;
	}

	/**
	 * @return "" when the call's loginDaemonDir is a BaanLogin daemon's directory, else the error
	 */
	private static String daemonError(Call a_call, Properties a_daemons)
	{
		String directory = a_call.in("loginDaemonDir");
		return a_daemons.getProperty(directory + ".keystore") == null ? "No BaanLogin daemon in " + directory : "";
	}
}
