/*
 * Drives the online form-cache generation wizard, one action per request, and keeps its state in
 * the HTTP session between calls. A typical sequence is connect, which stores a
 * ConnectionByEnvironment, then getinterface, getpackcombs, getlangs and getpacksmods, then fill,
 * which writes the language map and runs OnlineFormCacheGenerator, and finally close. Actions
 * after connect read the stored connection, so connect must succeed first. Validation, the key
 * prefix and the saved-field keys are supplied through FormGenerationServlet hooks, and unknown
 * actions fall through to handleCommonRequestAndResponse.
 */
package com.calravio.erp.servlet;

import com.calravio.eboks.server.LogUtil;
import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.Util;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.cache.ConnectionByEnvironment;
import com.calravio.erp.server.fd.pipeline.cache.OnlineFormCacheGenerator;
import com.calravio.erp.server.fd.pipeline.cache.XFECacheInfo;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Servlet to handle online form cache generation requests.
 */
public class OnlineFormGenerationServlet extends FormGenerationServlet {

   /**
    * Session key under which getlangs stores the language array that fill consumes and then
    * removes.
    */
   private static final String LANGUAGES         = "languages";
   private static final String BAAN_IV = "baaniv";
   private static final String CORELLI = "corelli";
   private static final String REGER = "reger";
   private static final String GEMINI = "gemini";
   /**
    * isGeminiOrLater compares positions in this list, so the versions must stay in ascending
    * order; GEMINI sits at index 3.
    */
   private static final List BACKENDVERSIONS = Arrays.asList(new String[] {BAAN_IV, CORELLI, REGER, GEMINI});

   private static final String EXECUTION_FAILURE_MESSAGE = "Failed to execute some function on the ERP Application Server";
   private static final String APPLICATION_SERVER_ERROR  = "Application Server Error";

   /**
    * Attribute names read from the XML nodes returned by the DLL calls.
    */
   private static final String SESSIONCOUNT_ATTRIBUTE = "SESSIONCOUNT";
   private static final String DESCRIPTION_ATTRIBUTE  = "DESCRIPTION";
   private static final String NAME_ATTRIBUTE         = "NAME";
   
   /**
    * Session key for the ConnectionByEnvironment created by connect and read by the later actions.
    */
   private static final String CONNECTION = "connection";
   private static final String PREFIX = "online.";

   private static final String PASSWORD_ERROR_MESSAGE = "Invalid Password.";
   private static final String PASSWORD_DETAIL_MESSAGE =
         "Please enter the password for the user you just specified.<br>" +
         "It cannot remain empty.";
   private static final String USER_ERROR_MESSAGE = "Invalid User Name.";
   private static final String USER_DETAIL_MESSAGE =
         "Please enter the user name valid for the Infor ERP system from which" +
         "<br>you want to retrieve XFE form dumps.";   
   
   /**
    * Each row names a saved field, with an optional second entry as its default; xferootdir and
    * logdir default to the JVM temporary directory.
    */
   private static final String[][] LRU_KEYS =
         {{"baanenv"}, {"username"}, {"xferootdir", System.getProperty("java.io.tmpdir") },
          {"logdir", System.getProperty("java.io.tmpdir") }, {"interface"} };   
   
   private static final Logger LOG
   = Logger.getLogger(OnlineFormGenerationServlet.class);   

   
   
   
   @Override
   final void prepareXFEDir(HttpServletRequest a_request)
   {
      // The directory comes from the xferootdir attribute and is created with its parents when
      // missing.
      File xfeDir = new File((String)a_request.getAttribute("xferootdir"));
      if (!xfeDir.exists())
      {
         xfeDir.mkdirs();
      }
   } // end prepareXFEDir




   /**
    * @see FormGenerationServlet#checkAdditionalData
    */
   @Override
   StatusMessage checkAdditionalData(HttpServletRequest a_request)
   {
      return checkUser(a_request);
   } // end checkAdditionalData


   private StatusMessage checkUser(HttpServletRequest a_request)
   {
      // The username is checked before the password, so when both are empty only the user message
      // is returned.
      if (StringUtil.isEmpty((String)a_request.getAttribute("username")))
      {
         return new StatusMessage("alert", "Incorrect Data", USER_ERROR_MESSAGE,
               USER_DETAIL_MESSAGE);
      }
      if (StringUtil.isEmpty((String)a_request.getAttribute("password")))
      {
         return new StatusMessage("alert", "Incorrect Data", PASSWORD_ERROR_MESSAGE,
               PASSWORD_DETAIL_MESSAGE);
      }

      return new StatusMessage();
   } // end checkUser


