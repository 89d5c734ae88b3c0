/*
 * Keeps the client-side handler for each backend session, keyed by session id, and applies session
 * lists from the server to those handlers. handleXML builds a SessionList, clears the running flag
 * of every registered handler, then handleSessionList processes the list on the Swing event
 * thread. For each session it creates or reuses a handler, handles substitution and refresh
 * timers, and activates the last active session. A 4GL-started session without a 4GL handler stops
 * the loop and defers the rest until rendering ends. Ids unregistered with caching are blocked for
 * 60000 ms, and a nested timer polls "progress.check" while any handler runs.
 */
package com.calravio.erp.client;

import com.calravio.internet.client.BrowserForm;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.communication.TimerThread;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * See {@link #handleSessionList(SessionList)} for description of how sessions
 * are handled.
 * 
 */
public class SessionManager
{
  /**
   * Reference to Backend
   */
  private Backend m_backend;
  /** A map from sessions ID to sessionHandler */
  private Hashtable<String, SessionHandler> m_sessionHandlers = new Hashtable<String, SessionHandler>();
  /**
   * Oldest entry first, since entries are only appended; each records an id unregistered with
   * caching and the time it was unregistered, and entries are pruned from the front by
   * unregisterSessionHandler.
   */
  private LinkedList<ClosedSession> m_closedSessions = new LinkedList<ClosedSession>();
  /**
   * The sessionID that should be activated after handling the current session
   * list.
   */
  private String m_sessionID2BecomeActive = null;
  /**
   * This is the session that is handled by the SessionHandler 
   */
  private Session m_session2BeHandled = null;
  /** The session list that is being handled at the moment. */
  private SessionList m_currentSessionList = null;

  // the ProgressChecker which periodically sends "progress.check"
  private ProgressChecker m_progressChecker;
  
  private class ClosedSession
  {
    private Date m_timeStamp;
    private String m_sessionId;
    
    /**
     * The timestamp is the moment of construction, which is the moment of the cached unregister.
     */
    private ClosedSession(String sessionId)
    {
      m_sessionId = sessionId;
      m_timeStamp = new Date();
    }
  }

  public SessionManager(Backend backend)
  {
    m_backend = backend;
    m_progressChecker = new ProgressChecker();
  }

  public IShowCompanyListener getBackend()
  {
    return m_backend;
  }

  /**
   * Ids that are null or "-1" are silently not stored; an id closed within the last 60000 ms
   * throws, and a second handler with the same id replaces the first.
   */
  public void registerSessionHandler(SessionHandler sessionHandler)
  {
    String pid = sessionHandler.getPID();

    if ((pid != null) && (!pid.equals("-1")))
    {
      if(isClosedOnBackend(pid))
      {
        throw new RuntimeException("Session already closed");
      }
      m_sessionHandlers.put(pid, sessionHandler);
    }
  }

  /**
   * Ids null or "-1" are ignored; only doCache adds the id to the closed list, so an uncached
   * unregister allows an immediate re-register.
   */
  public void unregisterSessionHandler(String sessionId,boolean doCache)
  {
    if ((sessionId != null) && !sessionId.equals("-1"))
    {
      m_sessionHandlers.remove(sessionId); 
      if ( doCache )
      {
        m_closedSessions.add(new ClosedSession(sessionId));
        //clean list
        boolean isOldObject = true;
        // Removes entries older than 60000 ms from the front; the entry just added is fresh, so
        // the loop always stops on it at the latest and getFirst never meets an empty list.
        // Example: entries at now-90s, now-30s and now leave the last two.
        while ( isOldObject)
        {
          ClosedSession item = m_closedSessions.getFirst();
          final long currentTime = new Date().getTime();
          if ( item != null && currentTime - item.m_timeStamp.getTime() > 60000 )
          {
            m_closedSessions.removeFirst();
          }
          else
          {
            isOldObject = false;
          }
        }
      }
    }
  }
  
  /**
   * Prefers the tab page of the form of a 4GL handler with this id; otherwise uses the workbook's
   * selected tab, or its parent when the selected tab shows a BrowserForm. The result is null when
   * no tab is selected.
   */
  public Workbook.TabPage getTabPage(String sessionId)
  {
    SessionHandler sessionHandler = m_sessionHandlers.get(sessionId);

    if (sessionHandler instanceof FourGLSessionHandler)
    {
      ERPForm erpForm = ((FourGLSessionHandler)sessionHandler).getForm();

      if ((erpForm != null) && (erpForm.getTabPage() != null))
      {
        return erpForm.getTabPage();
      }
    }

    final Workbook wb = m_backend.getFramework().getWorkbook();
    Workbook.TabPage selectedTabPage = wb.getSelectedTabPage();
    if(selectedTabPage != null && selectedTabPage.getBottomForm() instanceof BrowserForm)
    {
      selectedTabPage = selectedTabPage.getParentTabPage();
    }
    return selectedTabPage;
  }

  public SessionHandler getHandler(String sessionId)
  {
    return m_sessionHandlers.get(sessionId);
  }

  private Collection<SessionHandler> getHandlers()
  {
    // Returns the table's live values view, not a copy.
    return (null != m_sessionHandlers) ? m_sessionHandlers.values() : null;
  }

  protected SessionHandler createSessionHandler(String id)
  {
    // Refuses a handler for an id closed within the last 60000 ms, so a late session list cannot
    // recreate a just-closed session.
    if(isClosedOnBackend(id))
      return null;
    
    return new SessionHandler(m_backend.getFramework(), this, id);
  }

  public void handleXML(XMLElement xmlRoot)
  {
    SessionList list = m_backend.buildSessionList(xmlRoot);
    // Must run before handleSessionList, which sets the running flag again only for handlers whose
    // session is in the list.
    resetAllRunningStatesToFalse(list);
    handleSessionList(list);
  }

  protected void resetAllRunningStatesToFalse(SessionList list)
  {
    Enumeration<SessionHandler> enumSh = m_sessionHandlers.elements();
    while (enumSh.hasMoreElements())
    {          
      SessionHandler sHandler = enumSh.nextElement();
      // A running handler whose session is missing from the list gets a synthetic session with
      // running "FALSE", so its progress display is switched off.
      if (sHandler.isRunning() && list.findSessionByID(sHandler.getPID()) == null)
      {
        sHandler.setRunning(false);
        //be sure to have the progress layer off in session list responses where the current session is not 
        //contained, even if the current session is running
        Session aSession4Us = new Session(m_backend.getFramework(),null,sHandler.getPID(),null,null,null);
        aSession4Us.setRunning("FALSE");


        sHandler.handleSession(aSession4Us);
      }              
      
      // Every handler ends up not running here; handleSessionListInternal sets the flag again from
      // the sessions present.
      sHandler.setRunning(false);
    }     
  }

  public void handleSessionList(SessionList sessionList)
  {
    if(sessionList == null)
      return;

    // For an empty list the field keeps its earlier value.
    if(sessionList.getSessionCount() > 0)
      m_session2BeHandled = sessionList.getSession(0);

    Runnable runnable = new Runnable()
    {
      public void run()
      {
        handleSessionListInternal(sessionList);
      }
    };

    // Runs inline on the event thread; from any other thread the call blocks until the event
    // thread has run it.
    if (SwingUtilities.isEventDispatchThread())
    {
      runnable.run();
    }
    else
    {
      SwingUtil.invokeOnEventDispatchThreadAndWait(m_backend.getFramework(), runnable);
    }

    Runnable runnableClearSession2BeHandled = new Runnable() {
      public void run() {
        m_session2BeHandled = null;
      }
    };
    // Clearing is queued on the response handling thread, so getSession2BeHandled keeps returning
    // this session until that thread reaches the runnable.
    m_backend.getFramework().getCommLib().getResponseHandleThread().addRunnable(runnableClearSession2BeHandled);
  }

  /**
   * @return the session that will be handled by the SessionHandler
   */
  public Session getSession2BeHandled()
  {
    return m_session2BeHandled;
  }

  protected void handleSessionListInternal(final SessionList sessionList)
  {
    int count, i;
    // Set before the null check, so a null list makes getSatelliteIDInCurrentSessionList return
    // null.
    m_currentSessionList = sessionList;
    if (sessionList == null)
      return;

    count = sessionList.getSessionCount();

    for (i = 0; i < count; ++i)
    {
      try
      {
        Session session = sessionList.getSession(i);

        SessionHandler sessionHandler = getHandler(session.getID());

        if(sessionHandler == null)
        {
          // A new handler is made only for sessions not started as 4GL, and createSessionHandler
          // may still return null.
          if(!session.isStartedAs4GL())
            sessionHandler = createSessionHandler(session.getID());
          else
            sessionHandler = null;
        }
        if(sessionHandler != null)
        {
          // A plain handler cannot serve a 4GL session: it is dropped without caching, its title
          // is kept when the session has none, and the null handler leads into the 4GL branch
          // below.
          if(session.isStartedAs4GL() && !(sessionHandler instanceof FourGLSessionHandler))
          {
            String title = sessionHandler.getTitle();
            unregisterSessionHandler(session.getID(),false);
            if(StringUtil.notEmpty(title) && StringUtil.isEmpty(session.getTitle()))
              session.setTitle(title);
            sessionHandler = null;
          }
        }

        if(session.substitutesAnotherSession())
        {
          // Session substitution
          session.setShowStacked(true);
          FourGLSessionHandler erpHandler = m_backend.getERPApplication(session.getID());

          if(erpHandler != null)
            erpHandler.getForm().select(); // Bring the application's frame to the front
          m_backend.setActiveSessionID(session.getID());
          m_backend.activateApplicationERP(session.getID());

          // Marks the replaced session, if it is in the same list, with the id of the session
          // replacing it.
          Session substitutedSession = sessionList.findSessionByID(session.getSubstID());

          if(substitutedSession != null)
            substitutedSession.setSubstitutedBy(session.getID());
        }

        // Only a non-negative timeout is passed to the form's refresh timer.
        if(session.getRefreshTimeOut() >= 0)
        {
          FourGLSessionHandler erpHandler = m_backend.getERPApplication(session.getID());

          if((erpHandler != null) && (erpHandler.getForm() != null))
            erpHandler.getForm().changeRefreshTimer(session.getRefreshTimeOut());
        }

        if(sessionHandler != null)
        {
          sessionHandler.setRunning(session.isRunning());
          sessionHandler.handleSession(session);

          // When several sessions are active, the last one in the list wins; activation waits
          // until after the loop.
          if(session.isActive())
          {
            m_sessionID2BecomeActive = session.getID();
          }
        }
        else if(session.isStartedAs4GL())
        {
          // Drop the sessions handled so far; the rest is handled
          // after the running session has been rendered.
          for (int j=0; j<=i; j++)
          {
            // Removes i+1 sessions from the front, which are all those handled plus the current
            // one; with five sessions and i = 2, two remain for the follow-up call.
            sessionList.removeSession(0);
          }

          Runnable runAfterRenderAndReset = new Runnable() {
            public void run()
            {
              handleSessionList(sessionList);
            }
          };

          // The remaining sessions, the pending activation and the generic errors are processed
          // only by the follow-up call once rendering is done.
          m_backend.renderRunningSession(session, runAfterRenderAndReset);
          // Do not continue with the session stuff when we have 4 GL sessions.
          return;
        }
      }
      catch (Exception e)
      {
        // Any failure stops the remaining sessions; the new exception carries only the message,
        // not the cause.
        e.printStackTrace();
        throw new RuntimeException("Could not handle session: "+e.getMessage());
      }
    }

    // Activates only when the chosen id differs from the backend's active id, and the field is
    // cleared either way.
    if(m_sessionID2BecomeActive != null && !m_sessionID2BecomeActive.equals(m_backend.getActiveSessionID()))
      m_backend.activateApplicationERP(m_sessionID2BecomeActive);

    m_sessionID2BecomeActive = null;

    if(sessionList.hasGenericError())
      handleGenericErrors(sessionList.getGenericErrors());
  }


  private void handleGenericErrors(List<String> errorMessages)
  {
    // Shows one modal error dialog per message, in list order.
    Iterator<String> it = errorMessages.iterator();

    while(it.hasNext())
    {
      String text = it.next();
      ModalDialog.showMessage(m_backend.getFramework(), text, "", "error.gif", null);
    }
  }

  /**
   * Counts a session as closed when no handler is registered for it or it was closed with caching
   * in the last 60000 ms.
   */
  public boolean isSessionClosed(String sessionId)
  {
    final SessionHandler handler = getHandler(sessionId);
    return (handler == null || isClosedOnBackend(sessionId));
  }
  
  /**
   * A session counts as closed on the backend for 60000 ms after it was last unregistered with
   * caching (the newest entry of the id counts); older entries are ignored even if not yet pruned,
   * since pruning only happens on the next cached unregister.
   */
  public boolean isClosedOnBackend(String sessionId)
  {
    Date stamp = null;
    // Scans from the end so the newest entry for the id decides.
    for (int i = m_closedSessions.size() - 1; i >= 0; i--)
    {
      ClosedSession item = m_closedSessions.get(i);
      if ( item != null && item.m_sessionId.equals(sessionId))
      {
        stamp = item.m_timeStamp;
        break;
      }
    }
    if ( stamp != null )
    {
      final long currentDiffTime = new Date().getTime() - stamp.getTime();
      return currentDiffTime < 60000;
    }
    
    return false;
  }

  /**
   * Start polling for progress
   */
  public void startPolling()
  {
    m_progressChecker.startPolling();
  }

  /**
   * Stop polling for progress
   */
  public void stopPolling()
  {
    m_progressChecker.stopPolling();
  }

  /**
   * Timer listener that asks the running session for progress while any handler is running, and
   * stops its own timer once none is running.
   */
  private class ProgressChecker implements TimerThread.TimerListener
  {
    private static final int POLLINGINTERVAL = 2;
    private TimerThread m_timerThread;

    public ProgressChecker()
    {
    }

    public void tick()
    {
      SessionHandler sessionHandler = getRunningSessionHandler();

      if(sessionHandler != null)
      {
        // Skips the request while the response handling thread is busy, so checks do not pile up
        // behind pending responses.
        if(!m_backend.getFramework().getCommLib().getResponseHandleThread().isBusy())
          sessionHandler.handleRequest(sessionHandler.new ProgressBarCmd("-1", "progress.check"));
      }
      else
        stopPolling();
    }

    public void startPolling()
    {
      // Needs no timer yet and at least one running handler, so repeated calls never start a
      // second thread.
      if((m_timerThread == null) && (getRunningSessionHandler() != null))
      {
        m_timerThread = new TimerThread("Progress Checker", this, POLLINGINTERVAL);
        m_timerThread.start();
      }
    }

    public void stopPolling()
    {
      // Does nothing while any handler still runs, so an outside stopPolling call cannot stop
      // polling for a running session.
      if((m_timerThread != null) && (getRunningSessionHandler() == null))
      {
        m_timerThread.terminate();
        m_timerThread = null;
      }
    }

    /**
     * Returns the first running handler in the table's iteration order, which Hashtable does not
     * define.
     */
    private SessionHandler getRunningSessionHandler()
    {
        Collection<SessionHandler> handlers = SessionManager.this.getHandlers();

      if(handlers != null)
      {
        // A copy taken under the table's lock, as the event thread may (un)register handlers meanwhile
        for (SessionHandler sessionHandler : new ArrayList<SessionHandler>(handlers))
        {
          if(sessionHandler.isRunning())
            return sessionHandler;
        }
      }

      return null;
    }
  }

  /**
   * Returns the satellite id of the first satellite session in the last list given to
   * handleSessionListInternal, or null if there is none.
   */
  public String getSatelliteIDInCurrentSessionList()
  {
    if (null != m_currentSessionList)
    {
      for (int i = 0; i < m_currentSessionList.getSessionCount(); i++)
      {
        Session xmlSession = m_currentSessionList.getSession(i);
        if (xmlSession.isSatellite())
        {
          return xmlSession.getSatelliteID();
        }
      }
    }
    return null;
  }


}
