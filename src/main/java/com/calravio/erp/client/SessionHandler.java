package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

/**
 * Client side of one ERP session on the server. It registers itself with the session manager,
 * applies the session's state from each session list and sends the session's requests; the
 * server answers every request with a session list.
 */
public class SessionHandler
{
  protected final Framework m_framework;
  protected final SessionManager m_sessionManager;
  private final String m_pid;
  private boolean m_running;
  private String m_title;

  public SessionHandler(Framework a_framework, SessionManager a_sessionManager, String a_pid)
  {
    m_framework = a_framework;
    m_sessionManager = a_sessionManager;
    m_pid = a_pid;
    // Registration happens in the constructor, so building a handler for an id closed within the
    // last minute throws a RuntimeException.
    a_sessionManager.registerSessionHandler(this);
  }

  public String getPID()
  {
    return m_pid;
  }

  public boolean isRunning()
  {
    return m_running;
  }

  /**
   * A running session makes the manager poll for progress; polling ends by itself once no
   * session runs.
   */
  public void setRunning(boolean a_running)
  {
    m_running = a_running;
    if (a_running)
    {
      m_sessionManager.startPolling();
    }
  }

  public String getTitle()
  {
    return m_title;
  }

  /**
   * Takes over the session's title; a closed session is closed here too.
   */
  public void handleSession(Session a_session)
  {
    // An empty or missing title keeps the title the handler had before.
    if (StringUtil.notEmpty(a_session.getTitle()))
    {
      m_title = a_session.getTitle();
    }
    if (a_session.isClosed())
    {
      close();
    }
  }

  /**
   * Unregisters the handler; the manager remembers the close for a minute.
   */
  protected void close()
  {
    m_sessionManager.unregisterSessionHandler(m_pid, true);
  }

  /**
   * Progress checks arrive here with id -1 and method progress.check, and are sent as a request of
   * this handler's session.
   */
  public void handleRequest(ProgressBarCmd a_command)
  {
    send(a_command.m_method, a_command.m_id, null);
  }

  /**
   * Posts a request of this session on the response handle thread and hands the answer to the
   * session manager.
   */
  protected void send(final String a_method, final String a_id, final String a_argument)
  {
    final CommLib commLib = m_framework.getCommLib();
    commLib.getResponseHandleThread().addRunnable(() -> {
      // send returns before the request is posted. A null answer is dropped and the request is not
      // retried.
      XMLElement answer = commLib.post("pid", m_pid, "method", a_method, "id", a_id, "arg", a_argument);
      if (answer != null)
      {
        m_sessionManager.handleXML(answer);
      }
    });
  }

  /**
   * Request for the progress of the handler's session.
   */
  public class ProgressBarCmd
  {
    private final String m_id;
    private final String m_method;

    public ProgressBarCmd(String a_id, String a_method)
    {
      m_id = a_id;
      m_method = a_method;
    }
  }
}
