package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.xml.XMLElement;

/**
 * One entry of a session list sent by the server: the state of one ERP session. The flags are
 * read from the attributes of its SESSION element (values TRUE or FALSE).
 */
public class Session
{
  private final String m_id;
  private final String m_oldID;
  private final String m_substID;
  private String m_title;
  private String m_substitutedBy;
  private boolean m_running;
  private boolean m_active;
  private boolean m_closed;
  private boolean m_startedAs4GL;
  private boolean m_startedOnBackend;
  private boolean m_showStacked;
  /**
   * A session built without an element keeps mode FORM. With an element, the mode comes from
   * SessionMode.value of the MODE attribute.
   */
  private SessionMode m_mode = SessionMode.FORM;
  private int m_refreshTimeOut = -1;
  private String m_progress;
  private String m_satelliteID;

  /**
   * @param a_framework the client framework the session is shown in
   * @param a_element the session's element, or null for a session with the given values only
   * @param a_oldID the id the session had before, if it replaces a session
   * @param a_substID the id of the session this one substitutes
   */
  public Session(Framework a_framework, XMLElement a_element, String a_id, String a_oldID, String a_substID, String a_title)
  {
    m_id = a_id;
    m_oldID = a_oldID;
    m_substID = a_substID;
    m_title = a_title;
    // Without an element, every flag stays false and progress and satellite id stay null, so the
    // session counts as not running and not closed.
    if (a_element != null)
    {
      setRunning(a_element.getAttribute("RUNNING"));
      m_active = isTrue(a_element, "ACTIVE");
      m_closed = isTrue(a_element, "CLOSED");
      m_startedAs4GL = isTrue(a_element, "STARTEDAS4GL");
      m_startedOnBackend = isTrue(a_element, "STARTEDONBACKEND");
      m_mode = SessionMode.value(a_element.getAttribute("MODE"));
      String refreshTimeOut = a_element.getAttribute("REFRESHTIMEOUT");
      if (refreshTimeOut != null)
      {
        // A REFRESHTIMEOUT that is not an integer makes the constructor throw
        // NumberFormatException. Later, 0 stops the form's refresh and any negative value leaves
        // the timer as it is.
        m_refreshTimeOut = Integer.parseInt(refreshTimeOut);
      }
      m_progress = a_element.getAttribute("PROGRESS");
      m_satelliteID = a_element.getAttribute("SATELLITEID");
    }
  }

  private static boolean isTrue(XMLElement a_element, String a_name)
  {
    // Case is ignored, so TRUE, true and True all count. A missing attribute or any other text
    // counts as false.
    return "TRUE".equalsIgnoreCase(a_element.getAttribute(a_name));
  }

  public void setRunning(String a_running)
  {
    m_running = "TRUE".equalsIgnoreCase(a_running);
  }

  public boolean isRunning()
  {
    return m_running;
  }

  public String getID()
  {
    return m_id;
  }

  public String getOldID()
  {
    return m_oldID;
  }

  public String getSubstID()
  {
    return m_substID;
  }

  public void setSubstitutedBy(String a_id)
  {
    m_substitutedBy = a_id;
  }

  public boolean substitutesAnotherSession()
  {
    // Substitution is known only from SUBSTID being present; an empty value still counts.
    return m_substID != null;
  }

  public void setShowStacked(boolean a_showStacked)
  {
    m_showStacked = a_showStacked;
  }

  public boolean isShowStacked()
  {
    return m_showStacked;
  }

  public boolean isStartedAs4GL()
  {
    return m_startedAs4GL;
  }

  public boolean isStartedOnBackend()
  {
    return m_startedOnBackend;
  }

  public SessionMode getMode()
  {
    return m_mode;
  }

  public String getTitle()
  {
    return m_title;
  }

  public void setTitle(String a_title)
  {
    m_title = a_title;
  }

  /**
   * @return the form's refresh interval in seconds, or -1 when the server sent none
   */
  public int getRefreshTimeOut()
  {
    return m_refreshTimeOut;
  }

  public boolean isActive()
  {
    return m_active;
  }

  public boolean isSatellite()
  {
    // A SATELLITEID attribute, even an empty one, makes the session a satellite.
    return m_satelliteID != null;
  }

  public String getSatelliteID()
  {
    return m_satelliteID;
  }

  /**
   * @return the progress the server reports, or null
   */
  public String getProgress()
  {
    return m_progress;
  }

  public boolean hasProgress()
  {
    return m_progress != null;
  }

  public boolean isClosed()
  {
    return m_closed;
  }
}
