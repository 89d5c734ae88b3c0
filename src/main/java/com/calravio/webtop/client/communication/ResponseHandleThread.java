package com.calravio.webtop.client.communication;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Runs the client's server requests and the handling of their responses one after another, in
 * the order they were added.
 */
public class ResponseHandleThread extends Thread
{
  private static final Logger LOG = Logger.getLogger(ResponseHandleThread.class);

  private final LinkedList<Runnable> m_queue = new LinkedList<Runnable>();
  private boolean m_busy;

  public ResponseHandleThread()
  {
    super("Response Handler");
    setDaemon(true);
  }

  public synchronized void addRunnable(Runnable a_runnable)
  {
    m_queue.add(a_runnable);
    notifyAll();
  }

  /**
   * @return true while a runnable is running or waiting
   */
  public synchronized boolean isBusy()
  {
    return m_busy || !m_queue.isEmpty();
  }

  public void run()
  {
    while (true)
    {
      Runnable next;
      synchronized (this)
      {
        // Cleared under the lock just before waiting, so isBusy reports idle only when nothing is
        // queued.
        m_busy = false;
        try
        {
          while (m_queue.isEmpty())
          {
            wait();
          }
        }
        catch (InterruptedException e)
        {
          // An interrupt ends the thread, and queued runnables are then never run.
          return;
        }
        next = m_queue.removeFirst();
        // Set in the same locked block that removes the runnable, so isBusy never sees an empty
        // queue together with a cleared flag in between.
        m_busy = true;
      }
      try
      {
        // Runs outside the lock so addRunnable is not blocked meanwhile. A RuntimeException is
        // logged and the loop goes on.
        next.run();
      }
      catch (RuntimeException e)
      {
        LOG.error("Handling a response failed", e);
      }
    }
  }
}