   /**
    * @see FormGenerationServlet#checkXFERootDir
    */
   @Override
   final StatusMessage checkXFERootDir(HttpServletRequest a_request)
   {
      String xfeRootDirName = (String)a_request.getAttribute("xferootdir");
      // The checks run in order: empty name, missing path, path that is not a directory. The first
      // failure gives an alert; otherwise a no-argument StatusMessage is returned.
      if (StringUtil.isEmpty(xfeRootDirName))
         return new StatusMessage("alert", "Incorrect Data",
                                  "You have to enter a valid and existing path for the XFE directory."
                                  , null);

      File xfeRootDir = new File(xfeRootDirName);
      if (!xfeRootDir.exists())
         return new StatusMessage("alert", "Incorrect Data",
                                  "You have entered an incorrect path for the XFE directory."
                                  , getXFEDirDoesNotExistMessage(xfeRootDirName));

      if (!xfeRootDir.isDirectory())
         return new StatusMessage("alert", "Incorrect Data",
                                  "You have entered an incorrect path for the XFE directory."
                                  , getXFEDirIsNoDirMessage(xfeRootDirName));

      return new StatusMessage();
   } // end checkXFERootDir


   /**
    * @see FormGenerationServlet#getPrefix()
    */
   @Override
   final String getPrefix()
   {
      return PREFIX;
   }


   /**
    * @see FormGenerationServlet#getKeys()
    */
   @Override
   final String[][] getKeys()
   {
      return LRU_KEYS;
   }

