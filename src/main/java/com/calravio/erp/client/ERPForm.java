package com.calravio.erp.client;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.communication.TimerThread;

/**
 * Form of a 4GL session, shown on a tab page of the workbook.
 */
public class ERPForm extends JPanel
{
  private final FourGLSessionHandler m_handler;
  private TimerThread m_refreshTimer;

  public ERPForm(FourGLSessionHandler a_handler)
  {
    super(new BorderLayout());
    m_handler = a_handler;
    // The form registers itself with its handler, so getForm returns it as soon as the form is
    // built.
    a_handler.setForm(this);
  }

  public FourGLSessionHandler getFourGLSessionHandler()
  {
    return m_handler;
  }

  /**
   * @return the tab page the form is shown on, or null
   */
  public Workbook.TabPage getTabPage()
  {
    return (Workbook.TabPage)SwingUtilities.getAncestorOfClass(Workbook.TabPage.class, this);
  }

  /**
   * Brings the form's tab page to the front.
   */
  public void select()
  {
    Workbook.TabPage tabPage = getTabPage();
    if (tabPage != null)
    {
      ((Workbook)tabPage.getParent()).setSelectedComponent(tabPage);
    }
  }

  /**
   * Asks the server to refresh the form every a_seconds; 0 stops it.
   */
  public void changeRefreshTimer(int a_seconds)
  {
    // The old timer is always stopped first, so at most one refresh timer runs per form. A
    // negative value only stops it.
    if (m_refreshTimer != null)
    {
      m_refreshTimer.terminate();
      m_refreshTimer = null;
    }
    if (a_seconds > 0)
    {
      m_refreshTimer = new TimerThread("Form Refresh", () -> m_handler.send("refresh", m_handler.getPID(), null), a_seconds);
      m_refreshTimer.start();
    }
  }
}
