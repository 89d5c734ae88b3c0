package com.calravio.erp.client;

import com.calravio.webtop.client.MenuHandler;

/**
 * Form of a GBF session; it holds a {@link GBFTree}.
 */
public class GBFForm extends ERPForm
{
  /**
   * Each form owns a menu handler from construction, so getMenuHandler never returns null.
   */
  private final MenuHandler m_menuHandler = new MenuHandler();

  public GBFForm(GBFHandler a_handler)
  {
    super(a_handler);
  }

  public MenuHandler getMenuHandler()
  {
    return m_menuHandler;
  }
}
