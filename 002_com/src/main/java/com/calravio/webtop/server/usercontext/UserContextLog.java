package com.calravio.webtop.server.usercontext;

import org.apache.log4j.Logger;

public class UserContextLog
{
	private Logger LOG = Logger.getLogger(UserContextLog.class);
	
	UserContextLog()
	{
	}
	
	UserContextLog(String a_id)
	{
		// Each instance logs under its own category.
		LOG = Logger.getLogger(a_id); 
	}
	
	void info( String a_Message )
	{
		// Info and warning messages go out at debug level, so they appear only when debug is
		// enabled.
		LOG.debug(a_Message);
		return;
	}
	
	void end(String a_Message)
	{
		return;
	}

	void end(String a_Category, String a_Message)
	{
		return;
	}

	void error(String a_Message)
	{
		LOG.error(a_Message);
	}    

	void errorException(Throwable a_x)
	{
		LOG.error("Exception occurred",a_x);
	}    

	void infoException(Throwable a_x)
	{
		LOG.info("Informative exception",a_x);
	}    

	boolean isOff()
	{
		return !LOG.isDebugEnabled();
	}    

	boolean isOn()
	{
		return LOG.isDebugEnabled();
	}   

	void start(String a_Message)
	{
		return;
	}    

	void start(String a_Category, String a_Message)
	{
		return;
	}
	
	void warning(String a_Message)
	{
		LOG.debug(a_Message);
	}

	void warningException(Throwable a_x)
	{
		LOG.debug("Warning",a_x);
	}	
}
