package com.calravio.erp.client;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.xml.XMLElement;

/**
 * ERP module of the client. It owns the session manager, reads the server's session lists, and
 * renders and activates the 4GL sessions.
 * <p>
 * A session list holds SESSION elements and ERROR elements (a generic error each) anywhere in
 * the answer, e.g.
 * {@code <RESPONSE><SESSIONLIST><SESSION ID="12" TITLE="Orders" RUNNING="TRUE"/><ERROR>text</ERROR></SESSIONLIST></RESPONSE>}.
 */
public class Backend implements IShowCompanyListener
{
  private final Framework m_framework;
  private final SessionManager m_sessionManager;
  private String m_activeSessionID;

  public Backend(Framework a_framework)
  {
    m_framework = a_framework;
    m_sessionManager = new SessionManager(this);
  }

  public Framework getFramework()
  {
    return m_framework;
  }

  public SessionManager getSessionManager()
  {
    return m_sessionManager;
  }

  /**
   * Sessions are added in element order through addSession, which may move some to the front or
   * drop closed ones. The list order can therefore differ from the answer's order. Each ERROR text
   * becomes one generic error.
   */
  public SessionList buildSessionList(XMLElement a_root)
  {
    SessionList list = new SessionList();
    for (XMLElement element : a_root.getElements("SESSION"))
    {
      list.addSession(new Session(m_framework, element, element.getAttribute("ID"), element.getAttribute("OLDID"),
          element.getAttribute("SUBSTID"), element.getAttribute("TITLE")));
    }
    for (XMLElement element : a_root.getElements("ERROR"))
    {
      list.addGenericError(element.getText());
    }
    return list;
  }

  /**
   * @return the handler of the 4GL session with that id, or null
   */
  public FourGLSessionHandler getERPApplication(String a_pid)
  {
    SessionHandler handler = m_sessionManager.getHandler(a_pid);
    return (handler instanceof FourGLSessionHandler) ? (FourGLSessionHandler)handler : null;
  }

  public void setActiveSessionID(String a_pid)
  {
    m_activeSessionID = a_pid;
  }

  public String getActiveSessionID()
  {
    return m_activeSessionID;
  }

  /**
   * Makes the session the active one and brings its form to the front.
   */
  public void activateApplicationERP(String a_pid)
  {
    // The id is stored even when no 4GL handler or form exists for it, so the active id can name a
    // session with nothing to show.
    m_activeSessionID = a_pid;
    FourGLSessionHandler handler = getERPApplication(a_pid);
    if ((handler != null) && (handler.getForm() != null))
    {
      handler.getForm().select();
    }
  }

  /**
   * Opens the 4GL session's form on a tab page, stacked on the tab of the session it substitutes
   * when it is shown stacked, then runs a_afterRender. A session closed within the last minute
   * is not opened again.
   */
  public void renderRunningSession(Session a_session, Runnable a_afterRender)
  {
    // A skipped session still runs a_afterRender, so the caller's follow-up handling of the rest
    // of the list always happens.
    if (!m_sessionManager.isClosedOnBackend(a_session.getID()))
    {
      FourGLSessionHandler handler = new FourGLSessionHandler(m_framework, m_sessionManager, a_session.getID());
      // A stacked session with no form tab for its substituted id gets the selected tab as parent,
      // because getTabPage falls back to that tab.
      Workbook.TabPage parent = a_session.isShowStacked() ? m_sessionManager.getTabPage(a_session.getSubstID()) : null;
      m_framework.getWorkbook().openTabPage(a_session.getTitle(), new ERPForm(handler), parent);
      // The running state is set before handleSession, which closes the handler again when the
      // session is marked closed.
      handler.setRunning(a_session.isRunning());
      handler.handleSession(a_session);
    }
    a_afterRender.run();
  }

  /**
   * Example: shows a small window and applies the session list of a file to it.
   * Arguments: the session-list file, and the URL of the server's form servlet.
   */
  public static void main(String[] a_args) throws Exception
  {
    // a_args[1] is the form servlet URL and a_args[0] the session-list file, so fewer than two
    // arguments fail here.
    Backend backend = new Backend(new Framework(new URL(a_args[1])));
    // The window is built and shown on the event dispatch thread before the file is read, so the
    // list is applied to a visible workbook.
    SwingUtilities.invokeAndWait(() -> {
      JFrame frame = new JFrame("ERP sessions");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.add(backend.getFramework().getWorkbook());
      frame.setSize(480, 320);
      frame.setVisible(true);
    });
    try (InputStream in = new FileInputStream(a_args[0]))
    {
      backend.getSessionManager().handleXML(XMLElement.parse(in));
    }
  }
}
