package com.calravio.webtop.server.usercontext;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Bound to the HTTP session that edits a WUC; when the session ends (or the binder is removed)
 * the edit rights of that WUC are given back.
 */
public class UserContextSessionBinder implements HttpSessionBindingListener
{
	private final UserContextPool.DocumentPoolElement m_element;
	private final String m_sessionId;

	UserContextSessionBinder(UserContextPool.DocumentPoolElement a_element, String a_sessionId)
	{
		m_element = a_element;
		m_sessionId = a_sessionId;
	}

	/**
	 * Binding needs no action; only the unbind releases the edit rights.
	 */
	public void valueBound(HttpSessionBindingEvent a_event)
	{
	}

	public void valueUnbound(HttpSessionBindingEvent a_event)
	{
		// The session id stored at construction tells the element which session ended.
		m_element.sessionUnbound(m_sessionId);
	}
}
