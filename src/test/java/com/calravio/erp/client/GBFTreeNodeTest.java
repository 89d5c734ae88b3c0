/*
 * Builds a GBFTree on a GBFForm whose GBFHandler has id G1 and posts through a FormServer
 * answering "<RESPONSE/>". Expanding, collapsing, selecting and a popup item on one node must
 * arrive at the server as form bodies in that order. Selecting the node must also set the form
 * commands from its value 0x04, and its popup menu must contain the menu handler's entry for
 * "order" ahead of the node's own items.
 */
package com.calravio.erp.client;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;

class GBFTreeNodeTest
{
	@Test
	void treeEventsAreSentThroughTheHandlerAndTheMaskSetsTheCommands() throws Exception
	{
		try (FormServer server = new FormServer("<RESPONSE/>"))
		{
			Backend backend = server.backend();
			GBFHandler handler = new GBFHandler(backend.getFramework(), backend.getSessionManager(), "G1");
			GBFForm form = new GBFForm(handler);
			GBFTree tree = new GBFTree(form);
			// The entry is registered under "order", the last argument of the node built below,
			// and appears first in that node's popup menu.
			form.getMenuHandler().addMenuItem("order", new FormCommand("help", "Help", null, new Command(null, null)));
			Command masked = new Command(0x06, null);
			Command free = new Command(0x01, null);
			Command kept = new Command(0x04, 0x01);
			// free starts disabled; after the node is selected the asserts expect it enabled,
			// masked (0x06) disabled and kept (0x04, 0x01) enabled.
			free.disable();
			handler.getDataSource().addSpecificFormCommand(masked);
			handler.getDataSource().addSpecificFormCommand(free);
			handler.getDataSource().addSpecificFormCommand(kept);
			FormCommand[] items = { new FormCommand("print", "Print", null, new Command(null, null)), new FormCommand() };
			GBFTreeNode root = new GBFTreeNode(tree, "r", null, false, "Orders", true, true, false, null, null, null, null);
			// This node carries the popup items and 0x04, and its key "order" matches the menu
			// entry added above.
			GBFTreeNode node = new GBFTreeNode(tree, "n", null, false, "Order 1", true, true, true, items, 0x04, null, "order");
			// A node whose children are there sends no expand.
			GBFTreeNode loaded = new GBFTreeNode(tree, "l", null, false, "Order 2", true, true, false, null, null, null, null);
			loaded.add(new GBFTreeNode(tree, "g", null, false, "Line 1", true, false, false, null, null, null, null));
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			model.setRoot(root);
			model.insertNodeInto(node, root, 0);
			model.insertNodeInto(loaded, root, 1);
			TreePath path = new TreePath(root).pathByAddingChild(node);

			// Expanding "loaded" is done first; as it posts nothing, the first body queued is the
			// expand of node "n".
			tree.expandPath(new TreePath(root).pathByAddingChild(loaded));
			tree.expandPath(path);
			tree.collapsePath(path);
			assertEquals(1, node.getChildCount());
			tree.setSelectionPath(path);

			assertFalse(masked.isEnabled());
			assertTrue(free.isEnabled());
			assertTrue(kept.isEnabled());
			// Each body names the handler id, the method and the node id; server.next waits up to
			// five seconds for each.
			assertEquals("pid=G1&method=expand&id=n", server.next(5));
			assertEquals("pid=G1&method=collapse&id=n", server.next(5));
			assertEquals("pid=G1&method=select&id=n", server.next(5));

			JPopupMenu menu = tree.createPopupMenu(node);
			assertEquals("Help", ((JMenuItem)menu.getComponent(0)).getText());
			assertTrue(menu.getComponent(2) instanceof JPopupMenu.Separator);
			((JMenuItem)menu.getComponent(1)).doClick(0);
			assertEquals("pid=G1&method=context&id=n&arg=print", server.next(5));
			assertTrue(tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, false, 1, false).getFont().isBold());
		}
	}
}
