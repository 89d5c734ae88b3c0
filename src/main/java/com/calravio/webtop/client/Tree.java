/*
 * Connects a JTree to the hooks of its TreeNode rows: a renderer picks each row's font, and
 * expansion, selection and mouse listeners turn Swing events into calls on the node at the event's
 * path. Every listener finds its node through node(), which gives null when the path's last
 * element is not a TreeNode, so such rows are ignored. Popup menus are built from three node hooks
 * in a fixed order.
 */
package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree widget of the client. It passes expand, collapse, select, double-click and popup-menu
 * events on to its {@link TreeNode}s and shows bold nodes in a bold font.
 */
public class Tree extends JTree
{
  public Tree()
  {
    // Starts with no root; the model has to be a DefaultTreeModel because TreeNode.update casts
    // the tree's model to that class.
    super(new DefaultTreeModel(null));
    setCellRenderer(new DefaultTreeCellRenderer()
    {
      public Component getTreeCellRendererComponent(JTree a_tree, Object a_value, boolean a_selected, boolean a_expanded,
          boolean a_leaf, int a_row, boolean a_hasFocus)
      {
        // The super call sets the text, icon and colours first. The font is set on every call
        // because the renderer component is reused, so a plain row would otherwise keep the bold
        // font of the row drawn before it.
        super.getTreeCellRendererComponent(a_tree, a_value, a_selected, a_expanded, a_leaf, a_row, a_hasFocus);
        boolean bold = (a_value instanceof TreeNode) && ((TreeNode)a_value).isBold();
        setFont(a_tree.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN));
        return this;
      }
    });
    addTreeExpansionListener(new TreeExpansionListener()
    {
      public void treeExpanded(TreeExpansionEvent a_event)
      {
        TreeNode node = node(a_event.getPath());
        if (node != null)
        {
          node.onExpand();
        }
      }

      public void treeCollapsed(TreeExpansionEvent a_event)
      {
        TreeNode node = node(a_event.getPath());
        if (node != null)
        {
          node.onCollapse();
        }
      }
    });
    // Only the new lead path is checked, so when several rows are selected only the lead row gets
    // onSelect, and a node that is not selectable gets no call.
    addTreeSelectionListener(a_event -> {
      TreeNode node = node(a_event.getNewLeadSelectionPath());
      if ((node != null) && node.isSelectable())
      {
        node.onSelect();
      }
    });
    addMouseListener(new MouseAdapter()
    {
      // Checked on both press and release because isPopupTrigger is true on press on some
      // platforms and on release on others.
      public void mousePressed(MouseEvent a_event)
      {
        showPopupMenu(a_event);
      }

      public void mouseReleased(MouseEvent a_event)
      {
        showPopupMenu(a_event);
      }

      public void mouseClicked(MouseEvent a_event)
      {
        TreeNode node = node(getPathForLocation(a_event.getX(), a_event.getY()));
        // Only a click count of exactly 2 activates the node, so a third click (count 3) does
        // nothing.
        if ((node != null) && (a_event.getClickCount() == 2))
        {
          node.onAction();
        }
      }
    });
  }

  /**
   * Builds a node's popup menu: its specific entries before the default ones, the default
   * entries, then its specific entries after them.
   */
  public JPopupMenu createPopupMenu(TreeNode a_node)
  {
    JPopupMenu menu = new JPopupMenu();
    a_node.createSpecificPartOfPopupMenuBeforeDefault(menu);
    a_node.createDefaultPopUpMenu(menu);
    a_node.createSpecificPartOfPopupMenuAfterDefault(menu);
    return menu;
  }

  private void showPopupMenu(MouseEvent a_event)
  {
    TreeNode node = node(getPathForLocation(a_event.getX(), a_event.getY()));
    if ((node != null) && a_event.isPopupTrigger())
    {
      JPopupMenu menu = createPopupMenu(node);
      // If none of the hooks added an item, no empty popup is shown.
      if (menu.getComponentCount() > 0)
      {
        menu.show(this, a_event.getX(), a_event.getY());
      }
    }
  }

  private static TreeNode node(TreePath a_path)
  {
    if ((a_path != null) && (a_path.getLastPathComponent() instanceof TreeNode))
    {
      return (TreeNode)a_path.getLastPathComponent();
    }
    return null;
  }
}
