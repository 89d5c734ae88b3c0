package com.branerix.webui.server.security;

import com.branerix.webui.server.util.ConfigurationException;
import com.calravio.webtop.servlet.FileTransferServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides the ability to update the tomcat settings
 */
public class TomcatHttpsConfig {
    /**
     * Fields start empty rather than null, so the getters never return null even when initialize()
     * finds nothing to copy.
     */
    private String keystoreFilename = "";
    private String keystorePassword = "";
    private String port = "";

    private File serverXml;

    /**
     * The logger is keyed to Store, not to this class, so its output appears under that category.
     */
    private static final Logger LOG = Logger.getLogger(Store.class);

    /**
     * Constructor without progress output
     */
    public TomcatHttpsConfig() {
    	this(null);
    }

    /**
     * Constructor
     * @param pStream progress output, may be null
     */
    public TomcatHttpsConfig(PrintStream pStream) {
        try {
        	// If catalina.home is unset, tomcatDir() returns null and the path below begins with
        	// the literal text "null".
        	String tomcatBaseDir = tomcatDir();
        	if ( pStream != null )
            	pStream.println("\n   Check Tomcat base directory");
        	serverXml = new File(tomcatBaseDir + "conf" + File.separator + "server.xml");
            if( !serverXml.exists() ) {
            	if ( pStream != null )
            		pStream.println("   Tomcat server.xml does not exist: " + serverXml);
                // A missing server.xml is thrown as an IOException only so it reaches the same
                // catch as other I/O failures.
                throw new IOException();
            }
            // getFilenameAndPassword() swallows ConfigurationException, so a bad Tomcat
            // configuration leaves the defaults in place instead of failing construction.
            getFilenameAndPassword();
            if ( pStream != null )
            	pStream.println("   Ok\n");
        }
        catch (IOException ex) {
        	LOG.error("tomcatHttpsConfig(): Failed to get server.xml file. (Exception : " + ex.getMessage() + ")");
            // Every failure here becomes an unchecked RuntimeException; callers cannot tell a
            // missing file from other I/O errors.
            throw new RuntimeException("   Is not possible to parse the server.xml file");
        }
    }

	/**
	 * Reads the keystore file name, its password and the HTTPS port from Tomcat's server.xml.
	 */
	public void getFilenameAndPassword() {
		try {
            TomcatWebServer tomcatWebServer = TomcatWebServer.getInstance();
        	setKeystoreFilename(tomcatWebServer.getKeyStoreFilePath());
        	setKeystorePassword(tomcatWebServer.getKeystorePassword());
        	int httpsPort = tomcatWebServer.getHttpsPort();
            // A negative port is treated as "not configured" and leaves the port empty.
            if ( httpsPort > -1 )
            	setPort(String.valueOf(httpsPort));
        }
        catch (ConfigurationException ex) {
        	LOG.error("getFilenameAndPassword(): Failed to parse server.xml file. (Exception : " + ex.getMessage() + ")");
        }
	}


    /**
     * @return Returns the port.
     */
    public String getPort() {
        return port;
    }

    /**
     * @param a_port The port to set.
     */
    public void setPort(String a_port) {
    	// Null is ignored, so the port keeps its previous value and never becomes null.
    	if ( a_port != null )
    		this.port = a_port;
    }

    /**
     * @param filename The keystore file name to set.
     */
    public void setKeystoreFilename(String filename) {
        if( filename != null ) {
            this.keystoreFilename = filename;
        }
    }

    /**
     * @return Returns the keystore file name.
     */
    public String getKeystoreFilename() {
        return keystoreFilename;
    }

    /**
     * @param password The keystore password to set; empty means the default password.
     */
    public void setKeystorePassword(String password) {

        // An empty or missing password falls back to "changeit", so the stored password is never
        // empty.
        if( StringUtil.isEmpty(password) ) {
            keystorePassword = "changeit";
        }
        else {
            keystorePassword = password;
        }
    }

    /**
     * @return Returns the keystore password.
     */
    public String getKeystorePassword() {
        return keystorePassword;
    }

