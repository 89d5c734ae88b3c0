/*
 * Sends a GBF tree's events to the server: each send method posts its event name and the node's id
 * through the inherited send, which queues the request on the response handle thread and passes
 * the server's session list to the session manager.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.DataSource;
import com.calravio.webtop.client.Framework;

/**
 * Handler of a GBF session, whose form holds a tree; it sends the tree's events to the server.
 */
public class GBFHandler extends FourGLSessionHandler
{
  private final DataSource m_dataSource = new DataSource();

  public GBFHandler(Framework a_framework, SessionManager a_sessionManager, String a_pid)
  {
    super(a_framework, a_sessionManager, a_pid);
  }

  public DataSource getDataSource()
  {
    return m_dataSource;
  }

  public void sendExpand(GBFTreeNode a_node)
  {
    send("expand", a_node.getID(), null);
  }

  public void sendCollapse(GBFTreeNode a_node)
  {
    send("collapse", a_node.getID(), null);
  }

  public void sendActivateNodeCommand(GBFTreeNode a_node)
  {
    send("activate", a_node.getID(), null);
  }

  public void sendSelect(GBFTreeNode a_node)
  {
    send("select", a_node.getID(), null);
  }

  /**
   * Only the context-menu request carries an argument, the trace id.
   */
  public void sendContextMenuCommand(GBFTreeNode a_node, String a_traceID)
  {
    send("context", a_node.getID(), a_traceID);
  }
}
