package erpstandin;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the ERP's single sign-on login (the BaanLogin daemon of the environments of
 * protocol jca.baanlogin.sso, see {@link ErpStandIn}): a BSE that bse.properties marks
 * "&lt;bse&gt;.login=sso" takes, in place of the password, what the sign-on gave the program:
 * the FAA security info, a SAML response whose assertion's subject (NameID) names the user, or a
 * proxy ticket that the CAS stand-in issued, which it asks that CAS stand-in to validate
 * ("&lt;CAS URL&gt;/proxyValidate?ticket=...", the URL given to the ERP stand-in). Anything else
 * is refused.
 */
final class SsoLogin
{
	private SsoLogin()
	{
	}

	/**
	 * @return true when the credential signs the user on
	 */
	static boolean accepts(String a_user, String a_credential, String a_casUrl)
	{
		try
		{
			if (a_credential.startsWith("<"))
			{
				// the program sends the response's XML text with its prefixes but without their
				// namespace declarations: names are matched without the prefix
				Element response = ErpStandIn.parse(a_credential);
				NodeList elements = response.getElementsByTagName("*");
				for (int i = 0; i < elements.getLength(); i++)
				{
					Node element = elements.item(i);
					if (local(response).equals("Response") && local(element).equals("NameID") && local(element.getParentNode()).equals("Subject")
						&& element.getTextContent().trim().equals(a_user))
					{
						return true;
					}
				}
			}
			else if (a_casUrl != null)
			{
				URL url = new URL(a_casUrl + "/proxyValidate?ticket=" + URLEncoder.encode(a_credential, StandardCharsets.UTF_8));
				try (InputStream in = url.openStream())
				{
					return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<cas:authenticationSuccess");
				}
			}
		}
		catch (Exception e)
		{
			System.err.println("SSO login of " + a_user + " refused: " + e);
		}
		return false;
	}

	private static String local(Node a_node)
	{
		return a_node.getNodeName().substring(a_node.getNodeName().indexOf(':') + 1);
	}
}
