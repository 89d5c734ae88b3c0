package com.calravio.dem.servlet;

import com.calravio.dem.server.navigation.NavigationDataSource;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.AbstractNavigationServlet;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * Navigation servlet for DEM. Retrieves navigational data about the DOMR online
 * model.
 */
public class NavigationServlet extends AbstractNavigationServlet {
    private static Category LOG = Category.getInstance(
            NavigationServlet.class);

    /**
     * One data source instance is shared by every request this servlet handles, so state set on it
     * is seen by concurrent calls.
     */
    private NavigationDataSource m_datasource = 
        NavigationDataSource.getInstance();

    /**
     * Initialize servlet.
     */
    public void init() throws ServletException {
        LOG.debug("Initializing DEM Navigation servlet");
        super.init();
        LOG.debug("Done initializing DEM Navigation servlet");
    }

    /**
     * Clean up servlet.
     */
    public void destroy() {
        LOG.debug("Cleaning up DEM Navigation servlet");
        super.destroy();
        LOG.debug("Done cleaning up DEM Navigation servlet");
    }

    /**
     * Get the root nodes of the online DOMR model.
     * 
     * @param a_session
     *            HTTP session of current user.
     * @param a_request
     *            HTTP call with, preferably, environment string in its
     *            parameters and the DEM dataset string in the "dataset" 
     *            parameter.
     * @param a_webtopResponse
     *            Response object to be filled with error/warning info.
     * @return Enumeration with the root nodes.
     * @throws WebTopException
     *             if something goes wrong.
     */
    public Enumeration getRootNodes(HttpSession a_session,
            HttpServletRequest a_request, WebTopResponse a_webtopResponse)
        throws WebTopException {

        LOG.debug("Getting online DEM root node");
        
        // Get open connection to service
        Connection connection = ConnectionManager.getOpenConnection(a_session);
        // Put DEM dataset string in parameter repository, if it exists in the
        // HTTP parameters
        String dataset = a_request.getParameter("dataset");
        // Only a dataset sent with the request replaces the stored one; without it the value from
        // an earlier call in the same connection stays in effect, and later diagram and cache
        // calls read it.
        if(dataset != null) {
            connection.getConnectionData().putString("dem.dataset", dataset);
        }
        
        // Get the root nodes of the online model
        return m_datasource.getRootNodes(connection, 
                getUserContextForRead(a_session));
    }

    /**
     * Get the child nodes of a given parent node.
     * 
     * @param a_id
     *            of parent of child nodes that are retrieved.
     * @param a_session
     *            HTTP session of current user.
     * @param a_request
     *            HTTP call with, preferably, environment string in its
     *            parameters.
     * @param a_webtopResponse
     *            Response object to be filled with error/warning info.
     * @return Enumeration with the child nodes, or null if the user context
     *         cannot be created.
     * @throws WebTopException
     *             if something goes wrong.
     */
     public Enumeration getChildNodes(String a_id, int nlevel, 
            HttpSession a_session, HttpServletRequest a_request, WebTopResponse a_webtopResponse)
            throws WebTopException {

        LOG.debug("Getting online DEM child nodes of parent node: " + a_id);
        Connection connection = ConnectionManager.getOpenConnection(a_session);
        try {
            UserContext userContext = 
                new UserContext
                ((String)WebTopServlet.getAttribute(a_session, "webtop.user"),
                 (String)WebTopServlet.getAttribute(a_session, "webtop.user.context"),
                 a_request.getSession());
            
            // The user context is set on the shared data source and used by the child lookup
            // while holding its lock, so another user's call cannot replace it in between.
            synchronized(m_datasource) {
                m_datasource.setUserContext(userContext);
                return m_datasource.getChildNodes(a_id, connection);
            }
        }
        catch(UserContextException e) {
            // A failed user context is only printed, and the caller gets null instead of an
            // exception.
            e.printStackTrace();
        }
        return null;
    }
}
