/*
 * Serves the navigation tree for the ERP backend by making DLL calls on the session's open
 * connection and turning the returned XML into Menu and Session objects. getRootNodes reads the
 * single root MENU node, and getChildNodes fetches the subtree under a menu code to a requested
 * depth; both pass the result to fillMenu, which walks it recursively. The menu-data calls first
 * try getmenudatawebtop and retry the same parameters under getmenudata if that fails.
 * handleAdditionalMethod answers three extra requests: the user's display name, the help server
 * path and the full menu tree as an XML string.
 */
package com.calravio.erp.servlet;

import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.tree.Menu;
import com.calravio.erp.server.tree.MenuElement;
import com.calravio.erp.server.tree.Session;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.AbstractNavigationServlet;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  This class provides the Navigation Tree to WebTop.
 */
public class ERPNavigationServlet extends AbstractNavigationServlet
{
    /**
     *  The log for load tree.
     */
    private static final Logger LOG = Logger.getLogger(ERPNavigationServlet.class);

    /**
     * Returns an enumeration holding exactly one Menu, built from only the CODE and DESCRIPTION of
     * the root MENU node; its children are not filled here.
     */
    public Enumeration getRootNodes(HttpSession a_session, HttpServletRequest a_request, WebTopResponse a_webtopResponse) throws WebTopException
    {
        Connection connection = ConnectionManager.getOpenConnection(a_session);

        // The call starts set up for the newer backend, which returns the root MENU node directly;
        // older backends are switched below to a two-step lookup.
        BaanDLLCall dllCall = connection.createDLLCall("ottdllreadmenu", "getstartupmenunode", "node", new Parameter[0]);
        // Retrieve the correct function, depending on the backend version
        String version = (String) WebTopServlet.getAttribute(a_session, "backend.version");
        // Any "6" anywhere in the version string selects the direct call: for example "6.1" does,
        // while "5.0c" or a missing attribute (null) does not.
        boolean gemini = version != null && version.indexOf("6") != -1;
        if (!gemini)
        {
            // Older backends return only the root's menu code as a string, so getmenudata must be
            // called afterwards to get the node itself.
            dllCall.setFunction("getstartupmenu");
            dllCall.setReturnType("string");
        }

        try
        {
            dllCall.executeCallAndStoreErrors(a_webtopResponse);
        }
        catch (BaanDLLCallException exa)
        {
            exa.throwWebtopFatalException(dllCall);
        }

        if (!gemini)
        {
            // Retrieve the code of the root node and store it in rootData
            String rootData = dllCall.getReturnStringValue();
            // The returned code loses its final character before use, so a five-character return
            // becomes its first four; an empty string would throw here.
            rootData = rootData.substring(0, rootData.length() - 1);
            LOG.debug("rootData=" + rootData);

            // In order to fill the MenuElement object of the root node, the
            // menu data of the root node must be retrieved by means of a dll call.
            Parameter menuCode = new Parameter("menu.code", "in");
            Parameter nrLevels = new Parameter("no.levels", "in");
            Parameter errno    = new Parameter("errno", "out");

            // Retrieve sub nodes of the root node
            menuCode.setValue(rootData);
            // One level is enough, because only the root's own attributes are read below.
            nrLevels.setValue(1);
            errno.setType("int");
            // The same dllCall object is reused, so after this point getReturnXMLValue reads the
            // result of the menu-data call, not of getstartupmenu.
            dllCall.setFunction("getmenudatawebtop");
            dllCall.setReturnType("node");
            dllCall.setParameters(new Parameter[] { menuCode, nrLevels, errno });
            try
            {
                // A failure of getmenudatawebtop is caught and answered by retrying under
                // getmenudata; only a failure of that retry becomes fatal.
                dllCall.execute();
            }
            catch (BaanDLLCallException exb)
            {
                // Fall back to getmenudata when getmenudatawebtop() is not supported
                dllCall.setFunction("getmenudata");
                try
                {
                    dllCall.executeCallAndStoreErrors(a_webtopResponse);
                }
                catch (BaanDLLCallException exc)
                {
                    exc.throwWebtopFatalException(dllCall);
                }
            }
        }
        LOG.debug("getmenudata result retrieved");

        Node rootMenuNode = dllCall.getReturnXMLValue();
        // Each check passes a message only when contracts are on and the node breaks the rule;
        // otherwise it passes null.
        Contract.check(!Contract.isOff() && !(rootMenuNode instanceof Element)
                       ? "resulting rootMenuNode should be an org.w3c.dom.Element" : null);
        Contract.check(!Contract.isOff() && !rootMenuNode.getNodeName().equals("MENU")
                       ? "resulting rootMenuNode should be an MENU node" : null);

        // The MENU node has all the info to create a Menu object (see the function fillMenu())
        String label          = ((Element)rootMenuNode).getAttribute("DESCRIPTION");
        String sessionCode    = ((Element)rootMenuNode).getAttribute("CODE");
        Menu menuNode         = new Menu(sessionCode, label);

        Vector v = new Vector(1);
        v.add(menuNode);
        return v.elements();
    }

