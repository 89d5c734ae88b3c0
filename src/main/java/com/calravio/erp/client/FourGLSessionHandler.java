package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;

/**
 * Handler of a 4GL session, which is shown in a form on a tab page.
 */
public class FourGLSessionHandler extends SessionHandler
{
  private ERPForm m_form;

  public FourGLSessionHandler(Framework a_framework, SessionManager a_sessionManager, String a_pid)
  {
    super(a_framework, a_sessionManager, a_pid);
  }

  public ERPForm getForm()
  {
    return m_form;
  }

  void setForm(ERPForm a_form)
  {
    m_form = a_form;
  }

  /**
   * Also stops the form's refresh and closes its tab page.
   */
  protected void close()
  {
    // Unregistering first caches the close, so renderRunningSession skips this id for a minute.
    // After that, the form's timer and tab page are removed.
    super.close();
    if (m_form != null)
    {
      m_form.changeRefreshTimer(0);
      if (m_form.getTabPage() != null)
      {
        m_framework.getWorkbook().remove(m_form.getTabPage());
      }
    }
  }
}