   /**
    * Handles the specific requests and responses of this servlet.
    * @param a_request The servlet request
    * @param a_response The servlet response
    * @throws IOException if an I/O error has occurred
    */
   @Override
   public void handleSpecificRequestAndResponse(HttpServletRequest a_request, HttpServletResponse a_response)
      throws IOException
   {
      String action = (String) a_request.getAttribute("action");

      // The stream is obtained for every action, but only fill writes to it.
      PrintStream printStream = getPrintStream(a_response);

      if ("getenvs".equalsIgnoreCase(action))
      {
        WebTopResponse response = new FormGeneratorWebTopResponse();
        // getenvs needs no connection; it returns the configured environments as a comma separated
        // list.
        response.setArg("envlist", Util.toCSV(WebtopProperties.getInstance().getBaanEnvironments()));
        response.send(a_response);
      }
      else if ("connect".equalsIgnoreCase(action))
      {
         // Save some of the request parameters
         saveData(a_request);

         WebTopResponse response = new FormGeneratorWebTopResponse();
         String environment = a_request.getParameter("baanenv");
         String user = a_request.getParameter("username");
         String password = a_request.getParameter("password");
         String hostName = a_request.getParameter("hostname");
         String ipAddress = a_request.getParameter("ipaddress");

         ConnectionByEnvironment connection = new ConnectionByEnvironment(environment, user, password,
                                                                          hostName, ipAddress);
         try
         {
            connection.connect();

            String xmlForm = connection.getConnectionParameter("erp.xmlform");
            // Example: if erp.xmlform is absent or "0", the connection is kept in the session. If
            // it is "1", the backend builds forms itself, so an error is returned and the
            // connection is closed without being stored.
            if (xmlForm == null || Integer.parseInt(xmlForm) <= 0)
            {
               setAttribute(a_request.getSession(), CONNECTION, connection);
            }
            else
            {
               response.setArg("status", "error");
               response.setArg("title", "No form cache needed");
               response.setArg("message", "Forms are generated at runtime by backend.");
               response.setArg("detail",
                               "This ERP backend will generate the forms at runtime when sessions are started.\n" +
                               "Therefore no form cache is needed for this backend.");
               connection.close();
            }
         }
         catch (Exception e)
         {
            // Any failure, including a failed connect or a non-numeric erp.xmlform, closes the
            // connection and reports a login failure with the exception text.
            String msg = "Invalid login or password.";
            String msgReason = "Reason:<BR>" + e.getMessage();
            connection.close();
            response.setArg("status", "error");
            response.setArg("title", "Login Failure");
            response.setArg("message", msg + "<BR><BR>" + msgReason);
         }
         finally
         {
           // Sent on every path, whether the connection succeeded, was rejected, or failed.
           response.send(a_response);
         }
      }

      else if ("getinterface".equals(action))
      {
         // The interface to use in case the backend version is Gemini or newer
         String interfaceType = "newgemif";

         // Relies on a connection stored by a successful connect.
         ConnectionByEnvironment connection
            = (ConnectionByEnvironment) getAttribute(a_request.getSession(), CONNECTION);
         WebTopResponse response = new FormGeneratorWebTopResponse();

         String backendVersion = getBackendVersion(connection);
         if (isGeminiOrLater(backendVersion))
         {
            try
            {
               // A non-empty combination list means the newer interface stays selected.
               String packageCombList = Util.toCSV(BaanDLLCallUtil.getPackageCombinations(connection));

               // If this comma separated package combination list is empty we fall back to the old gemif
               if (StringUtil.isEmpty(packageCombList))
               {
                  interfaceType = "oldgemif";
               }
               // The list is cached even when empty, so getpackcombs can return it later.
               setAttribute(a_request.getSession(), "packcomblist", packageCombList);
            }
            catch (BaanDLLCallException e)
            {
              // This backend gives no package combinations: an earlier connection's list goes
              removeAttribute(a_request.getSession(), "packcomblist");
              // An unknown function only means this backend lacks the call. Other failures set the
              // error arguments, but detection still continues and an interface value is still
              // returned.
              if (!e.getBaanDLLCall().functionIsUnknown())
              {
                response.setArg("status", "error");
                response.setArg("title", APPLICATION_SERVER_ERROR);
                response.setArg("message", EXECUTION_FAILURE_MESSAGE);
                response.setArg("detail", e.getBaanDLLCall().getErrorsAsString());
              }

              //
              // Determine whether we're using old_gemif or no gemif at all
              //
              try
              {
                // If this probe succeeds, the backend has the old interface.
                BaanDLLCallUtil.callAvailablePackagesAndModules(connection, null);
                interfaceType = "oldgemif";
              }
              catch (BaanDLLCallException e1)
              {
                //
                // If the exception is the BAAN function not found error, then the "no-GEMIF" case
                // occurred, otherwise the old GEMIF is used
                //
                if (e1.getBaanDLLCall().functionIsUnknown())
                {
                  interfaceType = "nongemif";
                }
                else
                {
                  interfaceType = "oldgemif";
                }
              }
            }
         }
         else
         {
            // Using a backend older than Gemini: no GEMIF interface
            interfaceType = "nongemif";
         }

         // The chosen interface is kept on the connection, returned to the client and saved as a
         // property.
         connection.setInterface(interfaceType);
         response.setArg("interface", interfaceType);
         saveProperty("interface", interfaceType);
         response.send(a_response);
      }
      else if ("getpackcombs".equals(action))
      {
         String packageCombList = (String)getAttribute(a_request.getSession(), "packcomblist");
         WebTopResponse response = new FormGeneratorWebTopResponse();
         // Returns an empty string when getinterface has not cached a list or has removed it.
         response.setArg("packcomblist", packageCombList != null ? packageCombList : "");
         response.send(a_response);
      }
      else if ("getlangs".equals(action))
      {
         ConnectionByEnvironment connection
            = (ConnectionByEnvironment) getAttribute(a_request.getSession(), CONNECTION);

         String[] languages = getLanguages(connection);
         // Stored so that fill can later write lcmap.properties from the same pairs.
         setAttribute(a_request.getSession(), LANGUAGES, languages);

         String languageList = Util.toCSV(languages);
         WebTopResponse response = new FormGeneratorWebTopResponse();
         response.setArg("langlist", languageList);
         response.send(a_response);
      }
      else if ("getpacksmods".equals(action))
      {
         ConnectionByEnvironment connection
            = (ConnectionByEnvironment) getAttribute(a_request.getSession(), CONNECTION);
         // The chosen package combination is passed straight to the DLL call.
         String packComb = (String)a_request.getAttribute("packcomb");
         String packageModuleList = Util.toCSV(getPackageModuleList(connection, packComb));
         WebTopResponse response = new FormGeneratorWebTopResponse();
         response.setArg("packmodlist", packageModuleList);
         response.send(a_response);
      }
      else if ("setcachedir".equals(action))
      {
         // No response is written here; the directory change is handled by the inherited method.
         changeCacheDir(a_request);
      }
      else if ("fill".equalsIgnoreCase(action))
      {
         // Generator output and any stack trace go to the response stream; exceptions are printed
         // there rather than propagated, and logging ends after the try.
         LogUtil.startLogging(printStream);

         try
         {
            HttpSession session = a_request.getSession();
            // A conversion info already in the session takes precedence over one built from the
            // request.
            ConversionInfo conversionInfo = (ConversionInfo) getAttribute(session, "conversioninfo");
            if (conversionInfo == null)
            {
               conversionInfo = getConversionInfo(a_request);
            }

            saveLanguageList((String[])getAttribute(session, LANGUAGES), conversionInfo);
            // Removed after use, so a later fill without a fresh getlangs writes no language map.
            removeAttribute(session, LANGUAGES);

            ConnectionByEnvironment connection
               = (ConnectionByEnvironment) getAttribute(session, CONNECTION);

            OnlineFormCacheGenerator generator
               = new OnlineFormCacheGenerator(connection, conversionInfo, printStream);
            generator.convert();
         }
         catch (Exception e)
         {
            LogUtil.printStackTrace(e);
         }
         LogUtil.endLogging();
      }
      else if ("close".equalsIgnoreCase(action))
      {
         ConnectionByEnvironment connection
            = (ConnectionByEnvironment) getAttribute(a_request.getSession(), CONNECTION);
         // close tolerates a missing connection; the connection and conversion info entries are
         // removed either way.
         if (connection != null)
         {
             connection.close();
         }
         HttpSession session = a_request.getSession();
         removeAttribute(session, CONNECTION);
         removeAttribute(session, "conversioninfo");
      }
      else
      {
         handleCommonRequestAndResponse(a_request, a_response);
      }
   }