    /**
     * Get all nodes underneath the given node, in depth nlevel
     */
    public Enumeration getChildNodes(String a_id, int nlevel, HttpSession a_session, HttpServletRequest a_request, WebTopResponse a_webtopResponse) throws WebTopException
    {
        // Fetches the subtree under menu code a_id. For example, a_id "X" with nlevel 2 yields X's
        // direct children, each holding its own children.
        Connection connection = ConnectionManager.getOpenConnection(a_session);
        
        // Create the parameters
        Parameter menuCode = new Parameter("menu.code", "in");
        Parameter nrLevels = new Parameter("no.levels", "in");
        Parameter errno    = new Parameter("errno", "out");
        
        menuCode.setValue(a_id);
        nrLevels.setValue(nlevel);
        errno.setType("int");
        BaanDLLCall dllCall = connection.createDLLCall("ottdllreadmenu", "getmenudatawebtop", "node", 
                                                       new Parameter[] { menuCode, nrLevels, errno });
        try
        {
            dllCall.execute();
        }
        catch (BaanDLLCallException exa)
        {
            // Fall back to getmenudata when getmenudatawebtop() is not supported
            dllCall.setFunction("getmenudata");
            try
            {
                dllCall.executeCallAndStoreErrors(a_webtopResponse);
            }
            catch (BaanDLLCallException exb)
            {
                exb.throwWebtopFatalException(dllCall);
            }
        }

        // A null result means nothing is below a_id, and an empty enumeration is returned instead
        // of failing.
        Node menuData = dllCall.getReturnXMLValue();
        if (menuData == null)
        {
            return new Vector(0).elements();
        }
        // The returned node is the requested menu itself, so only its child nodes are turned into
        // MenuElements.
        return createNodeObjects(menuData.getChildNodes());
    }
    
    /**
     * Create node objects for the enumeration.
     */
    public Enumeration createNodeObjects(NodeList a_children)
    {
        Menu dummy = new Menu("", "");
        fillMenu(a_children, dummy);
        return dummy.getChildren(true); 
    }
    
    /**
     * This function fills a Menu object with the information from a list of
     * nodes.
     */
    private void fillMenu(NodeList a_children, Menu a_parent)
    {
        // Every child is cast to Element, so the list must hold element nodes only; a null item
        // ends the walk early and skips the rest.
        int length = a_children.getLength();
        for (int i = 0; i < length; ++i)
        {
            Node node = a_children.item(i);
            if (node == null)
            {
                break;
            }
            
            MenuElement menuNode = null;
            String xmlNodeName   = node.getNodeName();
            String label         = ((Element)node).getAttribute("DESCRIPTION");
            String sessionCode   = ((Element)node).getAttribute("CODE");
            
            // MENU nodes recurse into their own children, so nested menus are built to whatever
            // depth the XML carries.
            if (xmlNodeName.equals("MENU"))
            {
                // Fill a new Menu object, with all the descriptions of its sub nodes
                menuNode = new Menu(sessionCode, label);
                fillMenu(node.getChildNodes(), (Menu)menuNode);
            }
            else if (xmlNodeName.equals("SESSION") || xmlNodeName.equals("QUERY"))
            {
                // Create a new session node, this is a leaf node
                String argument = ((Element)node).getAttribute("ARGUMENT");
                // SESSION and QUERY both become Session leaves, with the ARGUMENT attribute stored
                // alongside code and label.
                menuNode = new Session(sessionCode, label, argument);
            }
            else if (xmlNodeName.equals("SHELL"))
            {
                // Ignore SHELL nodes.
            }
            else
            {
                // An unknown node name reports a contract message and, like SHELL, leaves menuNode
                // null, so nothing is added.
                Contract.check(!Contract.isOff() ? "Unknown node type " + xmlNodeName : null);
            }
            
            if (menuNode != null)
            {
                // Add the new menuNode as a child of the current node
                a_parent.addChild(menuNode);
            }
        }
    }

    protected String[] getAdditionalMethods()
    {
        // These are the three names that handleAdditionalMethod compares a_method against.
        return new String[] { "get.user.name", "get.help.server", "get.all.nodes" };
    }

