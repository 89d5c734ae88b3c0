package com.calravio.webtop.client;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabbed desktop of the client: every form is shown on a tab page.
 */
public class Workbook extends JTabbedPane
{
  /**
   * @return the tab page in front, or null when there is none
   */
  public TabPage getSelectedTabPage()
  {
    // The cast relies on every tab being a TabPage, which openTabPage guarantees. With no tabs,
    // getSelectedComponent gives null and so does this.
    return (TabPage)getSelectedComponent();
  }

  /**
   * Opens a form on a new tab page and brings it to the front.
   *
   * @param a_parent the tab page the new one is stacked on, or null
   */
  public TabPage openTabPage(String a_title, Component a_form, TabPage a_parent)
  {
    TabPage page = new TabPage(a_form, a_parent);
    // The page must be added before it is selected, because JTabbedPane rejects selecting a
    // component it does not contain.
    addTab(a_title, page);
    setSelectedComponent(page);
    return page;
  }

  /**
   * One tab of the workbook. It shows its bottom form and may be stacked on a parent tab page.
   */
  public static class TabPage extends JPanel
  {
    private final TabPage m_parentTabPage;

    public TabPage(Component a_bottomForm, TabPage a_parentTabPage)
    {
      super(new BorderLayout());
      add(a_bottomForm);
      m_parentTabPage = a_parentTabPage;
    }

    public Component getBottomForm()
    {
      // The bottom form is the first component, added in the constructor.
      return getComponent(0);
    }

    public TabPage getParentTabPage()
    {
      return m_parentTabPage;
    }
  }
}