   private void saveLanguageList(String[] a_languages, ConversionInfo a_conversionInfo)
      throws FileNotFoundException, IOException
   {
      if (a_languages != null)
      {
         //
         // The language map is saved in the bse directory of the cache
         //
         File bseDir = XFECacheInfo.createBseDirFile(a_conversionInfo);
        // The bse directory may not exist before the first generation, so it is created first.
        if (!bseDir.exists()) bseDir.mkdirs();
         File lcFile = new File(bseDir, "lcmap.properties");

         Properties languageCodeMap = new Properties();

         // The array holds pairs of language code and language name
         int length = a_languages.length;
         // Example: {"2","English","3","Dutch"} yields the properties 2=English and 3=Dutch.
         for (int i = 0; i < length; i+=2)
         {
            languageCodeMap.setProperty(a_languages[i], a_languages[i + 1]);
         }

         // try-with-resources closes the stream; the header records hostname|bse of the
         // environment.
         try (FileOutputStream propsStream = new FileOutputStream(lcFile))
         {
            languageCodeMap.store(propsStream,
                                   "Maps language code to language name for environment "
                                   + a_conversionInfo.getHostname() + "|" + a_conversionInfo.getBse());
         }
      }
   } // end saveLanguageList


   private String[] getPackageModuleList(ConnectionByEnvironment a_connection,
                                                             String a_packComb)
   {
      try
      {
         Node node = BaanDLLCallUtil.callPackageModuleAsNode(a_connection, a_packComb);
         // A null reply node falls through to the empty array at the end.
         if (node != null)
         {
            List result = new ArrayList();
            NodeList packages = node.getChildNodes();
            int length = packages.getLength();
            for (int i = 0; i < length; i++)
            {
               Node packageNode = packages.item(i);
               if (Node.ELEMENT_NODE == packageNode.getNodeType())
               {
                  // The package name becomes the prefix of each module entry.
                  String pack = ((Element)packageNode).getAttribute(NAME_ATTRIBUTE);
                  NodeList modules = packageNode.getChildNodes();
                  int mlength = modules.getLength();
                  for (int j = 0; j < mlength; j++)
                  {
                     Node moduleNode = modules.item(j);
                     if (Node.ELEMENT_NODE == moduleNode.getNodeType())
                     {
                        String sessionCount = ((Element)moduleNode).getAttribute(SESSIONCOUNT_ATTRIBUTE);
                        // A module is kept when SESSIONCOUNT is absent or empty, or greater than
                        // zero; a count of "0" drops it.
                        if ((StringUtil.notEmpty(sessionCount) && Integer.parseInt(sessionCount) > 0)
                           || StringUtil.isEmpty(sessionCount))
                        {
                           String module = ((Element)moduleNode).getAttribute(NAME_ATTRIBUTE);
                           // Example: package "tc" with module "mcs" gives the entry "tcmcs".
                           result.add(pack + module);
                        }
                     }
                  }
               }
            }
            return (String[])result.toArray(new String[result.size()]);
         }
      }
      catch (BaanDLLCallException e)
      {
         // Only a failure other than an unknown function is raised; an unknown function is logged
         // at debug level and gives an empty array.
         if (!e.getBaanDLLCall().functionIsUnknown())
         {
            throw ExecutionException.createGeneralException("Baan DLL call \"" + e.getBaanDLLCall().getFunction()
                                                            + "\" in \"" + e.getBaanDLLCall().getDLL() + "\" failed: "
                                                            + e.getBaanDLLCall().getErrorsAsString(), null, e, false);
         }
         LOG.debug(e.getBaanDLLCall().getFunction() + " in " +
                         e.getBaanDLLCall().getDLL() + ": " +
                         e.getBaanDLLCall().getErrorsAsString());
      }

      return new String[0];
   } // end getPackageModuleList


