package com.calravio.dem.servlet;

import com.calravio.dem.server.Backend;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.DataServlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet with methods specific to the DEM.
 */
public class DEMDataServlet extends DataServlet {

	/**
	 * Handle methods that are specific for DEM. Checks for the "method"
	 * parameter and calls the correct method in a class where the method is
	 * implemented.
	 * 
	 * @param a_request
	 *            HTTP POST request
	 * @param a_webtopResponse
	 *            to be filled in with result of method
	 */
	protected void handleBackendSpecificMethod(HttpServletRequest a_request,
			WebTopResponse a_webtopResponse) throws WebTopException {
		// The "method" parameter is not checked for null here, so a request without it fails with
		// a NullPointerException instead of the unknown-method exception below.
		String method = a_request.getParameter("method");

		if (method.equalsIgnoreCase("getCentralModelingCompany")) {
			// Request central.modeling.company.<companyIndex>
			int companyIndex = Integer.parseInt(a_request.getParameter("companyIndex"));
			
			// Integer.parseInt throws NumberFormatException when "companyIndex" is missing or not
			// a number, so a bad index never reaches the repository lookup.
			String cmcompany = getCentralModelingCompany(a_request, companyIndex);

			a_webtopResponse.setArg("cmcompany", cmcompany);
		}
		else if (method.equalsIgnoreCase("getRoles")) {
			String roles = Backend.getRoles(a_request);
			a_webtopResponse.setArg("roles", roles);
		}
		else if (method.equalsIgnoreCase("getProperties")) {
			String properties = Backend.getProperties(a_request);
			a_webtopResponse.setArg("properties", properties);
		}
		else if (method.equalsIgnoreCase("evaluateStaticConditions")) {
			String evaluate = Backend.evaluateStaticConditions(a_request);
			a_webtopResponse.setArg("evaluate", evaluate);
		}
		else if (method.equalsIgnoreCase("deleteCache")) {
			Backend.deleteCache(a_request);
		}
        else if (method.equalsIgnoreCase("allowedToChangeCompany")) {
            String allowed = Backend.allowedToChangeCompany(a_request);
            a_webtopResponse.setArg("allowed", allowed);
        }
		else {
			// TODO: more specific exception
			throw WebTopException.createGeneralException(null,
					"HTTP request posted for unknown method \""
							+ method + "\"",
							null,
							false);
		}
	}

	/**
     * Get value from own parameter repository, which was retrieved
     * from the central parameter repository.
     *
	 * @param a_request for which we want the central modeling company.
	 * @param a_companyNumber number for which we want the central 
     * modeling company.
     * @return string equivalent of a_companyNumber central modeling 
     * company
	 * @throws WebTopException
	 */
    public String getCentralModelingCompany(HttpServletRequest a_request, 
            int a_companyNumber) throws WebTopException {
        
        HttpSession session = a_request.getSession();
        // Get open connection to service
        Connection conn = ConnectionManager.getOpenConnection(session);
        ConnectionData connectionData = conn.getConnectionData();
        
        // The key is built from the number as given, e.g. company 3 reads
        // "central.modeling.company.3"; no range check is made on the number.
        return connectionData.getString("central.modeling.company." + 
                a_companyNumber);
    }

    /**
     * Not used by DEM.
     *
     * @param a_callInfo String with XML form
     * @param a_session HttpSession object for current thread
     * @param a_webtopResponse Response object to fill 
     * @return empty string
     */
    protected String getFormFieldData(String a_callInfo, HttpSession a_session,
            WebTopResponse a_webtopResponse) throws ServletException {
    	// Returns an empty string so the inherited form handling gets a value without doing any
    	// work.
    	return "";
    }

    /**
     * Not used by DEM.
     * 
     * @param a_callInfo String with XML form
     * @param a_session HttpSession object for current thread
     * @param a_webtopResponse Response object to fill 
     * @return empty string
     */
    protected String callBusinessLogic(String a_callInfo,
            HttpSession a_session, WebTopResponse a_webtopResponse)
            throws ServletException {
    	return "";
    }

}