    /**
     * Handle the additional navigation methods.
     */
    protected void handleAdditionalMethod(String a_method, HttpServletRequest a_request, WebTopResponse a_wtResponse)
    {
        // The three checks below are separate ifs, so a name matching none of them writes nothing
        // to the response.
        HttpSession session = a_request.getSession();

        LOG.debug("Handling method: " + a_method);

        if (a_method.equals("get.user.name"))
        {
            // The "admin" webtop user gets the fixed name "Administrator" without any backend
            // call.
            if ("admin".equals(WebTopServlet.getAttribute(session, "webtop.user")))
            {
                a_wtResponse.setArg("user.name", "Administrator");
            }
            else
            {
                Connection connection = ConnectionManager.getOpenConnection(session);
                ConnectionData data = connection.getConnectionData();

                LOG.debug("Start DLL call 'tc.get.logname'");
                String user = BaanDLLCallUtil.getUser(connection);
                LOG.debug("End DLL call 'tc.get.logname' (Result: " + user + ")");

                // When the backend returns no login name, the user stored in the connection data
                // is looked up instead.
                if (user == null)
                {
                    user = data.getUser();
                }

                Parameter userID = new Parameter("usercode", "in");
                userID.setValue(user);

                BaanDLLCall dllCall = connection.createDLLCall("ottdllreadmenu", "getusername", "string",  
                                                               new Parameter[] { userID });
                try
                {
                    dllCall.executeCallAndStoreErrors(a_wtResponse);
                }
                catch (BaanDLLCallException exa)
                {
                    exa.throwWebtopFatalException(dllCall);
                }

                // The display name comes from getusername for the resolved user code and is
                // returned as argument "user.name".
                String userName = dllCall.getReturnStringValue();
                a_wtResponse.setArg("user.name", userName);
            }
        }

        if (a_method.equals("get.help.server"))
        {
            Connection connection = ConnectionManager.getOpenConnection(session);
            Parameter cpac = new Parameter("cpac", "in");
            // Only dirname is read after the call; the other out parameters are given a length of
            // one character.
            cpac.setValue("tt");

            Parameter dirname = new Parameter("dirname", "out");
            dirname.setType("string");
            dirname.setStringLength(500); 

            Parameter filecontext = new Parameter("file.context", "out");
            filecontext.setType("string");
            filecontext.setStringLength(1);

            Parameter fileglossary = new Parameter("file.glossary", "out");
            fileglossary.setType("string");
            fileglossary.setStringLength(1);

            Parameter filecontents = new Parameter("file.contents", "out");
            filecontents.setType("string");
            filecontents.setStringLength(1);

            Parameter filedem = new Parameter("file.dem", "out");
            filedem.setType("string");
            filedem.setStringLength(1);

            BaanDLLCall dllCall = connection.createDLLCall("ottdllextint", "get.helpfile.paths", "int",
                                                            new Parameter[] { cpac, dirname, filecontext,
                                                                              fileglossary, filecontents, filedem });

            String dir = "";
            try
            {
                // Any failure in this block, including a failed DLL call, is logged and falls back
                // to "this" rather than aborting the request.
                dllCall.executeCallAndStoreErrors(a_wtResponse);
                dir = dirname.getStringValue();
                // A path ending in a backslash is cut at its first backslash, keeping only the
                // leading segment. For example, "srv\help\" becomes "srv", and "srv\" too.
                if (dir != null && dir.endsWith("\\"))
                {
                    dir = dir.substring(0, dir.length() - 1);
                    if (dir.indexOf('\\') >= 0)
                    {
                        dir = dir.substring(0, dir.indexOf('\\'));
                    }
                }
                // An empty or missing result becomes "this"; otherwise a trailing slash is
                // ensured, so "srv" becomes "srv/".
                if (dir == null || dir.equals(""))
                {
                    dir = "this";
                }
                else if (!dir.endsWith("/"))
                {
                    dir += "/";
                }
                LOG.debug("Help server: " + dir);
            }
            catch(Exception ex)
            {
                LOG.error("Exception", ex);
                dir="this";
            }

            a_wtResponse.setArg("help.server", dir);
        }

        if (a_method.equals("get.all.nodes"))
        {
            Connection connection = ConnectionManager.getOpenConnection(session);
            // Writes the complete menu tree as the "menus" response argument.
            getAllNodes(connection, a_wtResponse);
        }
    }

    /**
     * Get all nodes.
     */
    void getAllNodes(Connection a_connection, WebTopResponse a_wtResponse)
    {
        // A high level count makes the call return the complete menu tree
        Parameter callInfoParam  = new Parameter("CALLINFO",  "in");
        callInfoParam.setXMLValue("<CALLINFO><USER LEVELS='1000'/></CALLINFO>");

        Parameter callResultParam = new Parameter("callResult", "out");
        // The result comes back through this out parameter as an XML string, since the call itself
        // returns void.
        callResultParam.setType("xmlstring");

        BaanDLLCall dllCall = a_connection.createDLLCall("ottdllreadmenu", "getmenunode", "void", 
                                                         new Parameter[] { callInfoParam, callResultParam });
        try
        {
            dllCall.executeCallAndStoreErrors(a_wtResponse);
            a_wtResponse.setArg("menus", callResultParam.getXMLValueAsString());
        }
        catch (BaanDLLCallException ex)
        {
            ex.throwWebtopFatalException(dllCall);
        }
    }
}
