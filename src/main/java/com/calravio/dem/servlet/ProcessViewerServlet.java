package com.calravio.dem.servlet;

import com.calravio.dem.server.BpdCacheManager;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.CachedForm;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.AbstractFormServlet;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Servlet that will contact (via connection) the DOMR web server on the Baan 
 * server. BPD files (diagrams) will be cached on the webservice.
 */
public class ProcessViewerServlet extends AbstractFormServlet {
    private static final Logger LOG = 
        Logger.getLogger(ProcessViewerServlet.class);

    /**
     * Get the diagram or delete the cache, also log incoming request and
     * the end of its handling.
     * The HTTP response is sent by this servlet itself.
     * 
     * @param a_request HTTP post request
     * @param a_response to send result back to browser
     * @throws IOException when returning response fails
     */
    public void handleDoGetAndPost(HttpServletRequest a_request, 
            HttpServletResponse a_response) throws IOException {
        WebTopResponse webtopResponse = new WebTopResponse();

        String method = a_request.getParameter("method");
        
        LOG.info("doPost() starts handling request for method: " 
                + method);

        // A missing method is rejected before any dispatch, so the comparisons below never run on
        // null.
        if (method == null) {
            LOG.error("doPost() didn't receive a \"method\" parameter");
            throw new RuntimeException(
                    "Request doesn't contain \"method\" parameter");
        }

        if (method.equalsIgnoreCase("getDiagram")) {
            // Request contains node id of DEM node with diagram
            getDiagram(a_request, a_response, webtopResponse);
            // The response is sent here only after getDiagram returns normally; if it throws,
            // nothing has been sent and the exception leaves this method.
            webtopResponse.send(a_response);
        }
        else if (method.equalsIgnoreCase("deleteCache")) {
            deleteCache(a_request);
            webtopResponse.send(a_response);
        }
        else {
            LOG.error("doPost() doesn't support \""
                    + method + "\" method");
            throw new RuntimeException(
                    "Request posted for unknown method \"" + method
                    + "\"");
        }
                
        // This is logged only for supported methods, since the other branches throw first.
        LOG.info("doPost() finished handling request for method "
                + method);
    }

