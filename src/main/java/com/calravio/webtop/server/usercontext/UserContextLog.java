/*
 * Wraps a log4j Logger in one static field shared by every instance, so each constructor call with
 * an id replaces the logger used by all instances. Messages go out at debug or error level, start
 * and end do nothing, and isOn and isOff report whether debug is enabled.
 */
package com.calravio.webtop.server.usercontext;

import org.apache.log4j.Logger;

public class UserContextLog
{
	private static Logger LOG = null;
	
	UserContextLog()
	{
	}
	
	UserContextLog(String a_id)
	{
		UserContextLog.LOG = Logger.getLogger(a_id); 
	}
	
	void info( String a_Message )
	{
		// Info messages are written at debug level, so they appear only when isOn returns true.
		UserContextLog.LOG.debug(a_Message);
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
		UserContextLog.LOG.error(a_Message);
	}    

	void errorException(Throwable a_x)
	{
		UserContextLog.LOG.error("Exception occurred",a_x);
	}    

	void infoException(Throwable a_x)
	{
		UserContextLog.LOG.info("Informative exception",a_x);
	}    

	boolean isOff()
	{
		return !UserContextLog.LOG.isDebugEnabled();
	}    

	boolean isOn()
	{
		return UserContextLog.LOG.isDebugEnabled();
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
		// Warnings also use debug level, not log4j's warn level.
		UserContextLog.LOG.debug(a_Message);
	}

	void warningException(Throwable a_x)
	{
		UserContextLog.LOG.debug("Warning",a_x);
	}	
}
