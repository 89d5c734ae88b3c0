package com.calravio.erp.client;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

import com.calravio.webtop.client.Tree;

/**
 * Tree of a GBF form; it is shown in the form.
 */
public class GBFTree extends Tree
{
  private final GBFForm m_form;

  /**
   * The tree adds itself to the form inside a scroll pane, so constructing it is enough to show
   * it.
   */
  public GBFTree(GBFForm a_form)
  {
    m_form = a_form;
    a_form.add(new JScrollPane(this));
  }

  public GBFForm getForm()
  {
    return m_form;
  }

  /**
   * Redraws the node and its children.
   */
  public void onTreeStateChanged(GBFTreeNode a_node)
  {
    ((DefaultTreeModel)getModel()).nodeStructureChanged(a_node);
  }
}
