package com.branerix.webui.server.sso.cas;

import com.branerix.webui.servlet.Admin;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * Asks the CAS server (the Infor SSO URL, setting "Login/infor.sso.url") for proxy tickets.
 */
public final class CasSSOUtil
{
	private CasSSOUtil()
	{
	}

	/**
	 * Asks the CAS server for a proxy ticket for the target service with the session's
	 * proxy-granting ticket (session attribute "pgt").
	 *
	 * @return the proxy ticket, or null when the session holds no proxy-granting ticket
	 * @throws Exception when the CAS server cannot be reached or refuses the ticket
	 */
	public static String sendPTRequest(HttpSession a_session, String a_targetService) throws Exception
	{
		String pgt = (String)WebTopServlet.getAttribute(a_session, "pgt");
		if (pgt == null)
		{
			return null;
		}
		URL url = new URL(WebtopProperties.getInstance().getProperty("Login", Admin.ARG_SSO_INFOR_URL) + "/proxy?pgt="
			+ URLEncoder.encode(pgt, "UTF-8") + "&targetService=" + URLEncoder.encode(a_targetService, "UTF-8"));
		Element answer;
		try (InputStream in = url.openStream())
		{
			// The whole reply is decoded as UTF-8 and parsed; its top node is cast to Element.
			answer = (Element)DOMConverter.convertStringToNode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// A reply without cas:proxyTicket becomes an exception holding the reply's text; otherwise
		// the first ticket is returned trimmed.
		if (answer.getElementsByTagName("cas:proxyTicket").getLength() == 0)
		{
			throw new Exception("The CAS server gave no proxy ticket: " + answer.getTextContent().trim());
		}
		return answer.getElementsByTagName("cas:proxyTicket").item(0).getTextContent().trim();
	}
}