   private String[] getLanguages(ConnectionByEnvironment a_connection)
   {
      try
      {
         Node node = BaanDLLCallUtil.callLanguagesAsNode(a_connection);
         if (node != null)
         {
            List result = new ArrayList();
            // Walks the reply's children in sibling order, adding a name then a description for
            // each.
            Node language = node.getFirstChild();
            // Stops at the first child that is not an element
            while (language != null && language instanceof Element)
            {
               String languageName = ((Element)language).getAttribute(NAME_ATTRIBUTE);
               // Under DOM rules, getAttribute returns an empty string for an absent attribute, so
               // both entries are added and the array keeps its code/description pairs for
               // saveLanguageList.
               if (languageName != null)
               {
                  result.add(languageName);
               }
               String languageDesc = ((Element)language).getAttribute(DESCRIPTION_ATTRIBUTE);
               if (languageDesc != null)
               {
                  result.add(languageDesc);
               }
               language = language.getNextSibling();
            }
            return (String[])result.toArray(new String[result.size()]);
         }
      }
      catch (BaanDLLCallException e)
      {
         if (!e.getBaanDLLCall().functionIsUnknown())
         {
            throw ExecutionException.createGeneralException("Baan DLL call \"" + e.getBaanDLLCall().getFunction()
                                                            + "\" in \"" + e.getBaanDLLCall().getDLL() + "\" failed: "
                                                            + e.getBaanDLLCall().getErrorsAsString(), null, e, false);
         }
         LOG.debug(e.getBaanDLLCall().getFunction() + " in " +
                         e.getBaanDLLCall().getDLL() + ": " +
                         e.getBaanDLLCall().getErrorsAsString());
      }

      return new String[0];
   } // end getLanguages

   
   /**
    * Determine Backend version.
    * @param a_connection The connection to the Baan ERP backend.
    * @return The backend version as a string.
    */
   private String getBackendVersion(ConnectionByEnvironment a_connection)
   {

      // Calls getbackendversion in the ottdllreadmenu DLL with no parameters and reads its string
      // return value.
      BaanDLLCall call =
            a_connection.createDLLCall("ottdllreadmenu", "getbackendversion",
                  "string", new Parameter[0]);
      call.execute();
      return call.getReturnStringValue();
   } // end getBackEndVersion
   
   
   /**
    * Returns true if backend version is Gemini or later.
    * @param a_version The backend version
    * @return true if the version is Gemini or later
    */
   private boolean isGeminiOrLater(String a_version)
   {
     // Example: "REGER" lowercases to index 2, which is less than 3, so false; "Gemini" gives 3,
     // so true; a version not in the list gives -1, so false.
     return BACKENDVERSIONS.indexOf(a_version.toLowerCase()) >= BACKENDVERSIONS.indexOf(GEMINI);
   }

} // end OnlineFormGenerationServlet class
