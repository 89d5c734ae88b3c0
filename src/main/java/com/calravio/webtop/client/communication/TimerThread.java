package com.calravio.webtop.client.communication;

/**
 * Calls its listener every interval (in seconds) until it is terminated.
 */
public class TimerThread extends Thread
{
  /**
   * Called on every tick of a {@link TimerThread}.
   */
  public interface TimerListener
  {
    void tick();
  }

  private final TimerListener m_listener;
  private final int m_interval;
  private volatile boolean m_terminated;

  public TimerThread(String a_name, TimerListener a_listener, int a_interval)
  {
    super(a_name);
    setDaemon(true);
    m_listener = a_listener;
    m_interval = a_interval;
  }

  public void run()
  {
    try
    {
      while (!m_terminated)
      {
        // The first tick comes one interval after start. The long factor keeps seconds times 1000
        // from overflowing int.
        Thread.sleep(m_interval * 1000L);
        // Checked again because terminate may have been called after the sleep ended.
        if (!m_terminated)
        {
          m_listener.tick();
        }
      }
    }
    catch (InterruptedException e)
    {
      // terminated while sleeping
    }
  }

  public void terminate()
  {
    m_terminated = true;
    // The interrupt wakes a sleeping thread at once. A running tick finishes first.
    interrupt();
  }
}
