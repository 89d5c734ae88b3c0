package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.connection.Connection;

/**
 * A connection of the form-cache wizard to the ERP of an environment ("BaanERP/ds.connection.&lt;env&gt;"
 * of WebtopProperties) as the given user. The host name and address of the wizard's machine are
 * kept with the connection's data ("hostname", "ipaddress"), beside the parameters that the ERP
 * answers to the login.
 */
public class ConnectionByEnvironment extends Connection
{
   /**
    * Null until setInterface. OnlineFormCacheGenerator treats null like any interface other than
    * newgemif.
    */
   private String m_interface;

   public ConnectionByEnvironment(String a_environment, String a_user, String a_password, String a_hostName, String a_ipAddress)
   {
      useEnvironment(a_environment);
      setUser(a_user);
      setPassword(a_password);
      // putString removes the key for a null value, so a null host name or address leaves that key
      // unset.
      getConnectionData().putString("hostname", a_hostName);
      getConnectionData().putString("ipaddress", a_ipAddress);
   }

   /**
    * @return a parameter of the connection, e.g. "erp.xmlform" (above 0 when the ERP generates
    *         its forms itself), or null
    */
   public String getConnectionParameter(String a_name)
   {
      // Reads the same data as "hostname" and "ipaddress", so those two names are answered here
      // too.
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