    /**
     * Get the diagram (BPD export) of a process while using the cache and check 
     * against the backend.
     * Steps are as follows:
     * 
     * 1. Get ID of process, baan environment and company/version/model/language for which the 
     * process is requested.
     * 2. Get cached diagram.
     * 3. Get the change-date from the backend and compare it with the cache.
     *     3a. If the cache is up to date, use its contents; if the form in the browser
     *         is also up to date, return an empty string.
     *     3b. Otherwise, continue from 4.
     * 4. If we get here, cache is out of date, not present or unreadable. Get diagram
     * from backend and write it to cache.
     * 
     * @param a_request with baan environment and HTTP header with timestamp of form in browser cache
     * @param a_response HTTP response, used to check the form in the browser
     * @param a_webtopResponse to be filled in with result of method
     * @throws WebTopException in case of error while getting from cache or backend
     */
    private void getDiagram(HttpServletRequest a_request, 
            HttpServletResponse a_response, WebTopResponse a_webtopResponse) 
            throws WebTopException {

        // Retrieve data from the HTTP parameter repository
        String procString = a_request.getParameter("demkey");
        String procId = a_request.getParameter("processid");
        HttpSession httpSession = a_request.getSession();
        String baanEnvironment = (String) WebTopServlet.getAttribute(
                httpSession,
                "baan.environment");
        
		// Get the cache for the BPD files
        BpdCacheManager cacheManager = new BpdCacheManager(baanEnvironment);

        // Get the company, version, language and model corresponding with the process
        Connection connection = ConnectionManager.getOpenConnection(httpSession);
        String datasetString = 
            connection.getConnectionData().getString("dem.dataset");
        // The dataset string stored under "dem.dataset" must parse to an element; if no dataset
        // was ever put in the connection, this step has nothing to parse.
        Element datasetElement = (Element)DOMConverter.
            convertStringToNode(datasetString);
        String company = datasetElement.getAttribute("company");
        String version = datasetElement.getAttribute("version");
        String model = datasetElement.getAttribute("model");
        String lang = datasetElement.getAttribute("language");

        // Every value becomes a directory or file name under the cache, so one holding a separator
        // or "." or ".." could point outside its own cache folder; all are checked before any path
        // is built.
        if (!isSingleNameElement(company) || !isSingleNameElement(version)
                || !isSingleNameElement(model) || !isSingleNameElement(lang)
                || !isSingleNameElement(procId + ".bpd")) {
            throw WebTopException.createGeneralException("dem.error.pv",
                    "Invalid name for BPD cache file", null, false);
        }
        
        File cachedFile;
        CachedForm form;
        String diagramName;
        try {
            cachedFile = cacheManager.getFile("dem", company, version, model,
                        lang, procId + ".bpd");
            form = new CachedForm(cachedFile);
            diagramName = cachedFile.getPath();
        }
        catch (IOException ex) {
            throw WebTopException.createGeneralException("dem.error.pv",
                    null, ex, false);
        }

        String content = "";
        boolean isUptodate = false;

        // Three outcomes: cache newer than the backend is read back; an older or unchecked cache
        // and a missing file both fall through to a fresh fetch that overwrites the file.
        if (form.exists()) {
            if (formOnWebserverIsUptodate(a_request, 
                    procString, form.lastModified(), a_webtopResponse)) {
                LOG.info("Using existing form in cache: " + diagramName);

                // Get the contents of the cache file
                try (FileInputStream fis = new FileInputStream(cachedFile);
                        BufferedReader reader = new BufferedReader(
                            new InputStreamReader(fis, "UTF8"))) {
                    StringBuffer strBuf = new StringBuffer();
                    String s;
                    // readLine drops line breaks, so the cached content comes back as one line;
                    // this is fine for the XML text written below but does not reproduce the file
                    // byte for byte.
                    for (s = reader.readLine(); s != null; s = reader.readLine()) {
                        strBuf.append(s);
                    }    
                    content = strBuf.toString();
            		// Set only after the whole file was read, so a read failure leaves it false
            		// and the diagram is fetched again.
            		isUptodate = true;

            		// See if form in web browser still up-to-date
            		if (formInBrowserIsUptodate(a_request, a_response, 
            				form)) {
        	    		// An empty content tells the browser its own copy is still current; the
        	    		// cache still counts as up to date so nothing is refetched.
        	    		content = "";
            		}
                }
                catch (IOException ex) {
                	LOG.info("Unable to read the contents of file "
                            + diagramName);
                }
            }
            else {            
                LOG.info("Overwriting existing form in cache: " + diagramName);
            }
        }
        else {
            LOG.info("Creating form in cache: " + diagramName);
        }
        
        if (!isUptodate) {
            try {
                Node diagNode = 
                    getDiagramFromBackend(a_request, procString, a_webtopResponse);

    	    	content = DOMConverter.convertNodeToString(diagNode);
        	    	
    	    	// The file is written to the same path it was read from, so the next request for
    	    	// this process finds it and checks its timestamp.
    	    	try (FileOutputStream fos = new FileOutputStream(diagramName);
    	    	        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
    		        	fos, "UTF8"))) {
    	    	    writer.write(content);
    	    	    writer.flush();
    	    	}
            }
            catch (IOException ex) { 
                throw WebTopException.createGeneralException(
                        "dem.error.pv", "Could not write BPD to cache file", ex, true);
            }
        }
        
        // Wrapping in CDATA lets the diagram XML travel as text inside the response; content that
        // itself contains "]]>" would end the section early.
        content = "<![CDATA[" + content + "]]>";
        LOG.debug("*** PVSrvlt-getDiagram content=" + content);
        a_webtopResponse.setArg("returnValue", content);
    }
    
    /**
	 * Get the diagram (BPD export) of a process from the backend.
	 * 
	 * @param a_request contains environment, process ID etc.
	 * @param a_process of which the BPD is asked
	 * @return contents of the BPD
	 * @throws WebTopException in case call to dll function fails
	 */
	private Node getDiagramFromBackend(HttpServletRequest a_request, 
			String a_process, WebTopResponse a_response)
			throws WebTopException {

        HttpSession httpSession = a_request.getSession();
    	Connection connection = ConnectionManager.getOpenConnection(httpSession);
        String dataset = 
            connection.getConnectionData().getString("dem.dataset");
   		Parameter datasetParam = new Parameter("dataset", "in");
   		Parameter processParam = new Parameter("process", "in");
    	Parameter outNodeParam = new Parameter("output.node.id", "out");
    	Parameter errorParam = new Parameter("error.mess", "inout");
   		datasetParam.setXMLValue(dataset);
   		processParam.setXMLValue(a_process);
    	outNodeParam.setType("node");
    	errorParam.setValue("");
    	// The error buffer is fixed at 132 characters, so longer backend messages come back cut
    	// off.
    	errorParam.setStringLength(132);
    	
    	BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop",
    			"getprocessdiagram", "i8", 
    			new Parameter[] {datasetParam, processParam, outNodeParam,
    			                 errorParam});

    	try {
			dllCall.executeCallAndStoreErrors(a_response);
		} catch (BaanDLLCallException exa) {
			throw WebTopException.createGeneralException("dem.error.pv",
					"Call to otgintwebtop.getprocessdiagram failed. Could not get BPD from backend",
					exa,
					true);
		}

    	// A negative return value is the backend's failure signal; the text it left in the error
    	// parameter becomes the exception key.
    	if (dllCall.getReturnLongValue() < 0) {
    		String errorMsg = errorParam.getStringValue();

    		LOG.error(errorMsg);
    		
		   	throw WebTopException.createGeneralException(errorMsg,
			   			"Call to otgintwebtop.getprocessdiagram returned error",
			   			null,
			   			false);
    	}

    	// Return the result
    	Node outputNode = outNodeParam.getXMLValue();
    	// The diagram is the first child of the output node, not the output node itself.
    	return outputNode.getFirstChild();
	}

    /**
     * Check if the cached form on the webserver is still up to date, based on
     * the last-modified timestamp.
     * 
     * @param a_request contains environment, process ID etc.
     * @param a_process whose BPD is asked.
     * @param a_cacheLastModified to compare to.
     * @param a_response to give error info to.
     * @return true if cache is uptodate, false if not or the call fails
     */
    private boolean formOnWebserverIsUptodate(HttpServletRequest a_request,
            String a_process, long a_cacheLastModified, 
            WebTopResponse a_response) throws WebTopException {
        // Get the dataset corresponding with the process
        HttpSession httpSession = a_request.getSession();
        Connection connection = ConnectionManager.getOpenConnection(httpSession);
        String dataset = 
            connection.getConnectionData().getString("dem.dataset");
        Parameter datasetParam = new Parameter("dataset", "in");
        Parameter processParam = new Parameter("process", "in");
        Parameter outNodeParam = new Parameter("output.node.id", "out");
        Parameter errorParam = new Parameter("error.mess", "inout");
        datasetParam.setXMLValue(dataset);
        processParam.setXMLValue(a_process);
        outNodeParam.setType("node");
        errorParam.setValue("");
        errorParam.setStringLength(132);
        
        BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop",
                "getlastmodified", "i8", 
                new Parameter[] {datasetParam, processParam, outNodeParam,
                                 errorParam});

        try {
            dllCall.executeCallAndStoreErrors(a_response);
        }
        catch (BaanDLLCallException ex) {
            LOG.error("formOnWebserverIsUptodate caught exception", ex);

            // A failed call counts as "not up to date", so the caller fetches the diagram again
            // rather than failing the request.
            return false;
        }

        if (dllCall.getReturnLongValue() < 0) { 
            String errorMsg = errorParam.getStringValue();
            
            // Unlike a failed call, a negative return is raised as a fatal exception and ends the
            // request.
            throw WebTopException.createWebtopFatalException(errorMsg,
                    "Call to otgintwebtop.getlastmodified returned error.", null, false);
        }
       
        // Process the result to get the timestamp
        Node outputNode = outNodeParam.getXMLValue();
        Node processNode = outputNode.getFirstChild();
        String changeDate = ((Element)processNode).getAttribute("change.date");
        // "change.date" must be a plain decimal number; anything else throws
        // NumberFormatException.
        long backendLastModified = new Long(changeDate).longValue();
        
        // Compare timestamps
        LOG.debug("isProcessModified, Cache: " + a_cacheLastModified
                + " backend: " + backendLastModified);
        // Equal timestamps count as up to date, so a cache written in the same millisecond as the
        // backend change is reused.
        return a_cacheLastModified >= backendLastModified;
    }

    /**
     * Delete cached BPD files.
     * 
     * @param a_request with baan environment.
     * @throws WebTopException in case of error while deleting the cache.
     */    
    private void deleteCache(HttpServletRequest a_request)
            throws WebTopException {
        HttpSession httpSession = a_request.getSession();
        String baanEnvironment = 
            (String) WebTopServlet.getAttribute(httpSession,
                    "baan.environment");

        // Get the cache for the BPD files
        BpdCacheManager cacheManager = new BpdCacheManager(baanEnvironment);
     
        // Get the company, version and model of the dataset
        Connection connection = 
            ConnectionManager.getOpenConnection(httpSession);
        String datasetString = 
            connection.getConnectionData().getString("dem.dataset");
        Element datasetElement = (Element)DOMConverter.
            convertStringToNode(datasetString);
        String company = datasetElement.getAttribute("company");
        String version = datasetElement.getAttribute("version");
        String model = datasetElement.getAttribute("model");

        // Only company, version and model are checked because these are the only names used in the
        // directory to delete; language and process are not part of it.
        if (!isSingleNameElement(company) || !isSingleNameElement(version)
                || !isSingleNameElement(model)) {
            throw WebTopException.createGeneralException("dem.error.pv",
                    "Invalid name for BPD cache directory", null, false);
        }

        try {
            cacheManager.deleteBPDFiles("dem", company, version, model);    
        }
        catch (IOException ex) {
            throw WebTopException.createGeneralException("dem.error.pv",
                    null, ex, false);
        }
    }


    /**
     * Check that a value used in a cache path is a single name element.
     * 
     * @param a_name value to check
     * @return true if the value contains no separator and is no relative
     *         directory reference
     */
    private static boolean isSingleNameElement(String a_name) {
        // Both slash kinds are rejected on every platform, not only the local File.separatorChar,
        // so a name stays one element wherever the cache lives.
        return a_name != null
                && a_name.indexOf('/') < 0
                && a_name.indexOf('\\') < 0
                && a_name.indexOf(File.separatorChar) < 0
                && !a_name.equals(".")
                && !a_name.equals("..");
    }

    /**
	 * @see com.calravio.webtop.servlet.AbstractFormServlet#getDefaultLanguageCode()
	 */
	protected String getDefaultLanguageCode() {
		return null;
	}
}
