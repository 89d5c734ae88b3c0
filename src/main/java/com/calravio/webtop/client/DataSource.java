package com.calravio.webtop.client;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Data source of a form: holds the commands that are specific to the form.
 */
public class DataSource
{
  /**
   * Commands are kept in insertion order, and duplicates are allowed.
   */
  private final Vector<Command> m_specificFormCommands = new Vector<Command>();

  public void addSpecificFormCommand(Command a_command)
  {
    m_specificFormCommands.add(a_command);
  }

  public Enumeration<Command> getSpecificFormCommands()
  {
    // Vector.elements is not fail-fast, and it shows commands added after the call.
    return m_specificFormCommands.elements();
  }
}
