/*
 * Builds SessionList objects from SESSIONLIST XML through Backend.buildSessionList and checks the
 * order of the sessions it keeps by joining their ids. The Framework is made with null, as
 * building the list from parsed XML sends no request.
 */
package com.calravio.erp.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.calravio.webtop.client.Framework;

class SessionListTest
{
	private static SessionList list(String a_sessions) throws Exception
	{
		return new Backend(new Framework(null)).buildSessionList(FormServer.xml("<SESSIONLIST>" + a_sessions + "</SESSIONLIST>"));
	}

	private static String ids(SessionList a_list)
	{
		StringBuilder ids = new StringBuilder();
		// The ids are joined without a separator; each id in these tests is a single character, so
		// "321" means sessions 3, 2 and 1.
		for (int i = 0; i < a_list.getSessionCount(); i++)
		{
			ids.append(a_list.getSession(i).getID());
		}
		return ids.toString();
	}

	@Test
	void progressAndClosedSessionsGoFirstAndTheMMTParentIsKept() throws Exception
	{
		SessionList list = list("<SESSION ID='1' STARTEDONBACKEND='TRUE' MODE='mmt'/><SESSION ID='2' PROGRESS='5'/><SESSION ID='3' CLOSED='TRUE'/>");
		// The closed session 3 comes first, then session 2 with progress, then session 1.
		assertEquals("321", ids(list));
		assertNull(list.getIdIfEmptyAndDidContainMMTParentStartedByBackend());
		list.removeSession(0);
		list.removeSession(0);
		list.removeSession(0);
		// Only once the list is empty does it report the id of the mmt session started on the
		// backend.
		assertEquals("1", list.getIdIfEmptyAndDidContainMMTParentStartedByBackend());
	}

	@Test
	void sessionsReplacingAClosedOneGoFirstAndAClosedOneNamedByAnotherIsDropped() throws Exception
	{
		// Session 4 (SUBSTID 2) and session 3 (OLDID 2) come ahead of the closed session 2 they
		// name, giving 4, 3, 2, 1.
		assertEquals("4321", ids(list("<SESSION ID='1'/><SESSION ID='2' CLOSED='TRUE'/><SESSION ID='3' OLDID='2'/><SESSION ID='4' SUBSTID='2'/>")));
		// Closed session 2 is named by session 1's OLDID and closed session 4 by session 3's
		// SUBSTID, so both are dropped, leaving 1 and 3.
		assertEquals("13", ids(list("<SESSION ID='1' OLDID='2'/><SESSION ID='3' SUBSTID='4'/><SESSION ID='2' CLOSED='TRUE'/><SESSION ID='4' CLOSED='TRUE'/>")));
	}
}
