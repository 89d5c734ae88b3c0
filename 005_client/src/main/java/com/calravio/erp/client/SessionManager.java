package com.calravio.erp.client;

import com.calravio.internet.client.BrowserForm;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.communication.TimerThread;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * See {@link #handleSessionList(SessionList)} for description of how sessions
 * are handled.
 * 
 */
public class SessionManager {
	
	/**
	 * Reference to Backend
	 */
	private Backend m_backend;
	
	/** A map from sessions ID to sessionHandler */
	private Hashtable<String, SessionHandler> m_sessionHandlers = new Hashtable<String, SessionHandler>();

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

	/**
	 * @return the session that will be handled by the SessionHandler
	 */
	public Session getSession2BeHandled() {
		return m_session2BeHandled;
	}

	// the ProgressChecker which periodically sends "progress.check"
	private ProgressChecker m_progressChecker;

	public SessionManager(Backend a_backend) {
		m_backend = a_backend;
		m_progressChecker = new ProgressChecker();
	}


	/**
	 * @return a handle to the backend reference
	 */
	public IShowCompanyListener getBackend()
	{
		return m_backend;
	}

	public void registerSessionHandler(SessionHandler a_sessionHandler) {
		String pid = a_sessionHandler.getPID();
		// The PID "-1" is never stored, so handlers with it cannot be looked up or unregistered by
		// ID.
		if (pid != null && !pid.equals("-1")) {
			m_sessionHandlers.put(pid, a_sessionHandler);
		}
	}

	public void unregisterSessionHandler(String a_pid) {
		if (a_pid != null && !a_pid.equals("-1")) {
			m_sessionHandlers.remove(a_pid);
		}
	}
	
	/**
	 * Returns given session's tab page.
	 * @param a_pid
	 * @return the session's tab page, otherwise the selected tab page
	 */
	public Workbook.TabPage getTabPage(String a_pid)
	{
		SessionHandler sessionHandler = m_sessionHandlers.get(a_pid);

		if (sessionHandler instanceof FourGLSessionHandler)
		{
			ERPForm form = ((FourGLSessionHandler)sessionHandler).getForm();
			if (form != null && form.getTabPage()!=null)
				return form.getTabPage();
		}

		// this may happen as there are not only FourGL Sessions
		Workbook.TabPage selectedTabPage = m_backend.getFramework().getWorkbook().getSelectedTabPage();
		// A browser form is not shown as a session tab, so its parent tab page is returned
		// instead.
		if (selectedTabPage != null && selectedTabPage.getBottomForm() instanceof BrowserForm)
			selectedTabPage = selectedTabPage.getParentTabPage();
		return selectedTabPage;
	}

	public SessionHandler getHandler(String sessionID) {
		return (SessionHandler) m_sessionHandlers.get(sessionID);
	}
	
	private Collection<SessionHandler> getHandlers() {
		return (m_sessionHandlers != null) ? m_sessionHandlers.values() : null;
	}
	
	protected SessionHandler createSessionHandler(String pid) {
		return new SessionHandler(m_backend.getFramework(), this, pid);
	}

	public void handleXML(XMLElement a_resp) {
		SessionList sessionlist = m_backend.buildSessionList(a_resp);
		// Running flags must be reset before the new list is handled; handleSessionListInternal
		// sets them again for sessions still in the list.
		resetAllRunningStatesToFalse(sessionlist);
		handleSessionList(sessionlist);
	}

	/**
	 * For sessions that were running but are not anymore: set the running state
	 * to FALSE and inform the sessionHandler about the change. To check that a
	 * session is not running anymore we must check all sessionHandlers and
	 * search for this session in the sessionlist.
	 * 
	 * @param a_sessionlist
	 *            the sessionlist to update
	 */
	protected void resetAllRunningStatesToFalse(SessionList a_sessionlist) {
		// now assume that all sessions (sessionHandlers) are stopped, ie
		// within the sessionlist, if they are there they will be set to running
		// = true later
		Enumeration enum1 = m_sessionHandlers.elements();
		while (enum1.hasMoreElements()) {
			SessionHandler sessionHandler = (SessionHandler) enum1
					.nextElement();
			// A handler that was running and is missing from the list gets a made-up session with
			// running "FALSE", so it can react to being stopped.
			if ((sessionHandler.isRunning()) && (a_sessionlist.findSessionByID(sessionHandler.getPID()) == null)) {
					sessionHandler.setRunning(false);
					Session sess = new Session(m_backend.getFramework(), null, sessionHandler.getPID(), null, null, null);
					sess.setRunning("FALSE");
					sessionHandler.handleSession(sess);
			}
			// Every handler ends up stopped here, including handlers still in the list.
			sessionHandler.setRunning(false);
		}
	}


	/**
	 * Handles a session list. update sessions (create if necessary) and activate
	 * them as well as optionally stack or pop session if mode is changed by
	 * server.
	 * 
	 * @param a_sessionList -
	 *            session list to be handled
	 */
	public void handleSessionList(final SessionList a_sessionList)
	{
		if (a_sessionList == null)
			return;
		
		// Set before the handling runs, so code inside it can read the current session.
		if (a_sessionList.getSessionCount() > 0)
			m_session2BeHandled = a_sessionList.getSession(0); 

		// the whole session list is handled inside the event dispatch thread,
		// waiting for it to complete
		Runnable runner = new Runnable() {
			public void run() {
				handleSessionListInternal(a_sessionList);
			}
		};
		// Runs at once when already on the event thread; calling invoke-and-wait from that thread
		// would block it.
		if (SwingUtilities.isEventDispatchThread())
			runner.run();
		else
			SwingUtil.invokeOnEventDispatchThreadAndWait(m_backend.getFramework(), runner);

		// reset the m_session2BeHandled-member in a runnable which is enqueued
		// in the responseHandleThread
		Runnable resetSession2BeHandled = new Runnable() {
			public void run() {
				m_session2BeHandled = null;
			 }
		};
		// Cleared on the response thread, after responses already waiting there have been handled.
		m_backend.getFramework().getCommLib().getResponseHandleThread().addRunnable(resetSession2BeHandled);
	}


	protected void handleSessionListInternal(final SessionList a_sessionList) {
		m_currentSessionList = a_sessionList;
		if (a_sessionList == null)
			return;

		int nr = a_sessionList.getSessionCount();

		for (int i = 0; i < nr; i++) {
			try {
				Session serverSession = a_sessionList.getSession(i);
				SessionHandler sessionHandler = getHandler(serverSession.getID());

				// create a handle for this session if its not yet been created.
				if (sessionHandler == null && !serverSession.isStartedAs4GL() ) {
					sessionHandler = createSessionHandler(serverSession.getID());
				}

				// The SessionID might match the ID of a session that was earlier
				// handled by a sessionHandler of a different class.
				// We don't reuse that sessionhandler; it is removed and its
				// title is kept for the session.
				if (sessionHandler!=null && serverSession.isStartedAs4GL() && !(sessionHandler instanceof FourGLSessionHandler)) {

					
					String tabTitle = sessionHandler.getTitle(); 
					unregisterSessionHandler(serverSession.getID());
					if (StringUtil.notEmpty(tabTitle) && StringUtil.isEmpty(serverSession.getTitle()))
					{
						// the 4Gl tab may come without title.
						// reuse the Session Handler tab title
						serverSession.setTitle(tabTitle);
					}
					// Setting this to null sends the 4GL session to the render branch below.
					sessionHandler = null;
				}

				// a stacked session replaced an inline session.
				if (serverSession.substitutesAnotherSession()) {
					// Activates the substituting session right away, without waiting for the
					// activation step after the loop.
					serverSession.setShowStacked(true);

					// make sure the correct tab is active
					FourGLSessionHandler fglh = m_backend.getERPApplication(serverSession.getID());
					if (fglh != null)
					{
						fglh.getForm().select();
					}
					m_backend.setActiveSessionID(serverSession.getID());
					m_backend.activateApplicationERP(serverSession.getID());

					Session sess2Get = a_sessionList.findSessionByID(serverSession.getSubstID());
					if (sess2Get != null)
					{
						// mark the substituted session as substituted by this one
						sess2Get.setSubstitutedBy(serverSession.getID());
					}
				}

				// set the time out for the refresh timer
				if (serverSession.getRefreshTimeOut() >= 0)
				{
					FourGLSessionHandler fglh = m_backend.getERPApplication(serverSession.getID());
					if (fglh != null && fglh.getForm() != null)
						fglh.getForm().changeRefreshTimer(serverSession.getRefreshTimeOut());	
				}
					
				// we have a sessionHandler and then we handle it.
				if (sessionHandler != null) {
					sessionHandler.setRunning(serverSession.isRunning());
					sessionHandler.handleSession(serverSession);
					
					if (serverSession.isActive()) {
						m_sessionID2BecomeActive = serverSession.getID();
					}
				}

				// the sessionHandler must not yet be created, because the
				// session is running as 4Gl currently.
				else if ( serverSession.isStartedAs4GL() ) {
					// drop the sessions handled so far and let the backend render
					// this session; the rest of the list is handled afterwards

					for (int j = 0; j <= i; j++)
						a_sessionList.removeSession(0);

					Runnable runner = new Runnable() {
						public void run() {
							handleSessionList(a_sessionList);
						}
					};
					// The runnable handles the rest of the list after rendering and goes back
					// through handleSessionList.
					m_backend.renderRunningSession(serverSession, runner);
					break; // Break the for loop.
				}
			} catch (Exception e) {
				e.printStackTrace();
				// One failing session stops the whole list: the error message is kept but the
				// cause is lost.
				throw new RuntimeException("Could not handle session: " + e.getMessage());
			}
		}


		// activate the session that became active, unless it is already the
		// active one
		if ((m_sessionID2BecomeActive != null) && (!m_sessionID2BecomeActive.equals(m_backend.getActiveSessionID()))) {
				m_backend.activateApplicationERP(m_sessionID2BecomeActive);
		}
		m_sessionID2BecomeActive = null;


		if (a_sessionList.hasGenericError()) {
			handleGenericErrors(a_sessionList.getGenericErrors());
		}
	}

	private void handleGenericErrors(List<String> a_genericErrors) {
		for (String error: a_genericErrors)
		{
			ModalDialog.showMessage(m_backend.getFramework(), error, "", "error.gif", null);
		}
	}

	public boolean isSessionClosed(String a_pid){
		// A PID with no registered handler counts as closed, including "-1", which is never
		// registered.
		return (getHandler(a_pid) == null);
	}


	/**
	 * Get the sessionID of a satellite inside the current session list.
	 * 
	 * @return satellite ID of the first satellite session in the session list,
	 *         otherwise null.
	 */
	public String getSatelliteIDInCurrentSessionList() {
		if (m_currentSessionList != null) {
			for (int i = 0; i < m_currentSessionList.getSessionCount(); i++) {
				Session session = m_currentSessionList.getSession(i);
				if (session.isSatellite()) {
					return session.getSatelliteID();
				}
			}
		}
		return null;
	}
	
	/**
	 * Start polling for progress
	 */
	public void startPolling() {
		m_progressChecker.startPolling();
	}
	
	/**
	 * Stop polling for progress
	 */
	public void stopPolling() {
		m_progressChecker.stopPolling();
	}

	/**
	 * This class is used to send out "progress.check" in periodic intervals 
	 * to check for progress.
	 * 
	 */
	private class ProgressChecker implements TimerThread.TimerListener {
		/**
		 * Passed to TimerThread as the tick interval; the unit depends on TimerThread.
		 */
		private static final int POLLINGINTERVAL = 2;
		private TimerThread m_timerThread;

		public ProgressChecker() {
			// nothing to be done
		}
		
		// timer expired, send progress check if necessary
		public void tick() {
			SessionHandler handler = getRunningSessionHandler();
			if (handler != null) {
				// Skips this tick while the response thread is busy, so checks do not pile up.
				if(!m_backend.getFramework().getCommLib().getResponseHandleThread().isBusy()) {
					handler.handleRequest(handler.new ProgressBarCmd("-1", "progress.check"));
				}
			} else {
				stopPolling();
			}
		}
		 
		public void startPolling(){
			// Polling starts only if some handler is running and no timer exists, so there is
			// never more than one timer.
			if (m_timerThread == null && getRunningSessionHandler() != null) {
				m_timerThread = new TimerThread( "Progress Checker", this,
						POLLINGINTERVAL);
				m_timerThread.start();
			}
		}
		
		public void stopPolling(){
			// Polling stops only when no handler is running; while one is running, the call does
			// nothing.
			if (m_timerThread != null && getRunningSessionHandler() == null) {
				m_timerThread.terminate();
				m_timerThread = null;
			}
		}
		 
		private  SessionHandler getRunningSessionHandler() {
			Collection handlers = getHandlers();
			if(handlers != null) {
				for (Iterator itr = handlers.iterator(); itr.hasNext();) {
					// Returns the first running handler in hash table order, so with several
					// running handlers the choice is not fixed.
					SessionHandler handler = (SessionHandler)itr.next();
					if (handler.isRunning()) {
						return handler;
					}
				}
			}
			return null;
		}
	}
}
