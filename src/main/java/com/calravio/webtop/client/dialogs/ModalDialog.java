package com.calravio.webtop.client.dialogs;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.calravio.webtop.client.Framework;

/**
 * Modal message boxes of the client.
 */
public final class ModalDialog
{
  private ModalDialog()
  {
  }

  /**
   * Shows a message and waits until the user closes it.
   *
   * @param a_iconName an image of this package's images folder, e.g. "error.gif"
   * @param a_parent the component to show the box over, or null for the framework's window
   */
  public static void showMessage(Framework a_framework, String a_message, String a_title, String a_iconName, Component a_parent)
  {
    // The image is looked up relative to this class's package. A missing image gives null, and the
    // box is then shown without an icon.
    URL icon = ModalDialog.class.getResource("images/" + a_iconName);
    // PLAIN_MESSAGE keeps the look-and-feel icon away, so only the given icon shows.
    JOptionPane.showMessageDialog(a_parent != null ? a_parent : SwingUtilities.getWindowAncestor(a_framework.getWorkbook()),
        a_message, a_title, JOptionPane.PLAIN_MESSAGE, icon != null ? new ImageIcon(icon) : null);
  }
}
