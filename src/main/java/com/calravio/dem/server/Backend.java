package com.calravio.dem.server;

import com.calravio.dem.server.navigation.NavigationDataSource;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This is the backend implementation class for the processbrowser that is embedded in this webui.
 * The processbrowser is a webui module that is dependent on the erp module.
 */
public class Backend extends AbstractBackend
{
    private static Logger LOG               = Logger.getLogger(Backend.class);
    
    
    public Backend()
    {
        /*
         * Define the servlets of this backend. The second parameter is the classname for the service.
         * The first parameter is a reference name for others to reach this servlet.
         */
        addService("NavigationServlet",         "com.calravio.dem.servlet.NavigationServlet");
        // The first argument is the name other code uses to reach the service; the second is the
        // class that is loaded.
        addService("DataServlet",               "com.calravio.dem.servlet.DEMDataServlet");
        addService("FormServlet",               "com.calravio.erp.servlet.ERPFormServlet");
        addService("ProcessViewerServlet",      "com.calravio.dem.servlet.ProcessViewerServlet");
        addService("HtmlServlet",               "com.calravio.dem.servlet.help.HtmlServlet");
    }        
    
    /**
     * Returns the BackendName
     */
    public String getIdentifier()
    {
        return "dem";
    }
    
    /**
     * Tells whether this is a 'dependent' backend.
     */
    public boolean isDependent()
    {
        return true;
    }   
    
    /**
     * This method must return true when the frontendjar of this backendmodule is signed.
     */
    public boolean hasSignedFrontEndJars()
    {
        return true;
    }

