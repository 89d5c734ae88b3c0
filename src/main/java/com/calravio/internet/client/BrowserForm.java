package com.calravio.internet.client;

import javax.swing.JPanel;

/**
 * Form of the internet client module that shows a web page in a tab of its own. Such a tab is
 * opened from another tab, its parent.
 */
public class BrowserForm extends JPanel
{
}
