package com.calravio.erp.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionList {
	
	/**
	 * Are any of the sessions in the map replaced by other sessions
	 * @param a_pid - normally replaced sessions have now a difference widget ID
	 * @return true if a session has the given ID as its old ID
	 */
	public final boolean isSessionIDReplaced(String a_pid) {
		// Checks only oldID; substitution IDs do not count here.
		for (Session session: m_sessions)
		{
			String oldID = session.getOldID();
			if ( oldID != null && oldID.equals(a_pid))
				return true;
		}
		return false;
	}

	private List<String> m_errors;
	
	/**
	 * Check for any progressBar information also in parent sessions
	 * @return true if progressbar should display anywhere
	 */
	public final boolean containsProgressbarInfo()
	{
		for (Session session: m_sessions)
		{
			if (session.getProgress()!=null)
				return true;
		}
		return false;
	}

	/**
	 * Index 0 is handled first, so addSession puts higher-priority sessions at the front.
	 */
	private List<Session> m_sessions = new ArrayList<Session>();
	
	/**
	 * The Id of the SessionHandler of the first MMT-Session
	 * started on Backend
	 */
	private String m_IdOfMMTParentStartedOnBackend = null;

	/**
	 * Returns the number of sessions in this session list.
	 */
	public final int getSessionCount() {
		return m_sessions.size();
	}

	/**
	 * Returns the session at the specified position in this session list.
	 * @param i index
	 * @return a session
	 */
	public final Session getSession(int i) {
		return m_sessions.get(i);
	}
	
	/**
	 * Adds a session.
	 * @param session
	 */
	public final void addSession(Session session) {
		// remember ID for Parent of MMT-Sessions
		if (session.isStartedOnBackend() && session.getMode().equals(SessionMode.MMT_FORM))
		{
			// Keeps the last MMT session started on the backend; removing sessions does not clear
			// it.
			m_IdOfMMTParentStartedOnBackend = session.getID();
		}
		
		
		// a session replacing a closed session is handled first,
		// so insert it at the front
		if (m_sessions.size() >0 && session.getOldID() != null && isClosed(session.getOldID())) 
		{
			// Every front-insert branch needs a non-empty list; the first session always goes to
			// the end. When several sessions go to the front, the one added last ends up first.
			m_sessions.add(0, session);
		} 
		// same applies for a session substituting a closed session
		else if (m_sessions.size() >0 && session.getSubstID() != null && isClosed(session.getSubstID()))
		{
			m_sessions.add(0, session);
		}
		else if (m_sessions.size() >0 && session.hasProgress())
		{
			// sessions with progress information are handled first
			m_sessions.add(0, session);
		}
		else if (m_sessions.size() >0 && session.isClosed())
		{
			// closed fourGl sessions can be inserted only at first position if they are no subsequents and no oldIDs of any other session
			boolean okToInsertAtPosZero = true;
			// A closed session whose ID appears as another session's oldID or substID is dropped:
			// it is neither put at the front nor appended.
			for (int counter=0; counter < m_sessions.size(); counter++) 
			{
				Session sess = m_sessions.get(counter);
				
				// is in list as an oldID -> don't insert
				if (sess != null && sess.getOldID() != null && sess.getOldID().equals(session.getID()))
					okToInsertAtPosZero = false;
				
				// is in list as an subsequentID of one of the sessions -> don't insert
				if (sess != null && sess.getSubstID() != null && sess.getSubstID().equals(session.getID()))
					okToInsertAtPosZero = false;
			}
			
			if (okToInsertAtPosZero)
				m_sessions.add(0, session);
		}
		else
			m_sessions.add(session);
	}
	
	private boolean isClosed (String a_sessionId) {
		
		for (int counter=0; counter < m_sessions.size(); counter++) 
		{
			Session session = m_sessions.get(counter);
			// Finds the first session with this ID. Throws if a stored session has a null ID.
			if (session.getID().equals(a_sessionId) && session.isClosed())
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * remove the item in the position
	 * @param i index
	 */
	public void removeSession(int i)
	{
		m_sessions.remove(i);
	}
	


	
	
	/**
	 * Signals whether an error occured in the backend.
	 * @return true if an error occured
	 */
	public final boolean hasGenericError() {
		// Stays false until addGenericError is called, because the list is created on the first
		// call.
		return m_errors != null && m_errors.size() >= 1;
	}

	/**
	 * Returns the generic error messages as sent
	 * by the backend.
	 * @return generic error messages
	 */
	public final List<String> getGenericErrors() {
		// May return null when no error was added.
		return m_errors;
	}
	
	/**
	 * Adds a generic error to this session list.
	 * @param error
	 */
	public final void addGenericError(String error) {
		if (m_errors == null) {
			m_errors = new ArrayList<String>();
		}
		m_errors.add(error);
	}

	// find a session by pid
	public Session findSessionByID(String a_pid)
	{
		for (Iterator<Session> it=m_sessions.iterator(); it.hasNext(); )
		{
			Session session = it.next();
			if (session.getID().equals(a_pid))
				return session;
		}
		return null;
	}

	
	/**
	 * @return the ID of the MMT parent started on backend if the list is
	 *         empty, otherwise null
	 */
	public String getIdIfEmptyAndDidContainMMTParentStartedByBackend() 
	{
		// Gives the ID only after every session has been removed, so the caller can tell that an
		// MMT parent was there before.
		if (m_IdOfMMTParentStartedOnBackend!=null && m_sessions.isEmpty())
			return m_IdOfMMTParentStartedOnBackend;
		
		return null;
	}
}
