package com.branerix.webui.server.sso.cas;

import com.branerix.webui.server.sso.ISSOJNLPHandler;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Passes a session's pgt, environment and user to a later request through a static table keyed by
 * session id.
 */
public class CasSSOJNLPHandler implements ISSOJNLPHandler
{
	/**
	 * Each value is {pgt, environment, user}. The table is shared by all instances and requests.
	 */
	private static Hashtable<String, String[]> s_pgts = new Hashtable<String, String[]>();

	@Override
	public void check(HttpServletRequest request)
	{
		HttpSession session = request.getSession();
		String id = request.getParameter("sso_id");

		if (id != null)
		{
			//all sso-cases have an id lookup in table for stored pgt
			String[] pgtAndBaanEnv = s_pgts.get(id);
			if (pgtAndBaanEnv != null)
			{
				String pgt = pgtAndBaanEnv[0];
				if (pgt != null)
				{
					// The entry is consumed on first use, so an id works only once. Entries with a
					// null pgt are never removed here.
					s_pgts.remove(id);

					// keep a pgt that is already present on the session
					if (WebTopServlet.getAttribute(session, "pgt") == null)
					{
						WebTopServlet.setAttribute(session, "pgt", pgt);
						WebTopServlet.setAttribute(session, "webtop.user", pgtAndBaanEnv[2]);
					}
					if (pgtAndBaanEnv[1] != null)
					{
						WebTopServlet.setAttribute(session, "rbhp.baan.environment", pgtAndBaanEnv[1]);	
					}
				}
			}
		}
	}

	@Override
	public boolean prepare(HttpSession httpSession, String environment)
	{
		// Only one pending entry per session; false means nothing new was stored.
		if (s_pgts.get(httpSession.getId()) != null)
		{
			//This is not the first cas sign on jnlp that uses this session
			return false;
		}
		String pgt = (String) WebTopServlet.getAttribute(httpSession, "pgt");
		String user = (String) WebTopServlet.getAttribute(httpSession, "webtop.user");
		s_pgts.put(httpSession.getId(), new String[] { pgt, environment, user });
		return true;
	}
}
