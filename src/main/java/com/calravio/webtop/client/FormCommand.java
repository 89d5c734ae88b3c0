package com.calravio.webtop.client;

import javax.swing.Icon;

/**
 * Describes one menu entry of a form: a command with its id, text and image, or a separator.
 */
public class FormCommand
{
  private final String m_id;
  private final String m_text;
  private final Icon m_image;
  private final Command m_command;

  public FormCommand(String a_id, String a_text, Icon a_image, Command a_command)
  {
    m_id = a_id;
    m_text = a_text;
    m_image = a_image;
    m_command = a_command;
  }

  /**
   * Creates a separator.
   */
  public FormCommand()
  {
    this(null, null, null, null);
  }

  public boolean isSeparator()
  {
    // Only the command decides whether this is a separator. An entry with an id and text but a
    // null command is shown as a separator.
    return m_command == null;
  }

  public Command getCommand()
  {
    return m_command;
  }

  public String getId()
  {
    return m_id;
  }

  public String getText()
  {
    return m_text;
  }

  public Icon getImage()
  {
    return m_image;
  }
}