    /**
     * Get Tomcat base directory
     * @return String
     */
    private static String tomcatDir() {
    	String a_tomcatBaseDir = System.getProperty("catalina.home");
    	// Normalize directory path
    	if(a_tomcatBaseDir != null && !a_tomcatBaseDir.endsWith("\\") && !a_tomcatBaseDir.endsWith("/"))
    		a_tomcatBaseDir += File.separator;
    	return a_tomcatBaseDir;
    }

   public boolean setHttpsConfiguration(PrintStream printStream, String tomcatPort) {
       boolean ok = false;
        try {
            TomcatWebServer tomcatWebServer = TomcatWebServer.getInstance();
            try {
                // A non-numeric port is rethrown as ConfigurationException so the outer catch
                // prints a readable message.
                tomcatWebServer.setHttpsPort(Integer.parseInt(tomcatPort));
                tomcatWebServer.setKeyStore(keystoreFilename, keystorePassword);
                printStream.println("   Tomcat web server configuration updated successfully (" + tomcatWebServer.getConfigFilePath() + ")");
                LOG.info("setHttpsConfiguration(): Updated file " + tomcatWebServer.getConfigFilePath());
                ok = true;
            } catch(NumberFormatException e) {
                throw new ConfigurationException("Tomcat HTTPS port number must be numeric!");
            }
        }
        catch (Exception ex) {
            // The error text names serverXml, which may differ from the file actually written by
            // TomcatWebServer.
            printStream.println("\n   Error updating Tomcat web server configuration (" + serverXml.getAbsolutePath() + "):");
            printStream.println("\n     " + ex.getMessage() + "\n");
            LOG.error("setHttpsConfiguration(): Error updating server.xml file", ex);
        }
        return ok;
   }

   /**
    * Copies the file to "&lt;file&gt;.backup&lt;milliseconds&gt;" beside it. A file that does not
    * exist is left alone; a failed backup is reported and does not stop the caller.
    *
    * @param a_ps progress output
    * @param a_file the file to back up
    */
   public static void makeBackup(PrintStream a_ps, File a_file) {
       if (!a_file.exists())
           return;
       File backup = new File(a_file.getAbsolutePath() + ".backup" + System.currentTimeMillis());
       try {
           FileTransferServlet.read(new FileInputStream(a_file), new FileOutputStream(backup));
           a_ps.println("   Created backup " + backup.getAbsolutePath());
       }
       catch (IOException e) {
           a_ps.println("   Cannot create backup of " + a_file.getAbsolutePath());
       }
   }

   /**
    * Find a commented-out node containing the given text and uncomment it
    *
    * @param a_doc document owning the nodes
    * @param a_nodeList nodes to search
    * @param a_partOfComment text the comment must contain
    * @return true if a node was uncommented
    * @throws SAXException
    * @throws IOException
    */
   public static boolean findCommentedNodeAndUncommentIt(Document a_doc, NodeList a_nodeList, String a_partOfComment)
                                                        throws IOException, SAXException {
       for (int i = 0; i < a_nodeList.getLength(); i++) {
         Node node = a_nodeList.item(i);
         String nodeName = node.getNodeName();
         String nodeValue = node.getNodeValue();
         // figure out whether we have the commented out node and it contains the specific value
         // -- (this is the case where we need to modify comment and activate/deactivate the node)
         if (nodeName != null && nodeName.equals("#comment") && nodeValue != null && nodeValue.contains(a_partOfComment)) {
           // parse comment to get the originally commented node
           // -- (to get rid of comment markers, we must parse its string content as xml)
           DOMParser   parser = new DOMParser();
           // Doctype declarations are rejected because the comment text is parsed as a standalone
           // XML document.
           parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
           InputSource source = new InputSource(new StringReader(node.getNodeValue()));
           parser.parse(source);
           // The comment must hold exactly one well-formed element; text outside a single root
           // makes parse() throw SAXException.
           Node          newNode = parser.getDocument().getFirstChild();
           // We have to import the parsed node into the original doc (node created in parser doc cannot be apparently appended to original doc)
           // -- this is an important part of this code
           Node  importedNode = a_doc.importNode(newNode, true);
           // Replacing the node shrinks a live NodeList, which is safe only because the method
           // returns immediately afterward.
           node.getParentNode().replaceChild(importedNode, node);

           return true;
         }
       }
       return false;
   }

}
