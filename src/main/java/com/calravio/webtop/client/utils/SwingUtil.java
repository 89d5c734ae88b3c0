package com.calravio.webtop.client.utils;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import com.calravio.webtop.client.Framework;

/**
 * Swing helpers of the client.
 */
public final class SwingUtil
{
  private SwingUtil()
  {
  }

  /**
   * Runs the runnable on the event dispatch thread and waits for it; on that thread it runs at
   * once. What the runnable throws is thrown here.
   */
  public static void invokeOnEventDispatchThreadAndWait(Framework a_framework, Runnable a_runnable)
  {
    // Runs directly on the event dispatch thread because invokeAndWait throws when called from
    // that thread.
    if (SwingUtilities.isEventDispatchThread())
    {
      a_runnable.run();
      return;
    }
    try
    {
      SwingUtilities.invokeAndWait(a_runnable);
    }
    catch (InterruptedException e)
    {
      // Keeps the interrupt flag. The runnable may then not have run or finished.
      Thread.currentThread().interrupt();
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof RuntimeException)
      {
        throw (RuntimeException)e.getCause();
      }
      // Checked exceptions and Errors from the runnable arrive wrapped in a RuntimeException.
      throw new RuntimeException(e.getCause());
    }
  }
}
