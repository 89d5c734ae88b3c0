package com.branerix.webui.server.sso.faa;

import com.branerix.webui.server.sso.ISSOJNLPHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FaaSSOJNLPHandler implements ISSOJNLPHandler
{
	@Override
	public void check(HttpServletRequest request)
	{
		// nothing to check for FAA
	}

	@Override
	public boolean prepare(HttpSession httpSession, String environment)
	{
		// no preparation for FAA
		return false;
	}
}