    /**
     * Returns true if this backend depends on the given backend (only the erp backend).
     */
    public boolean isDependentFromBackend(String a_backend)
    {
        // Case-insensitive; a null argument throws NullPointerException.
        if(a_backend.equalsIgnoreCase("erp"))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the processbrowser must be hidden from the frontend, i.e. when the erp
     * backend reports that the logged in user does not want the process browser.
     */
    public boolean mustBeHiddenInFrontEnd(HttpServletRequest a_request)
    {
        // Must run first, because the erp.username and erp.password session attributes read below
        // are expected to be filled by it.
        addBackendCredentialsToHttpSession(a_request);

        HttpSession session = getHttpSession(a_request);
        String username = (String) WebTopServlet.getAttribute(session, "erp.username");
        String password = (String) WebTopServlet.getAttribute(session, "erp.password");

        // The backend registered as "erp" must be the erp Backend class, or this cast throws
        // ClassCastException.
        if ((((com.calravio.erp.server.Backend) WebtopProperties.getInstance().getBackend(
                "erp"))).userWantsProcessBrowser(username, password, a_request))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns a String containing logged in user's authorized roles
     * 
     * @param a_request
     *            The HTTP request
     * @return XML data with the authorized roles
     */
    public static String getRoles(HttpServletRequest a_request)
    {
        return performDEMCall(a_request, "getRoles");
    }

    /**
     * Returns a String containing logged in user's authorized properties
     * 
     * @param a_request
     *            The HTTP request
     * @return XML data with the authorized properties
     */
    public static String getProperties(HttpServletRequest a_request)
    {
        return performDEMCall(a_request, "getProperties");
    }

    /**
     * Check to see whether static conditions must be evaluated
     * 
     * @return "true" or "false"; "true" when the check itself fails
     */
    public static String evaluateStaticConditions(HttpServletRequest a_request)
    {
        // getSession() creates a session if none exists, and getOpenConnection is then asked for
        // its connection.
        HttpSession session = a_request.getSession();
        Connection connection = ConnectionManager.getOpenConnection(session);

        // The function takes no parameters and returns an i8 value, which is read with
        // getReturnLongValue().
        BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop", "Is.eval.static.enabled", "i8", new Parameter[] {});

        try
        {
            dllCall.execute();
        }
        catch (BaanDLLCallException exa)
        {
            LOG.error("Could not retrieve wheter or not to evaluate static conditions, static conditions will not be evaluated. Please check if you have the latest version of tgintwebtop", exa);
            // If the call fails, static conditions are still evaluated.
            return "true";
        }

        // Only a return value of exactly 1 means "true"; 0 and any other value mean "false".
        return dllCall.getReturnLongValue() == 1 ? "true" : "false";
    }

    /**
     * Calls NavigationDataSource deleteCache() method via the OpenConnection stored in the HTTPSession
     * 
     * @param a_request
     *            The HTTP request
     */
    public static void deleteCache(HttpServletRequest a_request)
    {
        NavigationDataSource datasource = NavigationDataSource.getInstance();

        HttpSession session = a_request.getSession();
        Connection connection = ConnectionManager.getOpenConnection(session);

        datasource.deleteCache(connection);
    }

    /**
     * Call handler method for the Backend getRoles/getProperties Mechanism. The dataset parameter is filled with
     * the XML dataset stored in the connection data, and the given function of otgintwebtop is called for the
     * requested node.
     * 
     * @return the XML value of the output node
     * @throws WebTopException when the call fails or returns an error
     */
    private static String performDEMCall(HttpServletRequest a_request, String a_function) throws WebTopException
    {
        Connection connection = ConnectionManager.getOpenConnection(a_request.getSession());
        ConnectionData connectionData = connection.getConnectionData();

        // The dataset parameter is taken from the connection data
        String dataset = connectionData.getString("dem.dataset");
        if (dataset == null)
        {
            // With no stored dataset, an empty dataset element is sent so the DLL always receives
            // XML.
            dataset = "<dataset/>";
        }
        Parameter datasetParam = new Parameter("dataset", "inout");
        datasetParam.setXMLValue(dataset);

        // The ID of the ongoing object is inside the nodeID attribute
        String id = a_request.getParameter("nodeID");
        Parameter nodeIDParam = new Parameter("nodeID", "in");
        nodeIDParam.setXMLValue(id);

        // The return of this dll-call
        Parameter outNodeParam = new Parameter("output.node.id", "out");
        outNodeParam.setType("node");

        // the error message if applied within the DLL
        Parameter errParam = new Parameter("error.mess", "inout");
        errParam.setValue("");
        // The DLL writes its error text into this 132-character string parameter.
        errParam.setStringLength(132);

        BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop", a_function, "i8", new Parameter[] { datasetParam, nodeIDParam, outNodeParam, errParam });

        try
        {
            dllCall.execute();
        }
        catch (BaanDLLCallException exa)
        {
            // The BaanDLLCallException is not attached, so callers see only the function name.
            throw WebTopException.createWebtopFatalException(null,
                "DEMDataServlet could not perform " + a_function, null, false);
        }

        // Only a negative return counts as an error; zero and positive values are treated as
        // success.
        if (dllCall.getReturnLongValue() < 0)
        {
            String errorMsg = errParam.getStringValue();

            throw WebTopException.createGeneralException(errorMsg,
                "Call to otgintwebtop." + a_function + " returned error.", null, false);
        }

        // The return is the XML String with all the found roles or properties.
        return outNodeParam.getXMLValueAsString();
    }

    /**
     * this method returns the default properties of this backend.
     */
    public DefaultProperty[] getDefaultProperties()
    {
        // Category "BaanDEM", property "days.show.process.changed", with a default of 7.
        return new DefaultProperty[] { new DefaultProperty("BaanDEM", "days.show.process.changed", "7") };
    }

    /**
     * Check to see whether user is allowed to change company
     * 
     * @return "true" or "false"; "true" when the check itself fails
     */
    public static String allowedToChangeCompany(HttpServletRequest a_request)
    {
        HttpSession session = a_request.getSession();
        Connection connection = ConnectionManager.getOpenConnection(session);

        String user = (String) WebTopServlet.getAttribute(session, "erp.username");
        Parameter userParam = new Parameter("user", "in");
        userParam.setValue(user);

        // A missing or non-numeric cm.company parameter throws NumberFormatException, which is not
        // caught here.
        int cm_company = Integer.parseInt(a_request.getParameter("cm.company"));
        Parameter cmCompanyParam = new Parameter("cmcomp", "in");
        cmCompanyParam.setValue(cm_company);

        BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop", "user.allowed.to.change.company", "i8", new Parameter[] { userParam,
                cmCompanyParam });

        try
        {
            dllCall.execute();
        }
        catch (BaanDLLCallException exa)
        {
            String message = "Could not retrieve if it is allowed to change company for user ["+ user + "] and central modeling company [" + cm_company + "]. Please check if you have the latest version of tgintwebtop";
            LOG.error(message, exa);
            // If the call fails, the user is allowed to change company.
            return "true";
        }

        return dllCall.getReturnLongValue() == 1 ? "true" : "false";
    }
}
