package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.connection.Connection;
import com.calravio.webtop.server.util.WebtopProperties;

import java.util.Hashtable;

/**
 * A connection of the form-cache wizard to the ERP of an environment ("BaanERP/ds.connection.&lt;env&gt;"
 * of WebtopProperties) as the given user. The host name and address of the wizard's machine are
 * kept with the connection's data ("hostname", "ipaddress"), beside the parameters that the ERP
 * answers to the login.
 */
public class ConnectionByEnvironment extends Connection
{
   private String m_interface;

   public ConnectionByEnvironment(String a_environment, String a_user, String a_password, String a_hostName, String a_ipAddress)
   {
      Hashtable<String, String> params = WebtopProperties.getInstance().getBaanEnvironmentParams(a_environment);
      setBackend(params.get(WebtopProperties.HOST));
      setPort(Integer.parseInt(params.get(WebtopProperties.PORT)));
      setBSE(params.get(WebtopProperties.BSE));
      setBshellName(params.get(WebtopProperties.BSHELL));
      setCommand(params.get(WebtopProperties.COMMAND));
      setBaanIV(WebtopProperties.BAANIV.equals(params.get(WebtopProperties.BAANVERSION)));
      setUser(a_user);
      setPassword(a_password);
      getConnectionData().putString("hostname", a_hostName);
      getConnectionData().putString("ipaddress", a_ipAddress);
   }

   /**
    * @return a parameter of the connection, e.g. "erp.xmlform" (above 0 when the ERP generates
    *         its forms itself), or null
    */
   public String getConnectionParameter(String a_name)
   {
      return getConnectionData().getString(a_name);
   }

   /**
    * @param a_interface how the ERP tells its package combinations and modules: newgemif, oldgemif
    *            or nongemif
    */
   public void setInterface(String a_interface)
   {
      m_interface = a_interface;
   }

   public String getInterface()
   {
      return m_interface;
   }
}
