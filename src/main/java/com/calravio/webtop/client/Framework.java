package com.calravio.webtop.client;

import java.net.URL;

import com.calravio.webtop.client.communication.CommLib;

/**
 * Root of the WebTop client desktop: the workbook that shows the forms in tabs and the
 * communication library that talks to the server.
 */
public class Framework
{
  /**
   * Each Framework gets exactly one workbook and one CommLib. The server URL is fixed at
   * construction.
   */
  private final Workbook m_workbook = new Workbook();
  private final CommLib m_commLib;

  /**
   * @param a_serverURL the URL of the servlet the client's requests are posted to
   */
  public Framework(URL a_serverURL)
  {
    m_commLib = new CommLib(a_serverURL);
  }

  public Workbook getWorkbook()
  {
    return m_workbook;
  }

  public CommLib getCommLib()
  {
    return m_commLib;
  }
}
