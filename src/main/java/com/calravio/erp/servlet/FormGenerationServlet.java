package com.calravio.erp.servlet;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the servlets of the form-cache wizards. Each request goes to
 * {@link #handleSpecificRequestAndResponse}; an action the wizard does not know goes on to
 * {@link #handleCommonRequestAndResponse}, which answers the values the user entered last time.
 * <p>
 * Those values, of the keys of {@link #getKeys()}, are kept as "&lt;prefix&gt;&lt;key&gt;" in the
 * category {@value #CATEGORY} of WebtopProperties. The conversion settings come from the request
 * attributes baanenv, username, password, xferootdir, logdir, packcomb, language and packmods (the
 * package modules, comma separated).
 */
public abstract class FormGenerationServlet extends WebTopServlet
{
   private static final long serialVersionUID = 1L;

   /** The category of WebtopProperties with the last used values of the wizards. */
   private static final String CATEGORY = "FormGeneration";

   /**
    * The result of a check of the user's data: status "ok", or another status (e.g. "alert") with
    * a title, a message and its detail.
    */
   static class StatusMessage
   {
      final String m_status;
      final String m_title;
      final String m_message;
      final String m_detail;

      StatusMessage()
      {
         // The default result means the check passed, with no title, message or detail.
         this("ok", null, null, null);
      }

      StatusMessage(String a_status, String a_title, String a_message, String a_detail)
      {
         m_status = a_status;
         m_title = a_title;
         m_message = a_message;
         m_detail = a_detail;
      }
   }

   /**
    * An answer of a wizard; its "status" is "ok" unless the servlet sets another.
    */
   static class FormGeneratorWebTopResponse extends WebTopResponse
   {
      FormGeneratorWebTopResponse()
      {
         // A servlet that wants another status overrides it by setting "status" again.
         setArg("status", "ok");
      }
   }

   /**
    * Makes sure the XFE directory of the request exists where the wizard creates it.
    */
   abstract void prepareXFEDir(HttpServletRequest a_request);

   /**
    * @return the check of the request's data beside the XFE directory
    */
   abstract StatusMessage checkAdditionalData(HttpServletRequest a_request);

   /**
    * @return the check of the request's XFE directory (attribute "xferootdir")
    */
   abstract StatusMessage checkXFERootDir(HttpServletRequest a_request);

   /**
    * @return the prefix of the wizard's last used values in WebtopProperties
    */
   abstract String getPrefix();

   /**
    * @return the keys of the last used values, each with its default as second element if it has one
    */
   abstract String[][] getKeys();

   /**
    * Handles a request of the wizard (request attribute "action").
    */
   public abstract void handleSpecificRequestAndResponse(HttpServletRequest a_request, HttpServletResponse a_response)
      throws IOException;

   public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
   {
      handleSpecificRequestAndResponse(a_request, a_response);
   }

   /**
    * @return a stream for the text (UTF-8) of the answer
    */
   PrintStream getPrintStream(HttpServletResponse a_response) throws IOException
   {
      a_response.setContentType("text/plain; charset=UTF-8");
      // Autoflush is on, so each println reaches the client at once.
      return new PrintStream(a_response.getOutputStream(), true, "UTF-8");
   }

   /**
    * Keeps the values of the keys that the request gives as the last used ones.
    */
   void saveData(HttpServletRequest a_request)
   {
      for (String[] key : getKeys())
      {
         String value = (String)a_request.getAttribute(key[0]);
         // A missing or empty value is not saved, so the previously stored value stays as the last
         // used one.
         if (StringUtil.notEmpty(value))
         {
            saveProperty(key[0], value);
         }
      }
   }

   /**
    * Keeps a value as the last used one of the key.
    */
   void saveProperty(String a_key, String a_value)
   {
      // The property name is the prefix plus the key, for example prefix "gen." and key "logdir"
      // give "gen.logdir".
      WebtopProperties.getInstance().changeProperty(CATEGORY, getPrefix() + a_key, a_value);
   }

   /**
    * Answers the last used value of each key, or its default.
    */
   void handleCommonRequestAndResponse(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
   {
      WebTopResponse response = new FormGeneratorWebTopResponse();
      for (String[] key : getKeys())
      {
         // A key without a default element gets "" when nothing has been stored for it.
         response.setArg(key[0], WebtopProperties.getInstance().getProperty(CATEGORY, getPrefix() + key[0], key.length > 1 ? key[1] : ""));
      }
      response.send(a_response);
   }

   /**
    * Checks the conversion settings of the request, with its XFE directory, and keeps them in the
    * session ("conversioninfo") for the generation run, and their values as the last used ones.
    *
    * @throws WebTopException with the message of the check that fails
    */
   void changeCacheDir(HttpServletRequest a_request)
   {
      StatusMessage status = checkAdditionalData(a_request);
      // The additional data is checked first. The XFE directory is prepared only when that check
      // passes and a directory was given, and it is checked even when none was given.
      if (status.m_status.equals("ok"))
      {
         if (StringUtil.notEmpty((String)a_request.getAttribute("xferootdir")))
         {
            prepareXFEDir(a_request);
         }
         status = checkXFERootDir(a_request);
      }
      if (!status.m_status.equals("ok"))
      {
         // The exception text is "title: message", with the detail passed separately.
         throw WebTopException.createGeneralException(status.m_title + ": " + status.m_message, status.m_detail, null, false);
      }
      // The session attribute and the saved values are written only when both checks have passed.
      setAttribute(a_request.getSession(), "conversioninfo", getConversionInfo(a_request));
      saveData(a_request);
   }

   /**
    * @return the conversion settings of the request
    */
   ConversionInfo getConversionInfo(HttpServletRequest a_request)
   {
      // An absent request attribute is passed on as null.
      ConversionInfo info = new ConversionInfo((String)a_request.getAttribute("baanenv"));
      info.setUserName((String)a_request.getAttribute("username"));
      info.setPassword((String)a_request.getAttribute("password"));
      info.setXfeRootDir((String)a_request.getAttribute("xferootdir"));
      info.setLogDir((String)a_request.getAttribute("logdir"));
      info.setPackComb((String)a_request.getAttribute("packcomb"));
      info.setLanguage((String)a_request.getAttribute("language"));
      info.setPackageModuleArray((String)a_request.getAttribute("packmods"));
      return info;
   }

   String getXFEDirDoesNotExistMessage(String a_xfeDir)
   {
      return "The directory " + a_xfeDir + " does not exist.";
   }

   String getXFEDirIsNoDirMessage(String a_xfeDir)
   {
      return a_xfeDir + " is not a directory.";
   }
}
