package com.calravio.webtop.server.util;

import org.apache.log4j.MDC;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * User filter - in order to filter logging by user
 */
public class UserFilter extends Filter {
    private String m_user;

    /**
     * Set the user's name
     * @param aUser The user's name
     */
    public void setUser(String aUser) {
        m_user = aUser;
    }

    /**
     * Get user's name
     * @return The user's name
     */
    public String getUser() {
        return m_user;
    }

    /**
     * Filter the logging event by user's name
     * Uses MDC
     * @param aLogEvent The logging event
     */
    public int decide(LoggingEvent aLogEvent) {
        // Get user from mapped diagnostic context
        Object oUser = MDC.get("username");
        if (oUser != null) {
            String user = (String)oUser;
            // With no user set, m_user is null and every event is denied.
            if (user.equals(m_user))
                return Filter.NEUTRAL;
        }
        return Filter.DENY;
    }
}
