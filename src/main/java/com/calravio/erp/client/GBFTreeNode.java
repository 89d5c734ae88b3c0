package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.IExecutable;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;

import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * GBF specific part of TreeNode.
 */
public class GBFTreeNode extends TreeNode
{
    /**
     * Constructor.
     * 
     * @param a_tree
     *            the tree this node belongs to
     * @param a_id
     *            identifies this node
     * @param a_childNodeIDs
     *            children node ids
     * @param a_flags
     *            node flag passed on to the TreeNode
     * @param a_text
     *            Text displayed by this node
     */
    public GBFTreeNode(Tree a_tree, String a_id, String[] a_childNodeIDs, boolean a_flags, String a_text, boolean a_isSelectable, boolean a_isExpandable, boolean a_isBold, 
    				   FormCommand[] a_contextMenuItems, Integer a_menuMask, String a_icon, String a_context) {
    	// The child ID array goes to both child-ID parameters of the superclass, and the node is
    	// always created with the "erp" type.
    	super(a_tree, a_id, a_childNodeIDs, a_childNodeIDs, a_flags, a_text, a_isSelectable, a_icon, "erp", a_isExpandable);
    	setBold(a_isBold);
    	
        m_form = ((GBFTree) getTree()).getForm();
        m_application = (GBFHandler) m_form.getFourGLSessionHandler();
        m_contextMenuItems = a_contextMenuItems;
        if(a_menuMask == null) {
        	// A null mask becomes -1, which turns off the command enabling in onSelect; only a
        	// mask of 0 or more is applied.
        	m_menuMask = -1;
        } else {
        	m_menuMask = a_menuMask.intValue();
        }
        m_context = a_context;
    }

    /**
     * Requests the children from the server if they were not downloaded yet.
     */
    protected void onExpand() {
        if (!areChildrenDownloaded()) {
            sendExpand();
        }
    }

    /**
     * Send an EXPAND command to the server.
     */
    protected void sendExpand() {
        m_application.sendExpand(this);
    }

    /**
     * The children cache is cleared before the server hears of the collapse, so expanding again
     * finds no downloaded children and sends a new EXPAND.
     */
    protected void onCollapse() {
        // node no longer expanded, clean the children cache
        cleanCache();

        m_application.sendCollapse(this);
    }

    /**
     * Get the amount of children to be displayed
     * 
     * @return if the node is a leaf node then 0, else the number of children in
     *         the tree node, if no children were set by the backend
     *         so far, then assume that this node has at least one child, so
     *         return 1
     */
    public int getChildCount() {
        // Until the children arrive, a non-leaf node reports one child so the tree still draws it
        // as expandable; expanding it then loads the real children.
        if (isLeaf()) {
            return 0;
        } else {
            if (areChildrenDownloaded()) {
                return super.getChildCount();
            } else {
                return 1;
            }
        }
    }

    /**
     * Invoked by node when it changes and needs to cause the client to update
     * its visualization of it.
     */
    protected void update() {
        ((GBFTree) getTree()).onTreeStateChanged(this);
    }

    public void createSpecificPartOfPopupMenuBeforeDefault(JPopupMenu a_menu) {
    	// do nothing
    }

	/**
	 * Left empty on purpose so the inherited default menu entries do not appear on this node.
	 */
	public void createDefaultPopUpMenu(JPopupMenu a_menu) {
		// do nothing, dont add the default viewer.
	}

    public void createSpecificPartOfPopupMenuAfterDefault(JPopupMenu a_menu) {
    	// Entries from the form's menu handler come first, and only when the node has a context
    	// string.
    	if (m_form.getMenuHandler() != null && m_context != null) {
    		m_form.getMenuHandler().addMenuToContextMenu(a_menu, m_context);
    	}
    	
    	if (m_contextMenuItems == null) {
    		return;
    	}
    	
    	// Each separator item becomes a menu separator; every other item becomes a menu item whose
    	// command sends its own ID back through onContext.
    	for (int i = 0; i < m_contextMenuItems.length; i++) {
			final FormCommand item = m_contextMenuItems[i];
			if (item.isSeparator()) {
				a_menu.addSeparator();
			} else {
				Command command = item.getCommand();
				// The executable captures item, so the command reports the ID of the entry that
				// was clicked, not the last one built.
				command.setExecutable(new IExecutable() {
					public void execute(Object o) {
						onContext(item.getId());
					}
				});

				String label = item.getText();
				JMenuItem menuItem = new JMenuItem();
				menuItem.setText(label);
				menuItem.setToolTipText(label);
				menuItem.addActionListener(command);
				menuItem.setIcon(item.getImage());
				// The menu item copies the command's enabled state at build time and does not
				// follow later changes.
				menuItem.setEnabled(command.isEnabled());
				a_menu.add(menuItem);
			}
	    }
    }
    
    /**
     * @see {@link GBFHandler#sendActivateNodeCommand(GBFTreeNode)}
     */
    public void onAction() {
        m_application.sendActivateNodeCommand(this);
    }    
    
    /**
     * GBF node is selected.
     */
    protected void onSelect() {
    	// A set bit in the mask disables every command whose flags share that bit. For example,
    	// mask 0x04 disables a command with flags 0x06 and enables one with flags 0x01.
    	if(m_menuMask >= 0) {
    		Enumeration e = m_application.getDataSource().getSpecificFormCommands();
	    	while(e.hasMoreElements()) {
	    		Command c = (Command)e.nextElement();
	    		Integer flags = (Integer)c.getInfo();
	    		Integer flags2 = (Integer)c.getInfo2();
	    		
	    		// Commands with no flags, or with bit 0x01 set in info2, keep their current state.
	    		if(flags != null && (flags2 == null || (flags2.intValue() & 0x01) == 0)) {
	    			boolean enable = (m_menuMask & flags.intValue()) == 0;
	    			if(enable) {
	    				c.enable();
	    			} else {
	    				c.disable();
	    			}
	    		}
	    	}
    	}
    	
    	// The select is sent on a later event-queue turn, after the command states above are in
    	// place.
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
                m_application.sendSelect(GBFTreeNode.this);
			}
        });
    }
    
    protected void onContext(String a_traceID) {
        m_application.sendContextMenuCommand(this, a_traceID);
    }
    
    /**
     * The enclosing GBFForm.
     * 
     * @see {@link GBFTree#getForm()}.
     */
    private GBFForm m_form;

    /**
     * Current running application.
     */
    private GBFHandler m_application;
    
    /**
     * The context menu items.
     */
    private FormCommand[] m_contextMenuItems;
    
    /**
     * Menu Mask.
     */
    private int m_menuMask = -1;
    
    /**
     * context
     */
    private String m_context;
}
