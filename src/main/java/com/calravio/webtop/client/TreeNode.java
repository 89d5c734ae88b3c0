package com.calravio.webtop.client;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * A node of a {@link Tree} whose children are loaded lazily. Until its children have been
 * added, a node shows a placeholder child. The tree calls the hooks when the node is expanded,
 * collapsed, selected, activated or asked for its popup menu; subclasses fill them in.
 * Subclasses may report a child count other than the stored one, so this class counts the
 * stored children with super.getChildCount().
 */
public abstract class TreeNode extends DefaultMutableTreeNode
{
  /** Shown below a node whose children have not been downloaded yet. */
  private static final DefaultMutableTreeNode LOADING = new DefaultMutableTreeNode("...", false);

  private final Tree m_tree;
  private final String m_id;
  private final boolean m_selectable;
  private final boolean m_expandable;
  private boolean m_bold;
  private boolean m_childrenDownloaded;

  /**
   * The child ids, the flag, the icon and the type come from the server's node description; this
   * tree loads the children on expand and shows text only, so it keeps none of them.
   */
  public TreeNode(Tree a_tree, String a_id, String[] a_childIDs, String[] a_childIDs2, boolean a_flags, String a_text,
      boolean a_selectable, String a_icon, String a_type, boolean a_expandable)
  {
    super(a_text);
    m_tree = a_tree;
    m_id = a_id;
    m_selectable = a_selectable;
    m_expandable = a_expandable;
  }

  public Tree getTree()
  {
    return m_tree;
  }

  public String getID()
  {
    return m_id;
  }

  public boolean isSelectable()
  {
    return m_selectable;
  }

  public boolean isBold()
  {
    return m_bold;
  }

  public void setBold(boolean a_bold)
  {
    m_bold = a_bold;
  }

  public boolean isLeaf()
  {
    // Leaf state depends only on the expandable flag, not on downloaded children, so an unloaded
    // expandable node still offers to expand.
    return !m_expandable;
  }

  public boolean areChildrenDownloaded()
  {
    return m_childrenDownloaded;
  }

  public void add(MutableTreeNode a_child)
  {
    // Appends after the stored children. super.getChildCount() is used because a subclass may
    // report a different count, and that count must not decide the index.
    insert(a_child, super.getChildCount());
  }

  public void insert(MutableTreeNode a_child, int a_index)
  {
    super.insert(a_child, a_index);
    // Any insert marks the children as downloaded, so the placeholder is gone as soon as the first
    // child arrives. Only cleanCache clears the flag again.
    m_childrenDownloaded = true;
  }

  public javax.swing.tree.TreeNode getChildAt(int a_index)
  {
    // Until the children are downloaded, every index yields the one shared placeholder node. That
    // node is static, so all tree nodes show the same instance.
    return m_childrenDownloaded ? super.getChildAt(a_index) : LOADING;
  }

  /**
   * Drops the downloaded children, so they are loaded again on the next expand.
   */
  public void cleanCache()
  {
    // Removes from the end so the lower indexes stay valid while the list shrinks. The tree is
    // told once, by update() after the loop.
    for (int i = super.getChildCount() - 1; i >= 0; i--)
    {
      remove(i);
    }
    m_childrenDownloaded = false;
    update();
  }

  protected void onExpand()
  {
  }

  protected void onCollapse()
  {
  }

  protected void onSelect()
  {
  }

  public void onAction()
  {
  }

  /**
   * Tells the tree that the node has changed.
   */
  protected void update()
  {
    ((DefaultTreeModel)m_tree.getModel()).nodeStructureChanged(this);
  }

  public void createSpecificPartOfPopupMenuBeforeDefault(JPopupMenu a_menu)
  {
  }

  public void createDefaultPopUpMenu(JPopupMenu a_menu)
  {
  }

  public void createSpecificPartOfPopupMenuAfterDefault(JPopupMenu a_menu)
  {
  }
}
