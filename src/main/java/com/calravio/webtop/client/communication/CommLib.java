package com.calravio.webtop.client.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

import com.calravio.webtop.client.xml.XMLElement;

/**
 * Communication library of the client: posts requests to the server and owns the thread that
 * handles the responses in order.
 */
public class CommLib
{
  private static final Logger LOG = Logger.getLogger(CommLib.class);

  private final URL m_serverURL;
  private final ResponseHandleThread m_responseHandleThread = new ResponseHandleThread();

  public CommLib(URL a_serverURL)
  {
    m_serverURL = a_serverURL;
    // The handler thread starts here, so every CommLib has its own running handler from
    // construction on.
    m_responseHandleThread.start();
  }

  public ResponseHandleThread getResponseHandleThread()
  {
    return m_responseHandleThread;
  }

  /**
   * Posts the name/value pairs form-encoded to the server; null values are left out.
   *
   * @return the root element of the server's answer, or null when the request failed
   */
  public XMLElement post(String... a_namesAndValues)
  {
    StringBuilder body = new StringBuilder();
    // Arguments are name/value pairs, and a trailing name without a value is ignored. For example,
    // ("a","1","b",null,"c","x y") gives "a=1&c=x+y".
    for (int i = 0; i + 1 < a_namesAndValues.length; i += 2)
    {
      if (a_namesAndValues[i + 1] != null)
      {
        // Only values are URL-encoded; names are appended as given.
        body.append(body.length() > 0 ? "&" : "").append(a_namesAndValues[i]).append('=')
            .append(URLEncoder.encode(a_namesAndValues[i + 1], StandardCharsets.UTF_8));
      }
    }
    try
    {
      HttpURLConnection connection = (HttpURLConnection)m_serverURL.openConnection();
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = connection.getOutputStream())
      {
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
      // HttpURLConnection throws here for an error status, so an error answer also ends in null.
      try (InputStream in = connection.getInputStream())
      {
        // The server gzips larger answers.
        return XMLElement.parse("gzip".equals(connection.getContentEncoding()) ? new GZIPInputStream(in) : in);
      }
    }
    catch (IOException e)
    {
      LOG.warn("Request to " + m_serverURL + " failed: " + e);
      return null;
    }
  }
}
