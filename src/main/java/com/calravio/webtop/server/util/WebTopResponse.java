package com.calravio.webtop.server.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Webtop Response object sent to the client.  This object uses gzip
 * compression if the response is greater than the configured minimum size.
 */
public class WebTopResponse
{
  private static Logger LOG = Logger.getLogger(WebTopResponse.class);
  
  public WebTopResponse() 
  {
  }
  
  public void setArg(String aName, String aValue)
  {
    // Null values are stored as "" since Hashtable refuses null, and getResponseString needs a
    // string to test.
    if(aValue != null)
      _args.put(aName, aValue);
    else 
      _args.put(aName, new String());
  }
  public String getArg(String aName)
  {
    return (String)_args.get(aName);
  }
  public void send(HttpServletResponse aResponse) throws IOException
  {
           
    PrintWriter out = null;     
    GZIPOutputStream outStream = null;

    try {
      StringBuffer response = new StringBuffer();
      getResponseString(response);
      
      // Only bodies longer than the configured minimum are gzipped; the Content-Encoding header
      // must be set before anything is written, and only once the output stream is had, so the
      // writer fallback below does not go out under it.
      if ( response.length() > WebtopProperties.getInstance().getMinimumSize4Compression() ) {
        OutputStream servletStream = aResponse.getOutputStream();
        aResponse.setHeader("Content-Encoding","gzip");
        outStream = new GZIPOutputStream(servletStream);
        // The byte count may differ from the char count, since the threshold above is measured in
        // chars, not UTF-8 bytes.
        outStream.write(response.toString().getBytes("UTF8"));
        outStream.close();
      }
      else {
        out = new PrintWriter(new OutputStreamWriter(aResponse.getOutputStream(),"UTF8")); 
        out.print(response.toString());
        out.close();
      }
    }
    catch (IllegalStateException e) {
      // getOutputStream fails if getWriter was already used; that fallback is only allowed while
      // an error message is being reported.
      if(getArg("error.message") == null) 
        throw new RuntimeException("Use WebtopServlet.getResponseWriter() instead of HttpServletResponse.getWriter() directly.");
      out = aResponse.getWriter();
      out.println("<PRE>");
      out.println(getArg("error.message"));
      out.println(getArg("error.detail"));
      out.println("</PRE>");
    }
  }
  
  protected void getResponseString(StringBuffer aOut)
  {
    if (LOG.isDebugEnabled()) {
        LOG.debug("sending wtResponse.......");
    }
    aOut.append("<RESPONSE>");
    // Hashtable order is not defined, so ARG elements may come out in any order.
    Enumeration enumKeys = _args.keys();
    while(enumKeys.hasMoreElements())
    {
      String name = (String)enumKeys.nextElement();      
      String value = (String)_args.get(name);

      aOut.append("<ARG NAME='");
      aOut.append(name);
      aOut.append("'>");

      // Markup values go out as-is, everything else (including HTML) is wrapped in CDATA
      if ( (value.startsWith("<") && value.endsWith(">") )
           && !value.startsWith("<html>") && !value.endsWith("</html>")) {
        aOut.append(value);
      } 
      else {
        aOut.append("<![CDATA[");
        // a "]]>" in the value ends this section and opens the next one
        aOut.append(value.replace("]]>", "]]]]><![CDATA[>"));
        aOut.append("]]>");
      }
  
      aOut.append("</ARG>");
    }
    aOut.append("</RESPONSE>");    
  }
  private Hashtable _args = new Hashtable();
}
