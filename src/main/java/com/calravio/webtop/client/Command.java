package com.calravio.webtop.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A client action with an enabled state. Its info objects carry the flags the form gave it.
 */
public class Command implements ActionListener
{
  private final Object m_info;
  private final Object m_info2;
  private boolean m_enabled = true;
  private IExecutable m_executable;

  public Command(Object a_info, Object a_info2)
  {
    m_info = a_info;
    m_info2 = a_info2;
  }

  public void setExecutable(IExecutable a_executable)
  {
    m_executable = a_executable;
  }

  public boolean isEnabled()
  {
    return m_enabled;
  }

  public void enable()
  {
    m_enabled = true;
  }

  public void disable()
  {
    m_enabled = false;
  }

  public Object getInfo()
  {
    return m_info;
  }

  public Object getInfo2()
  {
    return m_info2;
  }

  /**
   * Runs the executable, unless the command is disabled.
   */
  public void actionPerformed(ActionEvent a_event)
  {
    if (m_enabled && (m_executable != null))
    {
      m_executable.execute(a_event);
    }
  }
}
